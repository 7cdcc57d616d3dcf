/*
 * Stores ParcelBytes rows through an ObjectBox native cursor with a single collect call per put.
 * Factory creates the cursor for a given transaction and native handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link ParcelBytes}.
 */
@SuppressWarnings("unused")
public final class ParcelBytesCursor extends Cursor<ParcelBytes> {
    private static final ParcelBytesEntityInfo._ParcelBytesIdGetter idGetter = ParcelBytesEntityInfo.idGetter;
    private final static int dataIndex = ParcelBytesEntityInfo.dataProperty.id;

    public ParcelBytesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ParcelBytesEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(ParcelBytes entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(ParcelBytes entity) {
        byte[] data = entity.data;
        // A null array gets index 0, so no data property is written for it.
        int __id1 = data != null ? dataIndex : 0;

        // Flag 3 opens and completes the put in one call, since only the byte-array slot is used
        // and every other slot has index 0. The returned id is new when entity.id was 0, and it is
        // stored back on the entity.
        entity.id = collect313311(cursor, entity.id, 3,
                0, null, 0, null, 0, null,
                __id1, data, 0, 0L,
                0, 0L, 0, 0L,
                0, 0, 0, 0,
                0, 0, 0, 0.0F,
                0, 0.0);
        return entity.id;
    }

    static final class Factory implements CursorFactory<ParcelBytes> {
        @Override
        public Cursor<ParcelBytes> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ParcelBytesCursor(tx, cursor, boxStore);
        }
    }
}
