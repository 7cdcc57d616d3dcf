/*
 * Maps TicketsBusPerson to ObjectBox storage with a long key id, ten String columns and a boolean
 * ownerPerson. The String columns cover name, gender, identity document, contact and birthday
 * data. Each Property is bound to the shared instance with its ordinal, its model property id and
 * its stored name, and the array collects them by ordinal. The overrides hand these to the store,
 * along with the cursor factory for row access and the id getter for keys.
 */
package com.garratro.billet.commonlib.data.dto;

public final class TicketsBusPersonEntityInfo implements io.objectbox.EntityInfo<TicketsBusPerson> {

public static final java.lang.Class<TicketsBusPerson> __ENTITY_CLASS = TicketsBusPerson.class;

public static final io.objectbox.internal.CursorFactory<TicketsBusPerson> __CURSOR_FACTORY = new TicketsBusPersonCursor.TicketsBusPersonCursorFactory();

static final TicketsBusPersonIdGetter __ID_GETTER = new TicketsBusPersonIdGetter();

// Created before the properties below, which reference it.
public static final TicketsBusPersonEntityInfo instance = new TicketsBusPersonEntityInfo();

/**
 * For every property of this class, the property id is the ordinal plus one, from id at (0, 1) to
 * ownerPerson at (11, 12).
 */
public static final io.objectbox.Property<TicketsBusPerson> id =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 0, 1, long.class, "id", true, "id");

public static final io.objectbox.Property<TicketsBusPerson> nameFirst =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 1, 2, String.class, "nameFirst");

public static final io.objectbox.Property<TicketsBusPerson> nameMiddle =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 2, 3, String.class, "nameMiddle");

public static final io.objectbox.Property<TicketsBusPerson> nameLast =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 3, 4, String.class, "nameLast");

public static final io.objectbox.Property<TicketsBusPerson> gender =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 4, 5, String.class, "gender");

/**
 * idType and idNumber are ordinary String columns; the key of this entity is the long id above,
 * not idNumber.
 */
public static final io.objectbox.Property<TicketsBusPerson> idType =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 5, 6, String.class, "idType");

public static final io.objectbox.Property<TicketsBusPerson> idNumber =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 6, 7, String.class, "idNumber");

public static final io.objectbox.Property<TicketsBusPerson> phoneMobile =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 7, 8, String.class, "phoneMobile");

public static final io.objectbox.Property<TicketsBusPerson> email =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 8, 9, String.class, "email");

public static final io.objectbox.Property<TicketsBusPerson> address =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 9, 10, String.class, "address");

/**
 * birthday is a String, not a Date, so the store keeps whatever text the object holds and no date
 * conversion happens here.
 */
public static final io.objectbox.Property<TicketsBusPerson> birthday =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 10, 11, String.class, "birthday");

public static final io.objectbox.Property<TicketsBusPerson> ownerPerson =
    new io.objectbox.Property<>(TicketsBusPersonEntityInfo.instance, 11, 12, boolean.class, "ownerPerson");

@Override
public io.objectbox.Property<TicketsBusPerson>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * Twelve entries, where each entry's index equals its ordinal.
 */
@SuppressWarnings("unchecked")
public static final io.objectbox.Property<TicketsBusPerson>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    nameFirst,
    nameMiddle,
    nameLast,
    gender,
    idType,
    idNumber,
    phoneMobile,
    email,
    address,
    birthday,
    ownerPerson
};

public static final io.objectbox.Property<TicketsBusPerson> __ID_PROPERTY = id;

@Override
public java.lang.Class<TicketsBusPerson> getEntityClass() {
    return TicketsBusPerson.class;
}

/**
 * getDbName and getEntityName return the same literal, independent of the Java class name.
 */
@Override
public String getDbName() {
    return "TicketsBusPerson";
}

@Override
public int getEntityId() {
    return 39;
}

@Override

public io.objectbox.Property<TicketsBusPerson> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<TicketsBusPerson> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<TicketsBusPerson> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "TicketsBusPerson";
}

/**
 * Reads the key through the getId() accessor.
 */
static final class TicketsBusPersonIdGetter implements io.objectbox.internal.IdGetter<TicketsBusPerson> {
    @Override
    public long getId(TicketsBusPerson object) {
        return object.getId();
    }
}

}
