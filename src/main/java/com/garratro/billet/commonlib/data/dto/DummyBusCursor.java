/*
 * Stores DummyBus objects. put first saves any merchant or route target that still needs storing,
 * so their ids are known. It then writes the number and both target ids in one native call and
 * records the returned id and box store on the entity. Finally it applies pending clippies
 * changes, which need the bus id to exist.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class DummyBusCursor extends Cursor<DummyBus> {

    private static final DummyBusEntityInfo._DummyBusIdGetter idGetter = DummyBusEntityInfo.idGetter;
    private static final int numberOffset = DummyBusEntityInfo.numberProperty.id;
    private static final int merchantIdOffset = DummyBusEntityInfo.merchantIdProperty.id;
    private static final int routeIdOffset = DummyBusEntityInfo.routeIdProperty.id;

    static final class DummyBusCursorFactory implements CursorFactory<DummyBus> {
        @Override
        public Cursor<DummyBus> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DummyBusCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(DummyBus entity) {
        return idGetter.getId(entity);
    }

    public DummyBusCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DummyBusEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(DummyBus entity) {
        ToOne<DummyMerchant> merchant = entity.merchant;
        // The target is stored through a cursor of its own, which is closed in finally even if
        // that put throws. The route link below follows the same steps.
        if (merchant != null && merchant.internalRequiresPutTarget()) {
            Cursor<DummyMerchant> targetCursor = this.getRelationTargetCursor(DummyMerchant.class);
            try {
                merchant.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        ToOne<DummyRoute> route = entity.route;
        if (route != null && route.internalRequiresPutTarget()) {
            Cursor<DummyRoute> targetCursor = this.getRelationTargetCursor(DummyRoute.class);
            try {
                route.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String number = entity.number;
        int numberId = number != null ? numberOffset : 0;

        // Flag 3 does the first and completing parts in a single call. A target id of 0 means no
        // linked object.
        long id = collect313311(this.cursor, entity.id, 3,
                numberId, number, 0, null,
                0,null, 0,null, merchantIdOffset, entity.merchant.getTargetId(),
                routeIdOffset, entity.route.getTargetId(),0, 0,0,0,0,0,0,0,0, 0,0, 0.0d);
        entity.id = id;

        entity.__boxStore = boxStoreForEntities;

        // Runs after the id is assigned, since the clippies entries link to this bus by that id.
        checkApplyToManyToDb(entity.clippies, DummyClippie.class);

        return id;
    }
}
