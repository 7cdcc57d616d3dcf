/*
 * Describes the TrainSavedSearch entity to ObjectBox: station ids held as strings, a departure
 * date, a both-ways flag with a return date, two int offsets and a lastUsed long, with no
 * relations. The Property objects are built against the shared INSTANCE and listed in
 * __ALL_PROPERTIES, and the EntityInfo methods return them with the id getter and cursor factory.
 * Fields initialize top to bottom, so INSTANCE must precede every property and the array must
 * follow them.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "TrainSavedSearch".
 */
public final class TrainSavedSearchEntityInfo implements io.objectbox.EntityInfo<TrainSavedSearch> {

    public static final Class<TrainSavedSearch> entityClass = TrainSavedSearch.class;

    public final static TrainSavedSearchEntityInfo INSTANCE = new TrainSavedSearchEntityInfo();

    public static final io.objectbox.Property<TrainSavedSearch> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * departureId and destinationId are strings, unlike the long entity id, so queries on them use
     * string conditions.
     */
    public static final io.objectbox.Property<TrainSavedSearch> departureId = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "departureId");

    public static final io.objectbox.Property<TrainSavedSearch> destinationId = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "destinationId");

    public static final io.objectbox.Property<TrainSavedSearch> departureDate = new io.objectbox.Property<>(INSTANCE, 3, 4, java.util.Date.class, "departureDate");

    /**
     * A primitive boolean; when it is false, backDate may still hold a value, because nothing here
     * links the two.
     */
    public static final io.objectbox.Property<TrainSavedSearch> searchBothWays = new io.objectbox.Property<>(INSTANCE, 4, 5, boolean.class, "searchBothWays");

    public static final io.objectbox.Property<TrainSavedSearch> backDate = new io.objectbox.Property<>(INSTANCE, 5, 6, java.util.Date.class, "backDate");

    /**
     * Primitive ints, so diffDeparture and diffBack read as 0 when unset.
     */
    public static final io.objectbox.Property<TrainSavedSearch> diffDeparture = new io.objectbox.Property<>(INSTANCE, 6, 7, int.class, "diffDeparture");

    public static final io.objectbox.Property<TrainSavedSearch> diffBack = new io.objectbox.Property<>(INSTANCE, 7, 8, int.class, "diffBack");

    /**
     * Held as a long, not a Date, so sorting or comparing by this property is a plain numeric
     * comparison.
     */
    public static final io.objectbox.Property<TrainSavedSearch> lastUsed = new io.objectbox.Property<>(INSTANCE, 8, 9, long.class, "lastUsed");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<TrainSavedSearch>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, departureId, destinationId, departureDate, searchBothWays, backDate, diffDeparture, diffBack, lastUsed};

    public static final io.objectbox.Property<TrainSavedSearch> pkProperty = id;

    static final class TrainSavedSearchIdGetter implements io.objectbox.internal.IdGetter<TrainSavedSearch> {
        @Override
        public long getId(TrainSavedSearch entity) {
            return entity.id;
        }
    }

    static final TrainSavedSearchIdGetter __ID_GETTER = new TrainSavedSearchIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<TrainSavedSearch> __CURSOR_FACTORY = new TrainSavedSearchCursor.Factory();

    /**
     * same string as getEntityName(); change both together.
     */
    @Override
    public String getDbName() {
        return "TrainSavedSearch";
    }

    @Override
    public String getEntityName() {
        return "TrainSavedSearch";
    }

    @Override
    public Class<TrainSavedSearch> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id 50.
        return 50;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TrainSavedSearch> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<TrainSavedSearch> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<TrainSavedSearch> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<TrainSavedSearch>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
