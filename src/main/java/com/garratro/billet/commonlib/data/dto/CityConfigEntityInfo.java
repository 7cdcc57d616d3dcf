/*
 * Declares the ObjectBox metadata for CityConfig: a long key id and four String columns, all bound
 * to the shared instance and listed in ordinal order. The overrides also supply the cursor factory
 * and id getter that the store asks for.
 */
package com.garratro.billet.commonlib.data.dto;

public final class CityConfigEntityInfo implements io.objectbox.EntityInfo<CityConfig> {

public static final java.lang.Class<CityConfig> __ENTITY_CLASS = CityConfig.class;

public static final io.objectbox.internal.CursorFactory<CityConfig> __CURSOR_FACTORY = new CityConfigCursor.Factory();

static final CityConfigIdGetter __ID_GETTER = new CityConfigIdGetter();

// Created before the properties below, which reference it.
public static final CityConfigEntityInfo instance = new CityConfigEntityInfo();

/**
 * For every property in this class, the property id is one above the ordinal, running from (0, 1)
 * to (4, 5). A new property needs its own id, distinct from every id used here.
 */
public static final io.objectbox.Property<CityConfig> id =
    new io.objectbox.Property<>(CityConfigEntityInfo.instance, 0, 1, long.class, "id", true, "id");

public static final io.objectbox.Property<CityConfig> countryCode =
    new io.objectbox.Property<>(CityConfigEntityInfo.instance, 1, 2, String.class, "countryCode");

public static final io.objectbox.Property<CityConfig> cityNameEn =
    new io.objectbox.Property<>(CityConfigEntityInfo.instance, 2, 3, String.class, "cityNameEn");

public static final io.objectbox.Property<CityConfig> cityNameSelect =
    new io.objectbox.Property<>(CityConfigEntityInfo.instance, 3, 4, String.class, "cityNameSelect");

/**
 * configJson is stored as a plain String column; nothing in this class parses it or checks that it
 * is valid JSON.
 */
public static final io.objectbox.Property<CityConfig> configJson =
    new io.objectbox.Property<>(CityConfigEntityInfo.instance, 4, 5, String.class, "configJson");

@Override
public io.objectbox.Property<CityConfig>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

@SuppressWarnings("unchecked")
public static final io.objectbox.Property<CityConfig>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    countryCode,
    cityNameEn,
    cityNameSelect,
    configJson
};

public static final io.objectbox.Property<CityConfig> __ID_PROPERTY = id;

@Override
public java.lang.Class<CityConfig> getEntityClass() {
    return CityConfig.class;
}

/**
 * The database name and the entity name are both literals, so renaming the Java class does not
 * change either of them.
 */
@Override
public String getDbName() {
    return "CityConfig";
}

@Override
public int getEntityId() {
    return 58;
}

@Override

public io.objectbox.Property<CityConfig> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<CityConfig> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<CityConfig> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "CityConfig";
}

/**
 * Reads the id field directly rather than through an accessor.
 */
static final class CityConfigIdGetter implements io.objectbox.internal.IdGetter<CityConfig> {
    @Override
    public long getId(CityConfig object) {
        return object.id;
    }
}

}
