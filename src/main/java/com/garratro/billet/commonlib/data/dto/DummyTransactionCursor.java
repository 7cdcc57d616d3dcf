/*
 * Stores DummyTransaction objects. put saves each of the four linked objects that is set but not
 * yet stored, each through its own cursor closed in finally, so all target ids exist. It then
 * writes currency, three target ids, the cash flag and the amount in a first native call. The
 * route id and date go in the completing call, whose result becomes entity.id. The box store is
 * set last so the stored entity's relations can reach it.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

public final class DummyTransactionCursor extends Cursor<DummyTransaction> {

    /**
     * Property ids from the entity info. Each is paired with its value in put, or replaced by 0
     * when the value is null.
     */
    private static final DummyTransactionEntityInfo.DummyTransactionIdGetter idGetter = DummyTransactionEntityInfo.__ID_GETTER;
    private static final int dateOffset = DummyTransactionEntityInfo.date.id;
    private static final int cashOffset = DummyTransactionEntityInfo.cash.id;
    private static final int amountOffset = DummyTransactionEntityInfo.amount.id;
    private static final int currencyOffset = DummyTransactionEntityInfo.currency.id;
    private static final int clippieIdOffset = DummyTransactionEntityInfo.clippieId.id;
    private static final int busIdOffset = DummyTransactionEntityInfo.busId.id;
    private static final int merchantIdOffset = DummyTransactionEntityInfo.merchantId.id;
    private static final int routeIdOffset = DummyTransactionEntityInfo.routeId.id;

    static final class DummyTransactionCursorFactory implements CursorFactory<DummyTransaction> {
        @Override
        public Cursor<DummyTransaction> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DummyTransactionCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(DummyTransaction entity) {
        return idGetter.getId(entity);
    }

    public DummyTransactionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DummyTransactionEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(DummyTransaction entity) {
        ToOne<DummyClippie> clippie = entity.clippie;
        // Stores the clippie target before its id is read in the first native call. The bus,
        // merchant and route links below follow the same steps in the same way.
        if (clippie != null && clippie.internalRequiresPutTarget()) {
            Cursor<DummyClippie> targetCursor = this.getRelationTargetCursor(DummyClippie.class);
            try {
                clippie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        ToOne<DummyBus> bus = entity.bus;
        if (bus != null && bus.internalRequiresPutTarget()) {
            Cursor<DummyBus> targetCursor = this.getRelationTargetCursor(DummyBus.class);
            try {
                bus.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        ToOne<DummyMerchant> merchant = entity.merchant;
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

        String currency = entity.currency;
        // A null currency gives id 0, so no currency is written.
        int currencyId = currency != null ? DummyTransactionCursor.currencyOffset : 0;

        // written in two native calls: a first part (flag 1), then the completing part (flag 2)
        collect313311(this.cursor, 0, 1,
                currencyId, currency, 0, null,
                0,null, 0,null, clippieIdOffset, entity.clippie.getTargetId(),
                busIdOffset, entity.bus.getTargetId(), merchantIdOffset, entity.merchant.getTargetId(), cashOffset, entity.cash ? 1 : 0,
                0,0, 0,0, 0,0, amountOffset, entity.amount);

        Date date = entity.date;
        // The date is stored as its millisecond time from getTime. A null date gives id 0, and the
        // 0 value beside it is ignored.
        int dateId = date != null ? DummyTransactionCursor.dateOffset : 0;

        // The completing part carries the real entity id, where 0 asks for a new one. It also
        // writes the route target id, and the call returns the id the object is stored under.
        long id = collect313311(this.cursor, entity.id, 2,
                0, null,0, null,
                0,null,0,null, routeIdOffset, entity.route.getTargetId(),
                dateId, dateId != 0 ? date.getTime() : 0,0, 0,
                0,0, 0,0, 0,0, 0,0, 0,0.0d);
        entity.id = id;

        // Set after the put so relations read from this entity can reach the store.
        entity.__boxStore = boxStoreForEntities;

        return id;
    }
}
