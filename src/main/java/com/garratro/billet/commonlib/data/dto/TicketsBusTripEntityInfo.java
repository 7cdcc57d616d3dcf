/*
 * Describes the TicketsBusTrip entity to ObjectBox with eleven Property descriptors for names, an
 * amount, dates, classes and a bus number. It also holds the cursor factory and the IdGetter that
 * the EntityInfo methods hand to the store. The static fields must keep their order, since
 * INSTANCE feeds every Property and allProperties collects them only after they are set.
 */
package com.garratro.billet.commonlib.data.dto;

import java.util.Date;

public final class TicketsBusTripEntityInfo implements io.objectbox.EntityInfo<TicketsBusTrip> {

    public static final Class<TicketsBusTrip> entityClass = TicketsBusTrip.class;

    public static final io.objectbox.internal.CursorFactory<TicketsBusTrip> cursorFactory =
        new TicketsBusTripCursor.Factory();

    static final _TicketsBusTripIdGetter idGetter = new _TicketsBusTripIdGetter();

    public final static TicketsBusTripEntityInfo INSTANCE = new TicketsBusTripEntityInfo();

    /**
     * Here every id equals its ordinal plus one; for example, busNumber has ordinal 10 and id 11.
     */
    public final static io.objectbox.Property<TicketsBusTrip> idProperty =
        new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<TicketsBusTrip> departureNameProperty =
        new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "departureName");

    public final static io.objectbox.Property<TicketsBusTrip> destinationNameProperty =
        new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "destinationName");

    /**
     * The amount is a double column, so fractional amounts are subject to floating-point rounding.
     * The currency sits beside it as a string.
     */
    public final static io.objectbox.Property<TicketsBusTrip> amountProperty =
        new io.objectbox.Property<>(INSTANCE, 3, 4, double.class, "amount");

    public final static io.objectbox.Property<TicketsBusTrip> currencyProperty =
        new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "currency");

    public final static io.objectbox.Property<TicketsBusTrip> departureDateProperty =
        new io.objectbox.Property<>(INSTANCE, 5, 6, Date.class, "departureDate");

    public final static io.objectbox.Property<TicketsBusTrip> destinationDateProperty =
        new io.objectbox.Property<>(INSTANCE, 6, 7, Date.class, "destinationDate");

    public final static io.objectbox.Property<TicketsBusTrip> coachClassProperty =
        new io.objectbox.Property<>(INSTANCE, 7, 8, String.class, "coachClass");

    public final static io.objectbox.Property<TicketsBusTrip> seatClassProperty =
        new io.objectbox.Property<>(INSTANCE, 8, 9, String.class, "seatClass");

    /**
     * departureDateOnly is a third Date column, separate from departureDate, and nothing here
     * derives one from the other.
     */
    public final static io.objectbox.Property<TicketsBusTrip> departureDateOnlyProperty =
        new io.objectbox.Property<>(INSTANCE, 9, 10, Date.class, "departureDateOnly");

    public final static io.objectbox.Property<TicketsBusTrip> busNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 10, 11, String.class, "busNumber");

    /**
     * The order must follow the ordinals 0 to 10; a swap would misplace a descriptor against its
     * own ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<TicketsBusTrip>[] allProperties = new io.objectbox.Property[] {
        idProperty, departureNameProperty, destinationNameProperty, amountProperty, currencyProperty,
        departureDateProperty, destinationDateProperty, coachClassProperty, seatClassProperty, departureDateOnlyProperty, busNumberProperty
    };

    public final static io.objectbox.Property<TicketsBusTrip> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<TicketsBusTrip>[] getAllProperties() { return allProperties; }

    @Override
    public Class<TicketsBusTrip> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "TicketsBusTrip"; }

    @Override
    public io.objectbox.internal.CursorFactory<TicketsBusTrip> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "TicketsBusTrip"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 41; }

    @Override

    public io.objectbox.Property<TicketsBusTrip> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<TicketsBusTrip> getIdGetter() {
        return idGetter;
    }

    /**
     * Unlike the Dash getter, this one calls getId() instead of reading the field. A null object
     * still throws NullPointerException.
     */
    static final class _TicketsBusTripIdGetter implements io.objectbox.internal.IdGetter<TicketsBusTrip> {
        @Override
        public long getId(TicketsBusTrip object) {
            return object.getId();
        }
    }

}
