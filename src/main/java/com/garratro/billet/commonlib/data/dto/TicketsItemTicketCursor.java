/*
 * Writes TicketsItemTicket objects to ObjectBox by feeding their values through four chained
 * native collect calls, then returns and stores back the id the database assigns; Factory supplies
 * a cursor per transaction and handle. Property ids are cached once in static fields and paired
 * with each value, with id 0 for nulls so those slots stay unset. The call order is fixed:
 * PUT_FLAG_FIRST on the first call, plain 0 flags on the middle two, and PUT_FLAG_COMPLETE on the
 * last, which alone carries the entity id and yields the result.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class TicketsItemTicketCursor extends Cursor<TicketsItemTicket> {
    /**
     * getId answers by reading the id through this getter.
     */
    private final static TicketsItemTicketEntityInfo._TicketsItemTicketIdGetter factory = TicketsItemTicketEntityInfo.idGetter;
    private final static int stringId1 = TicketsItemTicketEntityInfo.departureNameProperty.id;
    private final static int stringId2 = TicketsItemTicketEntityInfo.destinationNameProperty.id;
    private final static int amountId = TicketsItemTicketEntityInfo.amountProperty.id;
    private final static int stringId3 = TicketsItemTicketEntityInfo.currencyProperty.id;
    private final static int dateId1 = TicketsItemTicketEntityInfo.departureDateProperty.id;
    private final static int dateId2 = TicketsItemTicketEntityInfo.destinationDateProperty.id;
    private final static int stringId4 = TicketsItemTicketEntityInfo.coachClassProperty.id;
    private final static int stringId5 = TicketsItemTicketEntityInfo.trainTypeProperty.id;
    private final static int stringId6 = TicketsItemTicketEntityInfo.profileProperty.id;
    private final static int stringId7 = TicketsItemTicketEntityInfo.seatClassProperty.id;
    private final static int dateId3 = TicketsItemTicketEntityInfo.purchaseDateProperty.id;
    private final static int booleanId = TicketsItemTicketEntityInfo.returnedProperty.id;
    private final static int stringId8 = TicketsItemTicketEntityInfo.personNameFullProperty.id;
    private final static int stringId9 = TicketsItemTicketEntityInfo.personIdAndNumberProperty.id;
    private final static int stringId10 = TicketsItemTicketEntityInfo.trainNumberProperty.id;
    private final static int stringId11 = TicketsItemTicketEntityInfo.ticketNumberProperty.id;
    private final static int stringId12 = TicketsItemTicketEntityInfo.coachNumberProperty.id;
    private final static int stringId13 = TicketsItemTicketEntityInfo.seatNumberProperty.id;
    /**
     * These two ids go with the departure and arrival delay ints in the final collect call.
     */
    private final static int stringId14 = TicketsItemTicketEntityInfo.departureDelayProperty.id;
    private final static int stringId15 = TicketsItemTicketEntityInfo.arrivalDelayProperty.id;

    
    /**
     * Binds the cursor to a transaction and native handle with the ticket metadata from
     * TicketsItemTicketEntityInfo.INSTANCE.
     */
    public TicketsItemTicketCursor(Transaction tx, long rawTx, BoxStore boxStore) {
        super(tx, rawTx, TicketsItemTicketEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TicketsItemTicket entity) {
        return factory.getId(entity);
    }

    
    @Override
    public long put(TicketsItemTicket entity) {
        String departureName = entity.getDepartureName();
        // Property id 0 marks a null value for the native call to skip; each nullable getter below
        // follows this pairing.
        int id1 = departureName != null ? stringId1 : 0;
        String destinationName = entity.getDestinationName();
        int id2 = destinationName != null ? stringId2 : 0;
        String currency = entity.getCurrency();
        int id3 = currency != null ? stringId3 : 0;
        String coachClass = entity.getCoachClass();
        int id4 = coachClass != null ? stringId4 : 0;

        // First call, with key 0 since only the completing call supplies the id. The thirteen
        // strings are split 4, 4, 4 and 1 across the four calls.
        collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST, id1, departureName, id2, destinationName, id3, currency, id4, coachClass);

        String trainType = entity.getTrainType();
        int id5 = trainType != null ? stringId5 : 0;
        String profile = entity.getProfile();
        int id6 = profile != null ? stringId6 : 0;
        String seatClass = entity.getSeatClass();
        int id7 = seatClass != null ? stringId7 : 0;
        String personNameFull = entity.getPersonNameFull();
        int id8 = personNameFull != null ? stringId8 : 0;

        // Middle call with flag 0: it adds to the pending object without starting or ending it.
        collect400000(cursor, 0, 0, id5, trainType, id6, profile, id7, seatClass, id8, personNameFull);

        String personIdAndNumber = entity.getPersonIdAndNumber();
        int id9 = personIdAndNumber != null ? stringId9 : 0;
        String trainNumber = entity.getTrainNumber();
        int id10 = trainNumber != null ? stringId10 : 0;
        String ticketNumber = entity.getTicketNumber();
        int id11 = ticketNumber != null ? stringId11 : 0;
        String coachNumber = entity.getCoachNumber();
        int id12 = coachNumber != null ? stringId12 : 0;

        // Third string batch; it has to come before the completing call, which closes the object.
        collect400000(cursor, 0, 0, id9, personIdAndNumber, id10, trainNumber, id11, ticketNumber, id12, coachNumber);

        String seatNumber = entity.getSeatNumber();
        int id13 = seatNumber != null ? stringId13 : 0;
        Date departureDate = entity.getDepartureDate();
        int id14 = departureDate != null ? dateId1 : 0;
        Date destinationDate = entity.getDestinationDate();
        int id15 = destinationDate != null ? dateId2 : 0;
        Date purchaseDate = entity.getPurchaseDate();
        // The date ids are checked in the final call, so getTime is never called on a null date.
        int id16 = purchaseDate != null ? dateId3 : 0;

        // Final call: seatNumber uses one of three string slots, the byte-array slot is empty, the
        // three dates go as millisecond longs, the two delays and returned (1 or 0) fill the int
        // slots, the float slot is empty and amount takes the double slot. With id 0 the store
        // creates a record; a non-zero id replaces that record.
        long o_id = collect313311(cursor, entity.getId(), Cursor.PUT_FLAG_COMPLETE, id13, seatNumber, 0, null, 0, null, 0, null, id14, id14 != 0 ? departureDate.getTime() : 0, id15, id15 != 0 ? destinationDate.getTime() : 0, id16, id16 != 0 ? purchaseDate.getTime() : 0, stringId14, entity.getDepartureDelay(), stringId15, entity.getArrivalDelay(), booleanId, entity.isReturned() ? 1 : 0, 0, 0.0f, amountId, entity.getAmount());
        // Writing the id back makes a second put of this object update rather than insert.
        entity.setId(o_id);
        return o_id;
    }

    /**
     * Lets the store build this cursor type for a given transaction and cursor handle.
     */
    static final class Factory implements CursorFactory<TicketsItemTicket> {
        @Override
        public Cursor<TicketsItemTicket> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new TicketsItemTicketCursor(transaction, cursorHandle, boxStore);
        }
    }
}
