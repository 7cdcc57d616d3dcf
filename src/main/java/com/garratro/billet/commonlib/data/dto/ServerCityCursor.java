/*
 * Writes ServerCity entities into the ObjectBox store, with a nested factory that builds a cursor
 * for a given transaction and cursor handle. A city has only an id and one string, so put needs a
 * single native collect call, and it writes the id the store returns back onto the entity.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ServerCityCursor extends Cursor<ServerCity> {
    static final ServerCityEntityInfo.ServerCityIdGetter FACTORY = ServerCityEntityInfo.idGetter;

    static final class ServerCityCursorFactory implements CursorFactory<ServerCity> {
        @Override
        public Cursor<ServerCity> createCursor(Transaction tx, long cursorHandle, io.objectbox.BoxStore boxStoreForEntities) {
            return new ServerCityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final int nameEnOffset = ServerCityEntityInfo.nameEnProperty.id;

    public ServerCityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ServerCityEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(ServerCity stringKey) {
        return FACTORY.getId(stringKey);
    }

    @Override
    public long put(ServerCity entity) {
        String nameEn = entity.nameEn;
        // A null nameEn gives offset 0, so the name slot is left out of the write instead of
        // storing null.
        int __id3 = nameEn != null ? nameEnOffset : 0;
        long tempId = entity.id;
        // Flag 3 combines the 1 and 2 used by the two-call puts, so this one call both starts and
        // finishes the put; every long, int, float and double slot is unused.
        long value = collect313311(
                this.cursor,
                tempId,
                3,
                __id3,
                nameEn,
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
                0,
                0);
        entity.id = value;

        return value;
    }
}
