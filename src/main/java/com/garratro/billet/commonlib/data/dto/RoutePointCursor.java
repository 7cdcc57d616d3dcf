/*
 * Writes RoutePoint entities into the ObjectBox store through the native collect calls of its
 * Cursor base class, and the nested factory builds a cursor for a given transaction and cursor
 * handle. Each static offset is the property id the store uses for a field, and passing offset 0
 * in a slot leaves that slot unwritten. put splits one entity over two calls because each call
 * carries a single double value. The id the store returns is written back to the entity.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class RoutePointCursor extends Cursor<RoutePoint> {
    static final RoutePointEntityInfo.RoutePointIdGetter FACTORY = RoutePointEntityInfo.idGetter;

    static final class RoutePointCursorFactory implements CursorFactory<RoutePoint> {
        @Override
        public Cursor<RoutePoint> createCursor(Transaction tx, long cursorHandle, io.objectbox.BoxStore boxStoreForEntities) {
            return new RoutePointCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final int routeIdOffset = RoutePointEntityInfo.routeIdProperty.id;
    private static final int seqnoOffset = RoutePointEntityInfo.seqnoProperty.id;
    private static final int latOffset = RoutePointEntityInfo.latProperty.id;
    private static final int lngOffset = RoutePointEntityInfo.lngProperty.id;
    private static final int distanceToNextOffset = RoutePointEntityInfo.distanceToNextProperty.id;
    private static final int stopServerIdOffset = RoutePointEntityInfo.stopServerIdProperty.id;

    public RoutePointCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RoutePointEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(RoutePoint entity) {
        return FACTORY.getId(entity);
    }

    @Override
    public long put(RoutePoint entity) {
        long tempRouteId = entity.routeId;
        long tempStopServerId = entity.stopServerId;
        float distanceToNext = entity.distanceToNext;
        double lat = entity.lat;
        double lng = entity.lng;
        // The first call, with id 0 and flag 1, carries the three long slots (routeId,
        // stopServerId, and seqno widened to long), the float distanceToNext and the double lat;
        // its string and int slots stay empty.
        collect313311(
                this.cursor,
                0,
                1,
                0,
                null,
                0,
                null,
                0,
                null,
                0,
                null,
                routeIdOffset,
                tempRouteId,
                stopServerIdOffset,
                tempStopServerId,
                seqnoOffset,
                entity.seqno,
                0,
                0,
                0,
                0,
                0,
                0,
                distanceToNextOffset,
                distanceToNext,
                latOffset,
                lat);
        // The second call passes the entity's own id with flag 2 and carries only lng in its
        // double slot; its return value is the id the store kept, which for an entity with id 0 is
        // a newly assigned one.
        long __id = collect313311(
                this.cursor,
                entity.id,
                2,
                0,
                null,
                0,
                null,
                0,
                null,
                0,
                null,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                lngOffset,
                lng);
        entity.id = __id;

        return __id;
    }
}
