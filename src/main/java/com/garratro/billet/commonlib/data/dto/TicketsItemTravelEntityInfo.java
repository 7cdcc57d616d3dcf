/*
 * Describes the TicketsItemTravel entity to ObjectBox: departure and destination names, an amount
 * with a currency, departure and arrival dates, several text fields for class, type, profile and
 * train number, and a date-only departure value. It has no relations. Properties built against
 * INSTANCE are gathered in __ALL_PROPERTIES, and the id getter reads the key through the entity's
 * accessor instead of a field. Static fields initialize in order, so INSTANCE stays above the
 * properties and the array stays below them.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "TicketsItemTravel".
 */
public final class TicketsItemTravelEntityInfo implements io.objectbox.EntityInfo<TicketsItemTravel> {

    public static final Class<TicketsItemTravel> entityClass = TicketsItemTravel.class;

    public final static TicketsItemTravelEntityInfo INSTANCE = new TicketsItemTravelEntityInfo();

    /**
     * Position 0 and property id 1; marked as the key that pkProperty and getIdProperty return.
     */
    public static final io.objectbox.Property<TicketsItemTravel> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<TicketsItemTravel> departureName = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "departureName");

    public static final io.objectbox.Property<TicketsItemTravel> destinationName = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "destinationName");

    /**
     * A primitive double, so an unset amount is stored as 0.0.
     */
    public static final io.objectbox.Property<TicketsItemTravel> amount = new io.objectbox.Property<>(INSTANCE, 3, 4, double.class, "amount");

    public static final io.objectbox.Property<TicketsItemTravel> currency = new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "currency");

    /**
     * Three Date properties sit here: departureDate, destinationDate and departureDateOnly.
     */
    public static final io.objectbox.Property<TicketsItemTravel> departureDate = new io.objectbox.Property<>(INSTANCE, 5, 6, java.util.Date.class, "departureDate");

    public static final io.objectbox.Property<TicketsItemTravel> destinationDate = new io.objectbox.Property<>(INSTANCE, 6, 7, java.util.Date.class, "destinationDate");

    public static final io.objectbox.Property<TicketsItemTravel> coachClass = new io.objectbox.Property<>(INSTANCE, 7, 8, String.class, "coachClass");

    public static final io.objectbox.Property<TicketsItemTravel> trainType = new io.objectbox.Property<>(INSTANCE, 8, 9, String.class, "trainType");

    public static final io.objectbox.Property<TicketsItemTravel> profile = new io.objectbox.Property<>(INSTANCE, 9, 10, String.class, "profile");

    public static final io.objectbox.Property<TicketsItemTravel> seatClass = new io.objectbox.Property<>(INSTANCE, 10, 11, String.class, "seatClass");

    /**
     * Its name string, depatureDateOnly, is spelled differently from this constant, so any code
     * that matches properties by name must use the string.
     */
    public static final io.objectbox.Property<TicketsItemTravel> departureDateOnly = new io.objectbox.Property<>(INSTANCE, 11, 12, java.util.Date.class, "depatureDateOnly");

    public static final io.objectbox.Property<TicketsItemTravel> trainNumber = new io.objectbox.Property<>(INSTANCE, 12, 13, String.class, "trainNumber");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<TicketsItemTravel>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, departureName, destinationName, amount, currency, departureDate, destinationDate, coachClass, trainType, profile, seatClass, departureDateOnly, trainNumber};

    public static final io.objectbox.Property<TicketsItemTravel> pkProperty = id;

    static final class TicketsItemTravelIdGetter implements io.objectbox.internal.IdGetter<TicketsItemTravel> {
        @Override
        public long getId(TicketsItemTravel entity) {
            // Goes through getId() rather than a field; whatever that accessor returns is what the
            // library uses as this entity's key.
            return entity.getId();
        }
    }

    static final TicketsItemTravelIdGetter __ID_GETTER = new TicketsItemTravelIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<TicketsItemTravel> __CURSOR_FACTORY = new TicketsItemTravelCursor.Factory();

    /**
     * same string as getEntityName(); change both together.
     */
    @Override
    public String getDbName() {
        return "TicketsItemTravel";
    }

    @Override
    public String getEntityName() {
        return "TicketsItemTravel";
    }

    @Override
    public Class<TicketsItemTravel> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id 30; numbers are per entity, not per file order.
        return 30;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TicketsItemTravel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<TicketsItemTravel> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<TicketsItemTravel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<TicketsItemTravel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
