/*
 * Describes the TicketsItemFavorite entity to ObjectBox with eight Property descriptors for route
 * names, classes, train type, profile and a use count. It also holds the cursor factory and
 * IdGetter that the EntityInfo methods return. The static fields must keep their order, so that
 * INSTANCE exists before each Property and every Property exists before allProperties.
 */
package com.garratro.billet.commonlib.data.dto;

public final class TicketsItemFavoriteEntityInfo implements io.objectbox.EntityInfo<TicketsItemFavorite> {

    public static final Class<TicketsItemFavorite> entityClass = TicketsItemFavorite.class;

    public static final io.objectbox.internal.CursorFactory<TicketsItemFavorite> cursorFactory =
        new TicketsItemFavoriteCursor.Factory();

    static final _TicketsItemFavoriteIdGetter idGetter = new _TicketsItemFavoriteIdGetter();

    public final static TicketsItemFavoriteEntityInfo INSTANCE = new TicketsItemFavoriteEntityInfo();

    /**
     * Every id equals its ordinal plus one here; for example, useCount has ordinal 7 and id 8.
     */
    public final static io.objectbox.Property<TicketsItemFavorite> idProperty =
        new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<TicketsItemFavorite> departureNameProperty =
        new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "departureName");

    public final static io.objectbox.Property<TicketsItemFavorite> destinationNameProperty =
        new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "destinationName");

    public final static io.objectbox.Property<TicketsItemFavorite> coachClassProperty =
        new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "coachClass");

    public final static io.objectbox.Property<TicketsItemFavorite> trainTypeProperty =
        new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "trainType");

    public final static io.objectbox.Property<TicketsItemFavorite> profileProperty =
        new io.objectbox.Property<>(INSTANCE, 5, 6, String.class, "profile");

    public final static io.objectbox.Property<TicketsItemFavorite> seatClassProperty =
        new io.objectbox.Property<>(INSTANCE, 6, 7, String.class, "seatClass");

    /**
     * Apart from the id, this is the only numeric column, stored as an int.
     */
    public final static io.objectbox.Property<TicketsItemFavorite> useCountProperty =
        new io.objectbox.Property<>(INSTANCE, 7, 8, int.class, "useCount");

    /**
     * The order must follow ordinals 0 to 7, so slot 7 holds useCountProperty.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<TicketsItemFavorite>[] allProperties = new io.objectbox.Property[] {
        idProperty, departureNameProperty, destinationNameProperty, coachClassProperty,
        trainTypeProperty, profileProperty, seatClassProperty, useCountProperty
    };

    public final static io.objectbox.Property<TicketsItemFavorite> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<TicketsItemFavorite>[] getAllProperties() { return allProperties; }

    @Override
    public Class<TicketsItemFavorite> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "TicketsItemFavorite"; }

    @Override
    public io.objectbox.internal.CursorFactory<TicketsItemFavorite> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "TicketsItemFavorite"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 31; }

    @Override

    public io.objectbox.Property<TicketsItemFavorite> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<TicketsItemFavorite> getIdGetter() {
        return idGetter;
    }

    /**
     * Calls getId() on the object, so a null object throws NullPointerException.
     */
    static final class _TicketsItemFavoriteIdGetter implements io.objectbox.internal.IdGetter<TicketsItemFavorite> {
        @Override
        public long getId(TicketsItemFavorite object) {
            return object.getId();
        }
    }

}
