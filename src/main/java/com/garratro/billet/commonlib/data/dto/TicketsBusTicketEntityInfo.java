/*
 * Supplies ObjectBox with the layout of TicketsBusTicket in eighteen properties. They cover route
 * names, price and currency, departure, arrival and purchase dates, class and seat details,
 * passenger text, ticket and bus numbers, and delays. Each Property ties a field to the shared
 * instance, its ordinal, a model property id one above the ordinal, its Java type and its stored
 * name. __ALL_PROPERTIES lists them in ordinal order. The store reads all of this through the
 * overrides, using the cursor factory to move rows and the id getter to read keys.
 */
package com.garratro.billet.commonlib.data.dto;

public final class TicketsBusTicketEntityInfo implements io.objectbox.EntityInfo<TicketsBusTicket> {

public static final java.lang.Class<TicketsBusTicket> __ENTITY_CLASS = TicketsBusTicket.class;

public static final io.objectbox.internal.CursorFactory<TicketsBusTicket> __CURSOR_FACTORY = new TicketsBusTicketCursor.Factory();

static final TicketsBusTicketIdGetter __ID_GETTER = new TicketsBusTicketIdGetter();

// Created before the properties below, which reference it.
public static final TicketsBusTicketEntityInfo instance = new TicketsBusTicketEntityInfo();

public static final io.objectbox.Property<TicketsBusTicket> id =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 0, 1, long.class, "id", true, "id");

public static final io.objectbox.Property<TicketsBusTicket> departureName =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 1, 2, String.class, "departureName");

public static final io.objectbox.Property<TicketsBusTicket> destinationName =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 2, 3, String.class, "destinationName");

/**
 * amount is stored as a double; its currency is held in the separate String column that follows.
 */
public static final io.objectbox.Property<TicketsBusTicket> amount =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 3, 4, double.class, "amount");

public static final io.objectbox.Property<TicketsBusTicket> currency =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 4, 5, String.class, "currency");

/**
 * ObjectBox stores java.util.Date values as milliseconds since the epoch, so no time zone is kept.
 * The same applies to departureDate, destinationDate and purchaseDate.
 */
public static final io.objectbox.Property<TicketsBusTicket> departureDate =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 5, 6, java.util.Date.class, "departureDate");

public static final io.objectbox.Property<TicketsBusTicket> destinationDate =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 6, 7, java.util.Date.class, "destinationDate");

public static final io.objectbox.Property<TicketsBusTicket> coachClass =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 7, 8, String.class, "coachClass");

public static final io.objectbox.Property<TicketsBusTicket> seatClass =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 8, 9, String.class, "seatClass");

public static final io.objectbox.Property<TicketsBusTicket> purchaseDate =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 9, 10, java.util.Date.class, "purchaseDate");

public static final io.objectbox.Property<TicketsBusTicket> returned =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 10, 11, boolean.class, "returned");

/**
 * personNameFull and personIdAndNumber store the passenger's details as text on the ticket itself.
 * None of the properties here links a ticket to a TicketsBusPerson record.
 */
public static final io.objectbox.Property<TicketsBusTicket> personNameFull =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 11, 12, String.class, "personNameFull");

public static final io.objectbox.Property<TicketsBusTicket> personIdAndNumber =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 12, 13, String.class, "personIdAndNumber");

/**
 * ticketNumber, busNumber and seatNumber are Strings, so leading zeros and letters are kept and
 * any sorting on them is by text.
 */
public static final io.objectbox.Property<TicketsBusTicket> ticketNumber =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 13, 14, String.class, "ticketNumber");

public static final io.objectbox.Property<TicketsBusTicket> busNumber =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 14, 15, String.class, "busNumber");

public static final io.objectbox.Property<TicketsBusTicket> seatNumber =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 15, 16, String.class, "seatNumber");

/**
 * departureDelay and arrivalDelay are int columns and hold the two highest property ids, 17 and
 * 18.
 */
public static final io.objectbox.Property<TicketsBusTicket> departureDelay =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 16, 17, int.class, "departureDelay");

public static final io.objectbox.Property<TicketsBusTicket> arrivalDelay =
    new io.objectbox.Property<>(TicketsBusTicketEntityInfo.instance, 17, 18, int.class, "arrivalDelay");

@Override
public io.objectbox.Property<TicketsBusTicket>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * Eighteen entries, where index N is the property built with ordinal N. Inserting a property in
 * the middle therefore means renumbering the ordinals of every later property.
 */
@SuppressWarnings("unchecked")
public static final io.objectbox.Property<TicketsBusTicket>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    departureName,
    destinationName,
    amount,
    currency,
    departureDate,
    destinationDate,
    coachClass,
    seatClass,
    purchaseDate,
    returned,
    personNameFull,
    personIdAndNumber,
    ticketNumber,
    busNumber,
    seatNumber,
    departureDelay,
    arrivalDelay
};

public static final io.objectbox.Property<TicketsBusTicket> __ID_PROPERTY = id;

@Override
public java.lang.Class<TicketsBusTicket> getEntityClass() {
    return TicketsBusTicket.class;
}

@Override
public String getDbName() {
    return "TicketsBusTicket";
}

@Override
public int getEntityId() {
    return 40;
}

@Override

public io.objectbox.Property<TicketsBusTicket> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<TicketsBusTicket> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<TicketsBusTicket> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "TicketsBusTicket";
}

/**
 * Reads the key through the getId() accessor rather than the field; a null object raises
 * NullPointerException.
 */
static final class TicketsBusTicketIdGetter implements io.objectbox.internal.IdGetter<TicketsBusTicket> {
    @Override
    public long getId(TicketsBusTicket object) {
        return object.getId();
    }
}

}
