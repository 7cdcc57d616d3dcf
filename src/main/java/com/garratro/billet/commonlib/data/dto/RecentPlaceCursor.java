/*
 * Writes RecentPlace entities to ObjectBox through a native cursor, using two collect calls that
 * together form one put. Factory builds this cursor for a transaction and native handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor class for {@link RecentPlace}.
 */
@SuppressWarnings("unused")
public final class RecentPlaceCursor extends Cursor<RecentPlace> {
    private static final RecentPlaceEntityInfo.RecentPlaceIdGetter idGetter = RecentPlaceEntityInfo.__ID_GETTER;
    private final static int nameIndex = RecentPlaceEntityInfo.name.id;
    private final static int stopIdIndex = RecentPlaceEntityInfo.stopId.id;
    private final static int latIndex = RecentPlaceEntityInfo.lat.id;
    private final static int lngIndex = RecentPlaceEntityInfo.lng.id;
    private final static int isFavoriteIndex = RecentPlaceEntityInfo.isFavorite.id;
    private final static int isHomeIndex = RecentPlaceEntityInfo.isHome.id;
    private final static int isWorkIndex = RecentPlaceEntityInfo.isWork.id;
    private final static int createdIndex = RecentPlaceEntityInfo.created.id;

    public RecentPlaceCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecentPlaceEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecentPlace entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(RecentPlace entity) {
        String name = entity.name;
        // A null name or created date gets index 0, so that property is skipped. The created
        // ternary also avoids calling getTime on null.
        int nameIndex2 = name != null ? nameIndex : 0;
        Date created = entity.created;
        int createdIndex2 = created != null ? createdIndex : 0;
        // Flag 1 opens the put with a placeholder id. stopId, the created millis and isFavorite
        // fill the three long slots, and isHome and isWork fill two int slots, with booleans
        // written as 1 or 0. lat takes the only double slot.
        collect313311(cursor, 0, 1,
                nameIndex2, name,
                0, null,
                0, null,
                0, null,
                stopIdIndex, entity.stopId,
                createdIndex2, createdIndex2 != 0 ? created.getTime() : 0,
                isFavoriteIndex, entity.isFavorite ? 1 : 0,
                isHomeIndex, entity.isHome ? 1 : 0,
                isWorkIndex, entity.isWork ? 1 : 0,
                0, 0,
                0, 0.0f,
                latIndex, entity.lat);

        // lng needs this second call because each call has only one double slot. Flag 2 completes
        // the put with entity.id, where 0 means a new row, and returns the stored id.
        long ret = collect313311(cursor, entity.id, 2,
                0, null,
                0, null,
                0, null,
                0, null, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0.0f,
                lngIndex,entity.lng);
        // Stored back so that a later save() on the same object updates its row rather than
        // inserting a new one.
        entity.id = ret;
        return ret;
    }

    static final class Factory implements CursorFactory<RecentPlace> {
        @Override
        public Cursor<RecentPlace> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecentPlaceCursor(tx, cursor, boxStore);
        }
    }
}
