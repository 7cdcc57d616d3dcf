/*
 * Holds the ObjectBox metadata for TicketsBusFavorite: a long key id, three String columns and an
 * int useCount. Each property is tied to the shared instance by its ordinal, its model property id
 * and its stored name. The store uses the overridden getters to reach these constants, the cursor
 * factory that reads and writes rows, and the id getter for keys.
 */
package com.garratro.billet.commonlib.data.dto;

public final class TicketsBusFavoriteEntityInfo implements io.objectbox.EntityInfo<TicketsBusFavorite> {

public static final java.lang.Class<TicketsBusFavorite> __ENTITY_CLASS = TicketsBusFavorite.class;

public static final io.objectbox.internal.CursorFactory<TicketsBusFavorite> __CURSOR_FACTORY = new TicketsBusFavoriteCursor.TicketsBusFavoriteCursorFactory();

static final TicketsBusFavoriteIdGetter __ID_GETTER = new TicketsBusFavoriteIdGetter();

// Created before the properties below, which reference it.
public static final TicketsBusFavoriteEntityInfo instance = new TicketsBusFavoriteEntityInfo();

/**
 * This is the only property with isId set to true. __ID_PROPERTY and getIdProperty both hand back
 * this same object.
 */
public static final io.objectbox.Property<TicketsBusFavorite> id =
    new io.objectbox.Property<>(TicketsBusFavoriteEntityInfo.instance, 0, 1, long.class, "id", true, "id");

public static final io.objectbox.Property<TicketsBusFavorite> departureName =
    new io.objectbox.Property<>(TicketsBusFavoriteEntityInfo.instance, 1, 2, String.class, "departureName");

public static final io.objectbox.Property<TicketsBusFavorite> destinationName =
    new io.objectbox.Property<>(TicketsBusFavoriteEntityInfo.instance, 2, 3, String.class, "destinationName");

public static final io.objectbox.Property<TicketsBusFavorite> coachClass =
    new io.objectbox.Property<>(TicketsBusFavoriteEntityInfo.instance, 3, 4, String.class, "coachClass");

/**
 * useCount has property id 6 although the ordinals end at 4. The id is kept as declared, so no
 * property in this class uses id 5.
 */
public static final io.objectbox.Property<TicketsBusFavorite> useCount =
    new io.objectbox.Property<>(TicketsBusFavoriteEntityInfo.instance, 4, 6, int.class, "useCount");

@Override
public io.objectbox.Property<TicketsBusFavorite>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * Five entries at ordinals 0 to 4, in the same order as the constants above.
 */
@SuppressWarnings("unchecked")
public static final io.objectbox.Property<TicketsBusFavorite>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    departureName,
    destinationName,
    coachClass,
    useCount
};

public static final io.objectbox.Property<TicketsBusFavorite> __ID_PROPERTY = id;

@Override
public java.lang.Class<TicketsBusFavorite> getEntityClass() {
    return TicketsBusFavorite.class;
}

@Override
public String getDbName() {
    return "TicketsBusFavorite";
}

@Override
public int getEntityId() {
    return 38;
}

@Override

public io.objectbox.Property<TicketsBusFavorite> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<TicketsBusFavorite> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<TicketsBusFavorite> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "TicketsBusFavorite";
}

/**
 * Reads the key through getId() on the given object; a null object raises NullPointerException.
 */
static final class TicketsBusFavoriteIdGetter implements io.objectbox.internal.IdGetter<TicketsBusFavorite> {
    @Override
    public long getId(TicketsBusFavorite object) {
        return object.getId();
    }
}

}
