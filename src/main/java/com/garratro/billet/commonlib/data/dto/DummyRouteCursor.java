/*
 * Stores DummyRoute objects. put writes the name in one native call and assigns the returned id
 * and the box store to the entity. It then applies pending changes to the buses list.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DummyRouteCursor extends Cursor<DummyRoute> {

    private static final DummyRouteEntityInfo.DummyRouteIdGetter idGetter = DummyRouteEntityInfo.__ID_GETTER;
    private static final int nameOffset = DummyRouteEntityInfo.name.id;

    static final class DummyRouteCursorFactory implements CursorFactory<DummyRoute> {
        @Override
        public Cursor<DummyRoute> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DummyRouteCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(DummyRoute entity) {
        return idGetter.getId(entity);
    }

    public DummyRouteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DummyRouteEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(DummyRoute entity) {
        String name = entity.name;
        int nameId = name != null ? nameOffset : 0;

        // Flag 3 does the whole put in one call. A null name is passed with id 0 and skipped.
        long id = collect313311(this.cursor, entity.id, 3,
                nameId, name, 0, null,
                0,null, 0,null, 0, 0,0, 0,0,0,
                0,0, 0,0, 0,0,0, 0,0, 0.0d);
        entity.id = id;

        entity.__boxStore = boxStoreForEntities;

        // Must follow the id assignment, since bus links refer to this route's id. Pending
        // additions or removals in buses are written here.
        checkApplyToManyToDb(entity.buses, DummyBus.class);

        return id;
    }
}
