/*
 * Writes BinaryProperty objects into ObjectBox. put sends the byte array together with entityId
 * and entitySubclass in one collect call, then copies the returned id back onto the object.
 * Factory builds this cursor for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class BinaryProperty to the database.
 */
public final class BinaryPropertyCursor extends Cursor<BinaryProperty> {



    public BinaryPropertyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BinaryPropertyEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(BinaryProperty entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(BinaryProperty entity) {
        byte[] bytes = entity.bytes;
        // With a null array, the byte-array slot gets id 0 and nothing is stored for it.
        int __id5 = bytes != null ? bytesProperty : 0;

        // The three string slots stay unused, and entityId and entitySubclass fill the first two
        // long slots.
        long id = Cursor.collect313311(cursor, entity.id, 3, 0, null, 0, null, 0, null, __id5, bytes, entityIdProperty, entity.entityId, entitySubclassProperty, entity.entitySubclass, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Keeping the returned id makes a repeated put replace this row rather than add one.
        entity.id = id;
        return id;
    }



    private static final BinaryPropertyEntityInfo.IdExtractor idProperty = BinaryPropertyEntityInfo.idGetter;
    private static final int entityIdProperty = BinaryPropertyEntityInfo.entityIdProperty.id;
    private static final int entitySubclassProperty = BinaryPropertyEntityInfo.entitySubclassProperty.id;
    private static final int bytesProperty = BinaryPropertyEntityInfo.bytesProperty.id;

    static final class Factory implements CursorFactory<BinaryProperty> {
        @Override
        public Cursor<BinaryProperty> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BinaryPropertyCursor(tx, cursor, boxStore);
        }
    }
}
