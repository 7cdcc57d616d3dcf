/*
 * Persists TicketsItemFavorite objects into ObjectBox through two chained native collect calls and
 * returns the stored id, while Factory builds one cursor per transaction and handle. The first
 * call sends four strings with PUT_FLAG_FIRST; the second sends the remaining two strings plus
 * useCount with PUT_FLAG_COMPLETE and the entity id. Each null string is paired with property id 0
 * so its slot is left unset.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TicketsItemFavoriteCursor extends Cursor<TicketsItemFavorite> {
    /**
     * getId reads the id through this getter.
     */
    private final static TicketsItemFavoriteEntityInfo._TicketsItemFavoriteIdGetter factory = TicketsItemFavoriteEntityInfo.idGetter;
    private final static int stringId1 = TicketsItemFavoriteEntityInfo.departureNameProperty.id;
    private final static int stringId2 = TicketsItemFavoriteEntityInfo.destinationNameProperty.id;
    private final static int stringId3 = TicketsItemFavoriteEntityInfo.coachClassProperty.id;
    private final static int stringId4 = TicketsItemFavoriteEntityInfo.trainTypeProperty.id;
    private final static int stringId5 = TicketsItemFavoriteEntityInfo.profileProperty.id;
    private final static int stringId6 = TicketsItemFavoriteEntityInfo.seatClassProperty.id;
    private final static int useCountId = TicketsItemFavoriteEntityInfo.useCountProperty.id;

    
    /**
     * Binds the cursor to a transaction and native handle with the favourite metadata from
     * TicketsItemFavoriteEntityInfo.INSTANCE.
     */
    public TicketsItemFavoriteCursor(Transaction tx, long rawTx, BoxStore boxStore) {
        super(tx, rawTx, TicketsItemFavoriteEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(TicketsItemFavorite entity) {
        return factory.getId(entity);
    }

    
    @Override
    public long put(TicketsItemFavorite entity) {
        String departureName = entity.getDepartureName();
        int id1 = departureName != null ? stringId1 : 0;
        String destinationName = entity.getDestinationName();
        int id2 = destinationName != null ? stringId2 : 0;
        String coachClass = entity.getCoachClass();
        int id3 = coachClass != null ? stringId3 : 0;
        String trainType = entity.getTrainType();
        int id4 = trainType != null ? stringId4 : 0;

        // Opens the write with the first four strings; the key is 0 because the id is given only
        // in the final call.
        collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST, id1, departureName, id2, destinationName, id3, coachClass, id4, trainType);

        String profile = entity.getProfile();
        int id5 = profile != null ? stringId5 : 0;
        String seatClass = entity.getSeatClass();
        int id6 = seatClass != null ? stringId6 : 0;

        // useCount goes in the first long slot, with the int widened, and every other date, int,
        // float and double slot is empty. A 0 id creates a new record, while a non-zero id
        // replaces that record.
        long o_id = collect313311(cursor, entity.getId(), Cursor.PUT_FLAG_COMPLETE, id5, profile, id6, seatClass, 0, null, 0, null, useCountId, entity.getUseCount(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        // Writes the assigned id back so the same object updates on its next put.
        entity.setId(o_id);
        return o_id;
    }

    static final class Factory implements CursorFactory<TicketsItemFavorite> {
        @Override
        public Cursor<TicketsItemFavorite> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new TicketsItemFavoriteCursor(transaction, cursorHandle, boxStore);
        }
    }
}
