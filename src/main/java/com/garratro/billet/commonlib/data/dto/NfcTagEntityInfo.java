/*
 * Describes NfcTag to ObjectBox with thirteen properties. id is the long key, String columns hold
 * identifiers and text, booleans hold the two blocked flags and active, and accountId and
 * parentTagId are long values. Every Property references the shared instance and sits in
 * __ALL_PROPERTIES at its ordinal. The store gets the cursor factory and id getter through the
 * overrides.
 */
package com.garratro.billet.commonlib.data.dto;

public final class NfcTagEntityInfo implements io.objectbox.EntityInfo<NfcTag> {

public static final java.lang.Class<NfcTag> __ENTITY_CLASS = NfcTag.class;

public static final io.objectbox.internal.CursorFactory<NfcTag> __CURSOR_FACTORY = new NfcTagCursor.Factory();

static final NfcTagIdGetter __ID_GETTER = new NfcTagIdGetter();

// Created before the properties below, which reference it.
public static final NfcTagEntityInfo instance = new NfcTagEntityInfo();

public static final io.objectbox.Property<NfcTag> id =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 0, 1, long.class, "id", true, "id");

/**
 * uid has property id 15 at ordinal 1. From here on the model ids skip values and do not track the
 * ordinals, so copy both numbers exactly when editing a property.
 */
public static final io.objectbox.Property<NfcTag> uid =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 1, 15, String.class, "uid");

public static final io.objectbox.Property<NfcTag> name =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 2, 3, String.class, "name");

public static final io.objectbox.Property<NfcTag> accountId =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 3, 6, long.class, "accountId");

public static final io.objectbox.Property<NfcTag> type =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 4, 7, String.class, "type");

public static final io.objectbox.Property<NfcTag> alias =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 5, 11, String.class, "alias");

public static final io.objectbox.Property<NfcTag> code =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 6, 13, String.class, "code");

public static final io.objectbox.Property<NfcTag> systemBlocked =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 7, 14, boolean.class, "systemBlocked");

public static final io.objectbox.Property<NfcTag> userBlocked =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 8, 16, boolean.class, "userBlocked");

public static final io.objectbox.Property<NfcTag> data =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 9, 17, String.class, "data");

public static final io.objectbox.Property<NfcTag> keyHash =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 10, 18, String.class, "keyHash");

public static final io.objectbox.Property<NfcTag> active =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 11, 19, boolean.class, "active");

/**
 * parentTagId has the highest property id shown, 20. Any property added later needs its own id,
 * distinct from all the ids in this class.
 */
public static final io.objectbox.Property<NfcTag> parentTagId =
    new io.objectbox.Property<>(NfcTagEntityInfo.instance, 12, 20, long.class, "parentTagId");

@Override
public io.objectbox.Property<NfcTag>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * The entries follow ordinals 0 to 12, not the scattered property ids, so the index of each entry
 * equals its ordinal.
 */
@SuppressWarnings("unchecked")
public static final io.objectbox.Property<NfcTag>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    uid,
    name,
    accountId,
    type,
    alias,
    code,
    systemBlocked,
    userBlocked,
    data,
    keyHash,
    active,
    parentTagId
};

public static final io.objectbox.Property<NfcTag> __ID_PROPERTY = id;

@Override
public java.lang.Class<NfcTag> getEntityClass() {
    return NfcTag.class;
}

@Override
public String getDbName() {
    return "NfcTag";
}

/**
 * Entity id 4 identifies NfcTag among the entities of the store model and is independent of the
 * property ids above.
 */
@Override
public int getEntityId() {
    return 4;
}

@Override

public io.objectbox.Property<NfcTag> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<NfcTag> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<NfcTag> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "NfcTag";
}

/**
 * Reads the key through the getId() accessor rather than a direct field read, so the key is
 * whatever that accessor returns.
 */
static final class NfcTagIdGetter implements io.objectbox.internal.IdGetter<NfcTag> {
    @Override
    public long getId(NfcTag object) {
        return object.getId();
    }
}

}
