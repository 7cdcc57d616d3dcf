/*
 * Describes the TicketsItemTicket entity to ObjectBox with twenty-one Property descriptors. They
 * cover route, price, dates, classes, passenger, numbering, a returned flag and two delays. The
 * class also holds the cursor factory and IdGetter that the EntityInfo methods return. The static
 * fields must keep their order, so INSTANCE is set before each Property and every Property is set
 * before allProperties gathers them.
 */
package com.garratro.billet.commonlib.data.dto;

import java.util.Date;

public final class TicketsItemTicketEntityInfo implements io.objectbox.EntityInfo<TicketsItemTicket> {

    public static final Class<TicketsItemTicket> entityClass = TicketsItemTicket.class;

    public static final io.objectbox.internal.CursorFactory<TicketsItemTicket> cursorFactory =
        new TicketsItemTicketCursor.Factory();

    static final _TicketsItemTicketIdGetter idGetter = new _TicketsItemTicketIdGetter();

    public final static TicketsItemTicketEntityInfo INSTANCE = new TicketsItemTicketEntityInfo();

    /**
     * Every id equals its ordinal plus one here; for example, returned has ordinal 12 and id 13,
     * and arrivalDelay has ordinal 20 and id 21.
     */
    public final static io.objectbox.Property<TicketsItemTicket> idProperty =
        new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<TicketsItemTicket> departureNameProperty =
        new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "departureName");

    public final static io.objectbox.Property<TicketsItemTicket> destinationNameProperty =
        new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "destinationName");

    /**
     * The amount is a double column, so fractional values are subject to floating-point rounding.
     * The currency is stored separately as a string.
     */
    public final static io.objectbox.Property<TicketsItemTicket> amountProperty =
        new io.objectbox.Property<>(INSTANCE, 3, 4, double.class, "amount");

    public final static io.objectbox.Property<TicketsItemTicket> currencyProperty =
        new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "currency");

    public final static io.objectbox.Property<TicketsItemTicket> departureDateProperty =
        new io.objectbox.Property<>(INSTANCE, 5, 6, Date.class, "departureDate");

    public final static io.objectbox.Property<TicketsItemTicket> destinationDateProperty =
        new io.objectbox.Property<>(INSTANCE, 6, 7, Date.class, "destinationDate");

    public final static io.objectbox.Property<TicketsItemTicket> coachClassProperty =
        new io.objectbox.Property<>(INSTANCE, 7, 8, String.class, "coachClass");

    public final static io.objectbox.Property<TicketsItemTicket> trainTypeProperty =
        new io.objectbox.Property<>(INSTANCE, 8, 9, String.class, "trainType");

    public final static io.objectbox.Property<TicketsItemTicket> profileProperty =
        new io.objectbox.Property<>(INSTANCE, 9, 10, String.class, "profile");

    public final static io.objectbox.Property<TicketsItemTicket> seatClassProperty =
        new io.objectbox.Property<>(INSTANCE, 10, 11, String.class, "seatClass");

    public final static io.objectbox.Property<TicketsItemTicket> purchaseDateProperty =
        new io.objectbox.Property<>(INSTANCE, 11, 12, Date.class, "purchaseDate");

    /**
     * returned is the only boolean column in this entity.
     */
    public final static io.objectbox.Property<TicketsItemTicket> returnedProperty =
        new io.objectbox.Property<>(INSTANCE, 12, 13, boolean.class, "returned");

    public final static io.objectbox.Property<TicketsItemTicket> personNameFullProperty =
        new io.objectbox.Property<>(INSTANCE, 13, 14, String.class, "personNameFull");

    public final static io.objectbox.Property<TicketsItemTicket> personIdAndNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 14, 15, String.class, "personIdAndNumber");

    /**
     * The train, ticket, coach and seat numbers are String columns, so they keep leading zeros or
     * letters exactly as given.
     */
    public final static io.objectbox.Property<TicketsItemTicket> trainNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 15, 16, String.class, "trainNumber");

    public final static io.objectbox.Property<TicketsItemTicket> ticketNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 16, 17, String.class, "ticketNumber");

    public final static io.objectbox.Property<TicketsItemTicket> coachNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 17, 18, String.class, "coachNumber");

    public final static io.objectbox.Property<TicketsItemTicket> seatNumberProperty =
        new io.objectbox.Property<>(INSTANCE, 18, 19, String.class, "seatNumber");

    /**
     * Both delays are int columns, at ordinals 19 and 20.
     */
    public final static io.objectbox.Property<TicketsItemTicket> departureDelayProperty =
        new io.objectbox.Property<>(INSTANCE, 19, 20, int.class, "departureDelay");

    public final static io.objectbox.Property<TicketsItemTicket> arrivalDelayProperty =
        new io.objectbox.Property<>(INSTANCE, 20, 21, int.class, "arrivalDelay");

    /**
     * The order must follow ordinals 0 to 20. For example, index 12 holds returnedProperty and
     * index 19 holds departureDelayProperty.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<TicketsItemTicket>[] allProperties = new io.objectbox.Property[] {
        idProperty, departureNameProperty, destinationNameProperty, amountProperty, currencyProperty,
        departureDateProperty, destinationDateProperty, coachClassProperty, trainTypeProperty, profileProperty,
        seatClassProperty, purchaseDateProperty, returnedProperty, personNameFullProperty, personIdAndNumberProperty,
        trainNumberProperty, ticketNumberProperty, coachNumberProperty, seatNumberProperty, departureDelayProperty,
        arrivalDelayProperty
    };

    public final static io.objectbox.Property<TicketsItemTicket> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<TicketsItemTicket>[] getAllProperties() { return allProperties; }

    @Override
    public Class<TicketsItemTicket> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "TicketsItemTicket"; }

    @Override
    public io.objectbox.internal.CursorFactory<TicketsItemTicket> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "TicketsItemTicket"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 32; }

    @Override

    public io.objectbox.Property<TicketsItemTicket> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<TicketsItemTicket> getIdGetter() {
        return idGetter;
    }

    /**
     * Calls getId() on the object, so a null object throws NullPointerException.
     */
    static final class _TicketsItemTicketIdGetter implements io.objectbox.internal.IdGetter<TicketsItemTicket> {
        @Override
        public long getId(TicketsItemTicket object) {
            return object.getId();
        }
    }

}
