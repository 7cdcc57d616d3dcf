/*
 * Writes AccountLimit objects into ObjectBox in a single collect call that holds the account id,
 * the notified flag and the limit, then stores the returned id on the object. Factory gives the
 * store new instances of this cursor bound to a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class AccountLimit to the database.
 */
public final class AccountLimitCursor extends Cursor<AccountLimit> {



    public AccountLimitCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AccountLimitEntityInfo.__INSTANCE, boxStore);
    }


    @Override
    public long getId(AccountLimit entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(AccountLimit entity) {

        // No string or byte-array slots are used, so all four are passed with id 0. notified
        // becomes 1 or 0 in a long slot, and limit fills the double slot.
        long id = Cursor.collect313311(cursor, entity.id, 3, 0, null, 0, null, 0, null, 0, null, accountIdProperty, entity.accountId, notifiedProperty, entity.notified ? 1L : 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, limitProperty, entity.limit);
        // Writing the id back means a second put of the same object updates its row instead of
        // adding a new one.
        entity.id = id;
        return id;
    }



    private static final AccountLimitEntityInfo.AccountLimitIdGetter idProperty = AccountLimitEntityInfo.idGetter;
    private static final int accountIdProperty = AccountLimitEntityInfo.accountId.id;
    private static final int limitProperty = AccountLimitEntityInfo.limit.id;
    private static final int notifiedProperty = AccountLimitEntityInfo.notified.id;

    static final class Factory implements CursorFactory<AccountLimit> {
        @Override
        public Cursor<AccountLimit> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AccountLimitCursor(tx, cursor, boxStore);
        }
    }
}
