/*
 * Stores DummyMerchant objects in ObjectBox. put writes only the name in a single native call and
 * assigns the returned id to the entity. getId reads that id back through the entity info's
 * getter, and the factory makes one cursor per transaction and handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DummyMerchantCursor extends Cursor<DummyMerchant> {

    private static final DummyMerchantEntityInfo.DummyMerchantIdGetter idGetter = DummyMerchantEntityInfo.__ID_GETTER;
    private static final int nameOffset = DummyMerchantEntityInfo.name.id;

    static final class DummyMerchantCursorFactory implements CursorFactory<DummyMerchant> {
        @Override
        public Cursor<DummyMerchant> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DummyMerchantCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(DummyMerchant entity) {
        return idGetter.getId(entity);
    }

    public DummyMerchantCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DummyMerchantEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(DummyMerchant entity) {
        String name = entity.name;
        // A null name gives id 0, so no name is written.
        int nameId = name != null ? nameOffset : 0;

        // Flag 3 marks this one call as both the first and completing part. An entity.id of 0 asks
        // for a new id.
        long id = collect313311(this.cursor, entity.id, 3,
                nameId, name, 0, null,
                0,null, 0,null, 0, 0,0, 0,0,0,
                0,0, 0,0, 0,0,0, 0,0, 0.0d);
        entity.id = id;

        return id;
    }
}
