/*
 * Writes TrainSavedSearch objects into the ObjectBox store in one collect313311 call flagged both
 * PUT_FLAG_FIRST and PUT_FLAG_COMPLETE, since two strings, three longs and three ints fit its
 * slots. The Factory creates a cursor per transaction handle, and the static fields cache property
 * ids from TrainSavedSearchEntityInfo.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor class for {@link TrainSavedSearch}. Used for object put/get operations.
 */
public final class TrainSavedSearchCursor extends Cursor<TrainSavedSearch> {
    static final class Factory implements CursorFactory<TrainSavedSearch> {
        @Override
        public Cursor<TrainSavedSearch> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TrainSavedSearchCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TrainSavedSearchEntityInfo.TrainSavedSearchIdGetter ID_GETTER = TrainSavedSearchEntityInfo.__ID_GETTER;

    private static final int __ID_departureId = TrainSavedSearchEntityInfo.departureId.id;
    private static final int __ID_destinationId = TrainSavedSearchEntityInfo.destinationId.id;
    private static final int __ID_departureDate = TrainSavedSearchEntityInfo.departureDate.id;
    private static final int __ID_searchBothWays = TrainSavedSearchEntityInfo.searchBothWays.id;
    private static final int __ID_backDate = TrainSavedSearchEntityInfo.backDate.id;
    private static final int __ID_diffDeparture = TrainSavedSearchEntityInfo.diffDeparture.id;
    private static final int __ID_diffBack = TrainSavedSearchEntityInfo.diffBack.id;
    private static final int __ID_lastUsed = TrainSavedSearchEntityInfo.lastUsed.id;

    public TrainSavedSearchCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrainSavedSearchEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TrainSavedSearch entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(TrainSavedSearch entity) {
        // A null string or date gets property id 0, which tells the collect call to skip that slot
        // and leave the property unset.
        String departureId = entity.departureId;
        int __id1 = departureId != null ? __ID_departureId : 0;
        String destinationId = entity.destinationId;
        int __id2 = destinationId != null ? __ID_destinationId : 0;
        Date departureDate = entity.departureDate;
        int __id3 = departureDate != null ? __ID_departureDate : 0;
        Date backDate = entity.backDate;
        int __id4 = backDate != null ? __ID_backDate : 0;
        // Dates are sent as epoch milliseconds, read only when the guard id is non-zero, so a null
        // date never calls getTime. searchBothWays is sent as 1 or 0, and isEven is never sent. An
        // entity.id of 0 lets the store assign a new key.
        long __assignedId = collect313311(
                cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, departureId, __id2, destinationId, 0, null, 0, null,
                 __ID_lastUsed, entity.lastUsed, __id3, __id3 != 0 ? departureDate.getTime() : 0, __id4, __id4 != 0 ? backDate.getTime() : 0, 
                __ID_diffDeparture, entity.diffDeparture, __ID_diffBack, entity.diffBack, __ID_searchBothWays, entity.searchBothWays ? 1:0, 
                0, 0,
                0, 0);
        // Storing the assigned key back means the next put of this object updates the same record.
        entity.id = __assignedId;
        return __assignedId;
    }

}
