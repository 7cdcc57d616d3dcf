/*
 * Writes Stop entities into an ObjectBox store through a native cursor. put gathers each
 * property's id and value and passes them in two collect calls: the first opens the put, and the
 * second completes it and returns the stored key, which is written back to internalId. Property
 * ids are read once from StopEntityInfo into static fields, and the nested factory builds a cursor
 * for a transaction handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

public final class StopCursor extends Cursor<Stop> {
    private static final StopEntityInfo.StopIdGetter ID_GETTER = StopEntityInfo.idGetter;

    private final static int __ID_routeId = StopEntityInfo.routeId.id;
    private final static int __ID_lat = StopEntityInfo.lat.id;
    private final static int __ID_lng = StopEntityInfo.lng.id;
    private final static int __ID_serverId = StopEntityInfo.serverId.id;
    private final static int __ID_description = StopEntityInfo.description.id;
    private final static int __ID_routePointId = StopEntityInfo.routePointId.id;
    private final static int __ID_seqno = StopEntityInfo.seqno.id;
    private final static int __ID_distanceToNext = StopEntityInfo.distanceToNext.id;
    private final static int __ID_localizationMap = StopEntityInfo.localizationMap.id;
    /**
     * Turns localizationMap into the byte form the store keeps.
     */
    private final StringMapConverter localizationMapConverter = new StringMapConverter();

    @Override
    public long getId(Stop entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * A null description or localizationMap passes property id 0, and that slot is then skipped.
     * collect313311 offers one slot for its last (double) pair, so lat goes in the first call
     * (flag 1, key 0) and lng in the second (flag 2). Only the second call carries
     * entity.internalId, and a value of 0 there stores a new object.
     */
    @Override
    public long put(Stop entity) {
        String str = entity.description;
        int bet1 = str != null ? __ID_description : 0;
        Map<String, String> map = entity.localizationMap;
        int bet2 = map != null ? __ID_localizationMap : 0;

        collect313311(cursor, 0, 1, bet1, str, 0, null, 0, null, bet2,
                bet2 != 0 ? localizationMapConverter.convertToDatabaseValue(map) : null,
                __ID_routeId, entity.routeId, __ID_serverId, entity.serverId, __ID_routePointId, entity.routePointId, __ID_seqno, entity.seqno, 0, 0, 0, 0,
                __ID_distanceToNext, entity.distanceToNext, __ID_lat, entity.lat);
        long ret = collect313311(cursor, entity.internalId, 2, 0, null, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0.0f, __ID_lng, entity.lng);
        entity.internalId = ret;
        return ret;
    }

    public StopCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, StopEntityInfo.__INSTANCE, boxStoreForEntities);
    }

    static final class StopCursorFactory implements CursorFactory<Stop> {
        @Override
        public Cursor<Stop> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new StopCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
