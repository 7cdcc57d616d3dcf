/*
 * Writes TrainStation objects into the ObjectBox store. The Factory creates a cursor for a
 * transaction handle, and put sends the two string fields and the key in a single collect313311
 * call that both opens and completes the record.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link TrainStation}. Used for object put/get operations.
 */
public final class TrainStationCursor extends Cursor<TrainStation> {
    static final class Factory implements CursorFactory<TrainStation> {
        @Override
        public Cursor<TrainStation> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TrainStationCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TrainStationEntityInfo.TrainStationIdGetter ID_GETTER = TrainStationEntityInfo.__ID_GETTER;

    private static final int __ID_timeZone = TrainStationEntityInfo.timeZone.id;
    private static final int __ID_name = TrainStationEntityInfo.name.id;

    public TrainStationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrainStationEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TrainStation entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(TrainStation entity) {
        // A null timeZone or name gets property id 0, so the collect call skips it and the
        // property stays unset.
        String timeZone = entity.timeZone;
        int __id1 = timeZone != null ? __ID_timeZone : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        // All non-string slots are zero because the entity has no other stored fields. An
        // entity.id of 0 makes the store assign a new key, which is written back so later puts
        // update this record.
        long __assignedId = collect313311(
                cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, timeZone, __id2, name, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0,
                0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

}
