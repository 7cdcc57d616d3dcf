/*
 * Writes BankCard objects into ObjectBox in two native calls, because the card has five string
 * properties and collect313311 carries only three. The first call sends expiry, both PAN forms and
 * the name. The second sends the type and the account id and returns the stored id, which put
 * copies onto the card. Factory creates this cursor for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class BankCard to the database.
 */
public final class BankCardCursor extends Cursor<BankCard> {



    public BankCardCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BankCardEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(BankCard entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(BankCard entity) {
        String expiry = entity.getExpiry();
        int __id6 = expiry != null ? expiryProperty : 0;
        String panClear = entity.getPanClear();
        int __id7 = panClear != null ? panClearProperty : 0;
        String panStarred = entity.getPanStarred();
        int __id8 = panStarred != null ? panStarredProperty : 0;
        String name = entity.getName();
        int __id9 = name != null ? nameProperty : 0;

        // The remaining properties are written in a second, final call.
        Cursor.collect400000(cursor, 0L, 1, __id6, expiry, __id7, panClear, __id8, panStarred, __id9, name);

        String type = entity.getType();
        // As the fifth string property, type goes into the second call's first string slot.
        int __id11 = type != null ? typeProperty : 0;


        // Flag 2 closes the put opened above, and only this call returns the id.
        long id = Cursor.collect313311(cursor, entity.getId(), 2, __id11, type, 0, null, 0, null, 0, null, accountIdProperty, entity.getAccountId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // With the id written back, a later put of the same card updates its row.
        entity.setId(id);
        return id;
    }



    private static final BankCardEntityInfo.IdExtractor idProperty = BankCardEntityInfo.idGetter;
    private static final int accountIdProperty = BankCardEntityInfo.accountIdProperty.id;
    private static final int expiryProperty = BankCardEntityInfo.expiryProperty.id;
    private static final int panClearProperty = BankCardEntityInfo.panClearProperty.id;
    private static final int panStarredProperty = BankCardEntityInfo.panStarredProperty.id;
    private static final int nameProperty = BankCardEntityInfo.nameProperty.id;
    private static final int typeProperty = BankCardEntityInfo.typeProperty.id;

    static final class Factory implements CursorFactory<BankCard> {
        @Override
        public Cursor<BankCard> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BankCardCursor(tx, cursor, boxStore);
        }
    }
}
