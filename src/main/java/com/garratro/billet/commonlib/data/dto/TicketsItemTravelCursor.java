/*
 * Writes TicketsItemTravel objects into the ObjectBox store. The Factory creates one cursor per
 * transaction handle, and the static fields cache each property's numeric id from
 * TicketsItemTravelEntityInfo. put sends the entity's eight strings, three dates and amount to the
 * native cursor across three collect calls that together form one record.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor class for {@link TicketsItemTravel}. Used for object put/get operations.
 */
public final class TicketsItemTravelCursor extends Cursor<TicketsItemTravel> {
    static final class Factory implements CursorFactory<TicketsItemTravel> {
        @Override
        public Cursor<TicketsItemTravel> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TicketsItemTravelCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * This is the shared getter from the entity info, so getId reads the same key the store uses.
     */
    private static final TicketsItemTravelEntityInfo.TicketsItemTravelIdGetter ID_GETTER = TicketsItemTravelEntityInfo.__ID_GETTER;

    private static final int __ID_firstStringProperty = TicketsItemTravelEntityInfo.departureName.id;
    private static final int __ID_secondStringProperty = TicketsItemTravelEntityInfo.destinationName.id;
    private static final int __ID_collectionProperty = TicketsItemTravelEntityInfo.amount.id;
    private static final int __ID_thirdStringProperty = TicketsItemTravelEntityInfo.currency.id;
    private static final int __ID_firstDateProperty = TicketsItemTravelEntityInfo.departureDate.id;
    private static final int __ID_secondDateProperty = TicketsItemTravelEntityInfo.destinationDate.id;
    private static final int __ID_fourthStringProperty = TicketsItemTravelEntityInfo.coachClass.id;
    private static final int __ID_fifthStringProperty = TicketsItemTravelEntityInfo.trainType.id;
    private static final int __ID_sixthStringProperty = TicketsItemTravelEntityInfo.profile.id;
    private static final int __ID_seventhStringProperty = TicketsItemTravelEntityInfo.seatClass.id;
    private static final int __ID_thirdDateProperty = TicketsItemTravelEntityInfo.departureDateOnly.id;
    private static final int __ID_eighthStringProperty = TicketsItemTravelEntityInfo.trainNumber.id;

    public TicketsItemTravelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TicketsItemTravelEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TicketsItemTravel entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(TicketsItemTravel entity) {
        // A null string gets property id 0, which makes the collect call skip that slot and leave
        // the property unset instead of writing null. The same guard is applied to every field
        // below.
        String departureName = entity.getDepartureName();
        int __id1 = departureName != null ? __ID_firstStringProperty : 0;
        String destinationName = entity.getDestinationName();
        int __id2 = destinationName != null ? __ID_secondStringProperty : 0;
        String currency = entity.getCurrency();
        int __id3 = currency != null ? __ID_thirdStringProperty : 0;
        String coachClass = entity.getCoachClass();
        int __id4 = coachClass != null ? __ID_fourthStringProperty : 0;
        
        // collect400000 has only four string slots, so the strings are split over two calls.
        // PUT_FLAG_FIRST opens the record with key 0 and must be on the first call for this
        // object.
        collect400000(
                this.cursor, 0, PUT_FLAG_FIRST,
                __id1, departureName, __id2, destinationName, __id3, currency, __id4, coachClass);

        String trainType = entity.getTrainType();
        int __id5 = trainType != null ? __ID_fifthStringProperty : 0;
        String profile = entity.getProfile();
        int __id6 = profile != null ? __ID_sixthStringProperty : 0;
        String seatClass = entity.getSeatClass();
        int __id7 = seatClass != null ? __ID_seventhStringProperty : 0;
        String trainNumber = entity.getTrainNumber();
        int __id8 = trainNumber != null ? __ID_eighthStringProperty : 0;
        
        // Flag 0 marks a middle call that only adds fields to the open record.
        collect400000(
                this.cursor, 0, 0,
                __id5, trainType, __id6, profile, __id7, seatClass, __id8, trainNumber);

        Date firstDate = entity.getDepartureDate();
        int __id9 = firstDate != null ? __ID_firstDateProperty : 0;
        Date secondDate = entity.getDestinationDate();
        int __id10 = secondDate != null ? __ID_secondDateProperty : 0;
        Date thirdDate = entity.getDepartureDateOnly();
        int __id11 = thirdDate != null ? __ID_thirdDateProperty : 0;
        
        // PUT_FLAG_COMPLETE closes the record, and this is the only call that passes the real key;
        // an id of 0 lets the store assign one. Dates are sent as epoch milliseconds, and getTime
        // is called only when the guard id is non-zero, so a null destination date sends id 0 with
        // value 0. The amount takes the last id/value pair.
        long __assignedId = collect313311(
                this.cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __id9, __id9 != 0 ? firstDate.getTime() : 0, __id10, __id10 != 0 ? secondDate.getTime() : 0, __id11, __id11 != 0 ? thirdDate.getTime() : 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                __ID_collectionProperty, entity.getAmount());
        // Writing the assigned id back means a later put of this object updates the same record
        // instead of inserting another.
        entity.setId(__assignedId);
        return __assignedId;
    }

}
