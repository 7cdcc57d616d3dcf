/*
 * Writes RouteDtoFav entities to ObjectBox, storing routeId as the one long property and copying
 * the id ObjectBox returns back onto the entity, so a new entity with id 0 gets its assigned id.
 * FavCursorFactory builds a cursor for each transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class RouteDtoFavCursor extends Cursor<RouteDtoFav> {
    private final static RouteDtoFavEntityInfo.RouteDtoFavIdGetter idGetter = RouteDtoFavEntityInfo.idGetter;

    private final static int routeIdPropertyId = RouteDtoFavEntityInfo.routeIdProperty.id;

    public RouteDtoFavCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RouteDtoFavEntityInfo.instance, boxStore);
    }

    @Override
    public final long getId(RouteDtoFav entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(RouteDtoFav entity) {
        // put returns the same id it stores on the entity, so callers can read it from either
        // place.
        long __assignedId = collect004000(cursor, entity.id, 3, routeIdPropertyId, entity.routeId, 0, 0L, 0, 0L, 0, 0L);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class FavCursorFactory implements io.objectbox.internal.CursorFactory<RouteDtoFav> {
        @Override
        public Cursor<RouteDtoFav> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RouteDtoFavCursor(tx, cursor, boxStore);
        }
    }
}
