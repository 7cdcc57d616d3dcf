/*
 * Writes RouteDto entities to ObjectBox: put passes the id, name and transportType to the native
 * collect call and stores the returned id back on the entity. A null string is sent with property
 * id 0 so that property is left out. The nested Factory lets ObjectBox create a cursor for each
 * transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class RouteDtoCursor extends Cursor<RouteDto> {
    private final static RouteDtoEntityInfo.RouteDtoIdGetter idGetter = RouteDtoEntityInfo.idGetter;

    private final static int namePropertyId = RouteDtoEntityInfo.nameProperty.id;
    private final static int transportTypePropertyId = RouteDtoEntityInfo.transportTypeProperty.id;

    public RouteDtoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RouteDtoEntityInfo.instance, boxStore);
    }

    @Override
    public final long getId(RouteDto entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(RouteDto entity) {
        String name = entity.name;
        int __id2 = name != null ? namePropertyId : 0;
        String transportType = entity.transportType;
        int __id3 = transportType != null ? transportTypePropertyId : 0;
        // Only id, name and transportType are written; favorite, color and the lists are not. An
        // id of 0 asks ObjectBox to assign a new one.
        long __assignedId = collect313311(cursor, entity.id, 3, __id2, name, __id3, transportType, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0D);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements io.objectbox.internal.CursorFactory<RouteDto> {
        @Override
        public Cursor<RouteDto> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RouteDtoCursor(tx, cursor, boxStore);
        }
    }

}
