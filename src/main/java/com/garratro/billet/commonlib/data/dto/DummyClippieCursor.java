/*
 * Stores DummyClippie objects. put first saves a linked bus that is not yet stored, so its id
 * exists. It then writes the name and bus id in one native call and records the returned id and
 * box store on the entity.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class DummyClippieCursor extends Cursor<DummyClippie> {

    private static final DummyClippieEntityInfo.DummyClippieIdGetter idGetter = DummyClippieEntityInfo.__ID_GETTER;
    private static final int nameOffset = DummyClippieEntityInfo.name.id;
    private static final int busIdOffset = DummyClippieEntityInfo.busId.id;

    static final class DummyClippieCursorFactory implements CursorFactory<DummyClippie> {
        @Override
        public Cursor<DummyClippie> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DummyClippieCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(DummyClippie entity) {
        return idGetter.getId(entity);
    }

    public DummyClippieCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DummyClippieEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(DummyClippie entity) {
        ToOne<DummyBus> bus = entity.bus;
        // The bus target is stored through a cursor of its own, closed in finally so it is
        // released even when that put throws.
        if (bus != null && bus.internalRequiresPutTarget()) {
            Cursor<DummyBus> targetCursor = this.getRelationTargetCursor(DummyBus.class);
            try {
                bus.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String name = entity.name;
        int nameId = name != null ? nameOffset : 0;

        // Flag 3 covers both the first and completing parts. A null name gives id 0 and is
        // skipped, and getTargetId gives 0 when no bus is linked.
        long id = collect313311(this.cursor, entity.id, 3,
                nameId, name, 0, null,
                0,null, 0,null, busIdOffset, entity.bus.getTargetId(),0, 0,0,0,
                0,0, 0,0, 0,0,0, 0,0, 0.0d);
        entity.id = id;

        // Set after the put so the entity's relations can reach the store.
        entity.__boxStore = boxStoreForEntities;

        return id;
    }
}
