/*
 * Stores TicketsBusTrip objects in ObjectBox: put gathers the trip's getters into two chained
 * native collect calls and returns the id the store assigns, and Factory creates one such cursor
 * per transaction and cursor handle. Property ids are looked up once into static fields, and a
 * null value is sent with id 0 so its slot stays unset. The first call must carry PUT_FLAG_FIRST
 * and the last PUT_FLAG_COMPLETE; only the last takes the entity id and yields the result.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class TicketsBusTripCursor extends Cursor<TicketsBusTrip> {
    /**
     * getId reads the id through this getter; the property ids below stay fixed for the life of
     * the class.
     */
    private final static TicketsBusTripEntityInfo._TicketsBusTripIdGetter factory = TicketsBusTripEntityInfo.idGetter;
    private final static int stringId1 = TicketsBusTripEntityInfo.departureNameProperty.id;
    private final static int stringId2 = TicketsBusTripEntityInfo.destinationNameProperty.id;
    private final static int amountId = TicketsBusTripEntityInfo.amountProperty.id;
    private final static int stringId3 = TicketsBusTripEntityInfo.currencyProperty.id;
    private final static int dateId1 = TicketsBusTripEntityInfo.departureDateProperty.id;
    private final static int dateId2 = TicketsBusTripEntityInfo.destinationDateProperty.id;
    private final static int stringId4 = TicketsBusTripEntityInfo.coachClassProperty.id;
    private final static int stringId5 = TicketsBusTripEntityInfo.seatClassProperty.id;
    private final static int dateId3 = TicketsBusTripEntityInfo.departureDateOnlyProperty.id;
    private final static int stringId6 = TicketsBusTripEntityInfo.busNumberProperty.id;

    
    /**
     * Ties the cursor to the transaction and native handle, using the trip metadata in
     * TicketsBusTripEntityInfo.INSTANCE.
     */
    public TicketsBusTripCursor(Transaction tx, long rawTx, BoxStore boxStore) {
        super(tx, rawTx, TicketsBusTripEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TicketsBusTrip entity) {
        return factory.getId(entity);
    }

    
    @Override
    public long put(TicketsBusTrip entity) {
        String departureName = entity.getDepartureName();
        // Id 0 makes the native call ignore that slot, so null strings and dates are not written.
        int id1 = departureName != null ? stringId1 : 0;
        String destinationName = entity.getDestinationName();
        int id2 = destinationName != null ? stringId2 : 0;
        String currency = entity.getCurrency();
        int id3 = currency != null ? stringId3 : 0;
        String coachClass = entity.getCoachClass();
        int id4 = coachClass != null ? stringId4 : 0;

        // First of two calls: four strings, with key 0 since the id is only given at completion.
        collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST, id1, departureName, id2, destinationName, id3, currency, id4, coachClass);

        String seatClass = entity.getSeatClass();
        int id5 = seatClass != null ? stringId5 : 0;
        String busNumber = entity.getBusNumber();
        int id6 = busNumber != null ? stringId6 : 0;
        Date departureDate = entity.getDepartureDate();
        int id7 = departureDate != null ? dateId1 : 0;
        Date destinationDate = entity.getDestinationDate();
        int id8 = destinationDate != null ? dateId2 : 0;
        Date departureDateOnly = entity.getDepartureDateOnly();
        // departureDateOnly is sent as a third date, alongside the two full timestamps.
        int id9 = departureDateOnly != null ? dateId3 : 0;

        // Completes the write: seatClass and busNumber fill two of three string slots, the dates
        // go as millisecond longs guarded by their ids, all int and float slots are empty, and
        // amount uses the double slot. An entity id of 0 yields a new record; otherwise that
        // record is replaced.
        long o_id = collect313311(cursor, entity.getId(), Cursor.PUT_FLAG_COMPLETE, id5, seatClass, id6, busNumber, 0, null, 0, null, id7, id7 != 0 ? departureDate.getTime() : 0, id8, id8 != 0 ? destinationDate.getTime() : 0, id9, id9 != 0 ? departureDateOnly.getTime() : 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, amountId, entity.getAmount());
        // Keeps the in-memory trip's id equal to the stored one, so a later put updates it.
        entity.setId(o_id);
        return o_id;
    }

    /**
     * Lets the store create this cursor type for a given transaction and cursor handle.
     */
    static final class Factory implements CursorFactory<TicketsBusTrip> {
        @Override
        public Cursor<TicketsBusTrip> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new TicketsBusTripCursor(transaction, cursorHandle, boxStore);
        }
    }
}
