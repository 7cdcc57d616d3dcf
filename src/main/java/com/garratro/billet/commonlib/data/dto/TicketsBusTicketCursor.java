/*
 * Writes TicketsBusTicket objects into an ObjectBox store by feeding their values through a chain
 * of three native collect calls, and its Factory hands out one such cursor per transaction and
 * cursor handle. put reads each getter and pairs each nullable value with the property id cached
 * in the static fields, or with 0 when the value is null. Strings go four at a time in the first
 * two calls; a final call carries the rest and returns the stored id. That id is written back onto
 * the entity, so a later put of the same object updates the same record.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class TicketsBusTicketCursor extends Cursor<TicketsBusTicket> {
    /**
     * getId reads the id through this getter; it and the property ids below are static final, so
     * they are resolved once for the class rather than on every put.
     */
    private final static TicketsBusTicketEntityInfo.TicketsBusTicketIdGetter factory = TicketsBusTicketEntityInfo.__ID_GETTER;
    private final static int stringId1 = TicketsBusTicketEntityInfo.departureName.id;
    private final static int stringId2 = TicketsBusTicketEntityInfo.destinationName.id;
    private final static int amountId = TicketsBusTicketEntityInfo.amount.id;
    private final static int stringId3 = TicketsBusTicketEntityInfo.currency.id;
    private final static int dateId1 = TicketsBusTicketEntityInfo.departureDate.id;
    private final static int dateId2 = TicketsBusTicketEntityInfo.destinationDate.id;
    private final static int stringId4 = TicketsBusTicketEntityInfo.coachClass.id;
    private final static int stringId5 = TicketsBusTicketEntityInfo.seatClass.id;
    private final static int dateId3 = TicketsBusTicketEntityInfo.purchaseDate.id;
    private final static int booleanId = TicketsBusTicketEntityInfo.returned.id;
    private final static int stringId7 = TicketsBusTicketEntityInfo.personNameFull.id;
    private final static int stringId8 = TicketsBusTicketEntityInfo.personIdAndNumber.id;
    private final static int stringId9 = TicketsBusTicketEntityInfo.ticketNumber.id;
    private final static int stringId10 = TicketsBusTicketEntityInfo.busNumber.id;
    private final static int stringId11 = TicketsBusTicketEntityInfo.seatNumber.id;
    private final static int departureDelayId = TicketsBusTicketEntityInfo.departureDelay.id;
    private final static int arrivalDelayId = TicketsBusTicketEntityInfo.arrivalDelay.id;

    
    /**
     * Binds the cursor to a transaction and its native cursor handle, using the entity metadata
     * from TicketsBusTicketEntityInfo.instance.
     */
    public TicketsBusTicketCursor(Transaction tx, long rawTx, BoxStore boxStore) {
        super(tx, rawTx, TicketsBusTicketEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(TicketsBusTicket entity) {
        return factory.getId(entity);
    }

    
    @Override
    public long put(TicketsBusTicket entity) {
        String departureName = entity.getDepartureName();
        // A property id of 0 tells the native collect call to skip that slot, so a null string is
        // left unset instead of written; each nullable value below uses the same pairing.
        int id1 = departureName != null ? stringId1 : 0;
        String destinationName = entity.getDestinationName();
        int id2 = destinationName != null ? stringId2 : 0;
        String currency = entity.getCurrency();
        int id3 = currency != null ? stringId3 : 0;
        String coachClass = entity.getCoachClass();
        int id4 = coachClass != null ? stringId4 : 0;

        // PUT_FLAG_FIRST opens the multi-call write, and the key is 0 because only the completing
        // call supplies the id. The ten strings are spread as 4, 4 and then 2 slots.
        collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST, id1, departureName, id2, destinationName, id3, currency, id4, coachClass);

        String seatClass = entity.getSeatClass();
        int id5 = seatClass != null ? stringId5 : 0;
        String personNameFull = entity.getPersonNameFull();
        int id6 = personNameFull != null ? stringId7 : 0;
        String personIdAndNumber = entity.getPersonIdAndNumber();
        int id7 = personIdAndNumber != null ? stringId8 : 0;
        String ticketNumber = entity.getTicketNumber();
        int id8 = ticketNumber != null ? stringId9 : 0;

        // Middle call with flag 0: it adds to the pending object without opening or finishing it.
        collect400000(cursor, 0, 0, id5, seatClass, id6, personNameFull, id7, personIdAndNumber, id8, ticketNumber);

        String busNumber = entity.getBusNumber();
        int id9 = busNumber != null ? stringId10 : 0;
        String seatNumber = entity.getSeatNumber();
        int id10 = seatNumber != null ? stringId11 : 0;
        Date departureDate = entity.getDepartureDate();
        // Dates are sent as milliseconds since the epoch; the id checks in the final call keep
        // getTime from being called on a null date.
        int id11 = departureDate != null ? dateId1 : 0;
        Date destinationDate = entity.getDestinationDate();
        int id12 = destinationDate != null ? dateId2 : 0;
        Date purchaseDate = entity.getPurchaseDate();
        int id13 = purchaseDate != null ? dateId3 : 0;

        // Final call: three string slots with the third empty, an empty byte-array slot, the three
        // dates as longs, the two delays and returned (1 or 0) as ints, an empty float slot, and
        // amount as a double. With an entity id of 0 the store creates a record; a non-zero id
        // replaces that record.
        long o_id = collect313311(cursor, entity.getId(), Cursor.PUT_FLAG_COMPLETE, id9, busNumber, id10, seatNumber, 0, null, 0, null, id11, id11 != 0 ? departureDate.getTime() : 0, id12, id12 != 0 ? destinationDate.getTime() : 0, id13, id13 != 0 ? purchaseDate.getTime() : 0, departureDelayId, entity.getDepartureDelay(), arrivalDelayId, entity.getArrivalDelay(), booleanId, entity.isReturned() ? 1 : 0, 0, 0.0f, amountId, entity.getAmount());
        // Writing the assigned id back keeps the object in step with the store, so the next put of
        // this instance updates instead of inserting.
        entity.setId(o_id);
        return o_id;
    }

    /**
     * Lets the store build a cursor of this type for a given transaction and cursor handle.
     */
    static final class Factory implements CursorFactory<TicketsBusTicket> {
        @Override
        public Cursor<TicketsBusTicket> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new TicketsBusTicketCursor(transaction, cursorHandle, boxStore);
        }
    }
}
