/*
 * Writes BeaconDto objects into ObjectBox with a single collect call. The call carries the unique
 * id string and the two long values lastVisible and lastPayed, then put stores the returned id on
 * the beacon. Factory lets the store create this cursor for each transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class BeaconDto to the database.
 */
public final class BeaconDtoCursor extends Cursor<BeaconDto> {



    public BeaconDtoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BeaconDtoEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(BeaconDto entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(BeaconDto entity) {
        String uniqueId = entity.getUniqueId();
        // A null unique id is skipped by passing property id 0 for its slot.
        int __id2 = uniqueId != null ? uniqueIdProperty : 0;

        // Flag 3 makes this call both the first and the final one, and every unused slot gets id
        // 0.
        long id = Cursor.collect313311(cursor, entity.getId(), 3, __id2, uniqueId, 0, null, 0, null, 0, null, lastVisibleProperty, entity.getLastVisible(), lastPayedProperty, entity.getLastPayed(), 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id comes back from the store and is kept on the object so later puts update the same
        // row.
        entity.setId(id);
        return id;
    }



    private static final BeaconDtoEntityInfo.IdExtractor idProperty = BeaconDtoEntityInfo.idGetter;
    private static final int uniqueIdProperty = BeaconDtoEntityInfo.uniqueIdProperty.id;
    private static final int lastVisibleProperty = BeaconDtoEntityInfo.lastVisibleProperty.id;
    private static final int lastPayedProperty = BeaconDtoEntityInfo.lastPayedProperty.id;

    static final class Factory implements CursorFactory<BeaconDto> {
        @Override
        public Cursor<BeaconDto> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BeaconDtoCursor(tx, cursor, boxStore);
        }
    }
}
