/*
 * Writes Account objects into ObjectBox. put packs the name, currency, three boolean flags and the
 * balance into one native collect call, then copies the id the store returns back onto the object.
 * The static property ids come from AccountEntityInfo, and Factory lets the store create this
 * cursor inside a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class Account to the database.
 */
public final class AccountCursor extends Cursor<Account> {



    public AccountCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AccountEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(Account entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(Account entity) {
        String name = entity.getName();
        // A property id of 0 tells the collect call to skip that slot, which is how a null name or
        // currency is left unwritten.
        int __id5 = name != null ? nameProperty : 0;
        String currency = entity.getCurrency();
        int __id9 = currency != null ? currencyProperty : 0;
        // Flag 3 makes this one call both the first and the final one for the object. The booleans
        // go into long slots as 1 or 0, and the balance goes into the double slot.
        long id = Cursor.collect313311(cursor, entity.getId(), 3, __id5, name, __id9, currency, 0, null, 0, null, validProperty, entity.isValid() ? 1L : 0L, currentProperty, entity.isCurrent() ? 1L : 0L, autoTopupProperty, entity.autoTopup ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, balanceProperty, entity.getBalance());
        // The store assigns a new id when the entity's id is 0. Writing it back means a later put
        // of the same object updates its row.
        entity.setId(id);
        return id;
    }



    private static final AccountEntityInfo.IdExtractor idProperty = AccountEntityInfo.idGetter;
    private static final int nameProperty = AccountEntityInfo.nameProperty.id;
    private static final int validProperty = AccountEntityInfo.validProperty.id;
    private static final int currentProperty = AccountEntityInfo.currentProperty.id;
    private static final int balanceProperty = AccountEntityInfo.balanceProperty.id;
    private static final int currencyProperty = AccountEntityInfo.currencyProperty.id;
    private static final int autoTopupProperty = AccountEntityInfo.autoTopupProperty.id;

    static final class Factory implements CursorFactory<Account> {
        @Override
        public Cursor<Account> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AccountCursor(tx, cursor, boxStore);
        }
    }
}
