/*
 * Writes TicketsBusFavorite objects into ObjectBox with one collect313311 call flagged 3, which
 * opens and completes the put at once. The three names go in string slots, useCount is widened
 * into the first long slot, and the returned key is set back on the entity through setId. The
 * nested factory creates a cursor per transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TicketsBusFavoriteCursor extends Cursor<TicketsBusFavorite> {
    private static final TicketsBusFavoriteEntityInfo.TicketsBusFavoriteIdGetter ID_GETTER = TicketsBusFavoriteEntityInfo.__ID_GETTER;

    private final static int __ID_departureName = TicketsBusFavoriteEntityInfo.departureName.id;
    private final static int __ID_destinationName = TicketsBusFavoriteEntityInfo.destinationName.id;
    private final static int __ID_coachClass = TicketsBusFavoriteEntityInfo.coachClass.id;
    private final static int __ID_useCount = TicketsBusFavoriteEntityInfo.useCount.id;


    @Override
    public long getId(TicketsBusFavorite entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Although the entity's fields start as empty strings, each name is still checked, and a null
     * one passes property id 0 and is skipped. An id of 0 stores a new object.
     */
    @Override
    public long put(TicketsBusFavorite entity) {
        String departureName = entity.getDepartureName();
        int __id1 = departureName != null ? __ID_departureName : 0;
        String destinationName = entity.getDestinationName();
        int __id2 = destinationName != null ? __ID_destinationName : 0;

        String coachClass = entity.getCoachClass();
        int __id3 = coachClass != null ? __ID_coachClass : 0;

        long ret = collect313311(cursor, entity.getId(), 3, __id1, departureName, __id2, destinationName,
                __id3, coachClass, 0, null, __ID_useCount, entity.getUseCount(), 0, 0L, 0, 0L, 0, 0, 0, 0,
                0, 0, 0, 0.0f, 0, 0.0);

        entity.setId(ret);
        return ret;
    }

    public TicketsBusFavoriteCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TicketsBusFavoriteEntityInfo.instance, boxStoreForEntities);
    }

    static final class TicketsBusFavoriteCursorFactory implements CursorFactory<TicketsBusFavorite> {
        @Override
        public Cursor<TicketsBusFavorite> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TicketsBusFavoriteCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
