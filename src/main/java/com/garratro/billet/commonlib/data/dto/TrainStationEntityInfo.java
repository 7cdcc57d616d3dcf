/*
 * Describes the TrainStation entity to ObjectBox as three properties, an id, a time zone held as a
 * string and a name, with no relations. INSTANCE is created first so each Property can pass it in
 * during static initialization. The EntityInfo methods then return the prebuilt fields, the id
 * getter and the cursor factory.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "TrainStation".
 */
public final class TrainStationEntityInfo implements io.objectbox.EntityInfo<TrainStation> {

    public static final Class<TrainStation> entityClass = TrainStation.class;

    public final static TrainStationEntityInfo INSTANCE = new TrainStationEntityInfo();

    /**
     * Position 0 and property id 1; marked as the key, and the same object is returned by
     * pkProperty and getIdProperty.
     */
    public static final io.objectbox.Property<TrainStation> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * A plain string; it is stored without being checked as a valid zone.
     */
    public static final io.objectbox.Property<TrainStation> timeZone = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "timeZone");

    public static final io.objectbox.Property<TrainStation> name = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "name");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<TrainStation>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, timeZone, name};

    public static final io.objectbox.Property<TrainStation> pkProperty = id;

    static final class TrainStationIdGetter implements io.objectbox.internal.IdGetter<TrainStation> {
        @Override
        public long getId(TrainStation entity) {
            // Reads the id field directly; 0 means the station has not been stored yet.
            return entity.id;
        }
    }

    static final TrainStationIdGetter __ID_GETTER = new TrainStationIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<TrainStation> __CURSOR_FACTORY = new TrainStationCursor.Factory();

    /**
     * same string as getEntityName(); change both together.
     */
    @Override
    public String getDbName() {
        return "TrainStation";
    }

    @Override
    public String getEntityName() {
        return "TrainStation";
    }

    @Override
    public Class<TrainStation> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id, 64 here.
        return 64;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TrainStation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<TrainStation> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<TrainStation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<TrainStation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
