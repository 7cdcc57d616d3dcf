/*
 * Describes the RecentPlace entity to ObjectBox: a name, a stop id, coordinates, three boolean
 * flags and a creation date, with no relations. Each Property carries two numbers, its position in
 * __ALL_PROPERTIES and its property id, and here the two differ. A new field must therefore get a
 * fresh property id, not the next position. The EntityInfo methods return the static fields, which
 * initialize in the order written.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "RecentPlace".
 */
public final class RecentPlaceEntityInfo implements io.objectbox.EntityInfo<RecentPlace> {

    public static final Class<RecentPlace> entityClass = RecentPlace.class;

    public final static RecentPlaceEntityInfo INSTANCE = new RecentPlaceEntityInfo();

    public static final io.objectbox.Property<RecentPlace> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<RecentPlace> name = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "name");

    /**
     * Position 2 but property id 8: the ids do not follow array order, as with isFavorite (5, 9)
     * and isHome (6, 5), so each id must stay with its own property if fields are moved.
     */
    public static final io.objectbox.Property<RecentPlace> stopId = new io.objectbox.Property<>(INSTANCE, 2, 8, long.class, "stopId");

    /**
     * lat and lng are plain doubles, so an unset coordinate reads as 0.0, not null.
     */
    public static final io.objectbox.Property<RecentPlace> lat = new io.objectbox.Property<>(INSTANCE, 3, 3, double.class, "lat");

    public static final io.objectbox.Property<RecentPlace> lng = new io.objectbox.Property<>(INSTANCE, 4, 4, double.class, "lng");

    public static final io.objectbox.Property<RecentPlace> isFavorite = new io.objectbox.Property<>(INSTANCE, 5, 9, boolean.class, "isFavorite");

    public static final io.objectbox.Property<RecentPlace> isHome = new io.objectbox.Property<>(INSTANCE, 6, 5, boolean.class, "isHome");

    public static final io.objectbox.Property<RecentPlace> isWork = new io.objectbox.Property<>(INSTANCE, 7, 6, boolean.class, "isWork");

    public static final io.objectbox.Property<RecentPlace> created = new io.objectbox.Property<>(INSTANCE, 8, 7, java.util.Date.class, "created");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<RecentPlace>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, name, stopId, lat, lng, isFavorite, isHome, isWork, created};

    public static final io.objectbox.Property<RecentPlace> pkProperty = id;

    static final class RecentPlaceIdGetter implements io.objectbox.internal.IdGetter<RecentPlace> {
        @Override
        public long getId(RecentPlace entity) {
            return entity.id;
        }
    }

    static final RecentPlaceIdGetter __ID_GETTER = new RecentPlaceIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<RecentPlace> __CURSOR_FACTORY = new RecentPlaceCursor.Factory();

    /**
     * Returns the same string as getEntityName; keep the two equal.
     */
    @Override
    public String getDbName() {
        return "RecentPlace";
    }

    @Override
    public String getEntityName() {
        return "RecentPlace";
    }

    @Override
    public Class<RecentPlace> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id, 63 here.
        return 63;
    }

    @Override
    public io.objectbox.internal.CursorFactory<RecentPlace> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<RecentPlace> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<RecentPlace> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<RecentPlace>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
