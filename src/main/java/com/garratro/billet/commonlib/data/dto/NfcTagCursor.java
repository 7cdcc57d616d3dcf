/*
 * Writes NfcTag objects into the ObjectBox store through a native cursor, splitting each object's
 * fields over two collect calls that together form one put. The static index fields hold property
 * ids read once from NfcTagEntityInfo, and put passes each id alongside its value. Factory lets
 * the store build this cursor for a given transaction and native cursor handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link NfcTag}.
 */
@SuppressWarnings("unused")
public final class NfcTagCursor extends Cursor<NfcTag> {
    private static final NfcTagEntityInfo.NfcTagIdGetter idGetter = NfcTagEntityInfo.__ID_GETTER;
    /**
     * Property ids are resolved once, when the class loads. An index of 0 in a collect call marks
     * an unused slot, which is how put skips null values.
     */
    private final static int uidIndex = NfcTagEntityInfo.uid.id;
    private final static int nameIndex = NfcTagEntityInfo.name.id;
    private final static int accountIdIndex = NfcTagEntityInfo.accountId.id;
    private final static int typeIndex = NfcTagEntityInfo.type.id;
    private final static int aliasIndex = NfcTagEntityInfo.alias.id;
    private final static int codeIndex = NfcTagEntityInfo.code.id;
    private final static int systemBlockedIndex = NfcTagEntityInfo.systemBlocked.id;
    private final static int userBlockedIndex = NfcTagEntityInfo.userBlocked.id;
    private final static int activeIndex = NfcTagEntityInfo.active.id;
    private final static int dataIndex = NfcTagEntityInfo.data.id;
    private final static int keyHashIndex = NfcTagEntityInfo.keyHash.id;
    private final static int parentTagIdIndex = NfcTagEntityInfo.parentTagId.id;

    public NfcTagCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NfcTagEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(NfcTag entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(NfcTag entity) {
        String uid = entity.getUid();
        // A null string gets index 0 instead of its property id, so the store writes nothing for
        // that property rather than receiving a null.
        int uidIndex2 = uid != null ? NfcTagCursor.uidIndex : 0;
        String name = entity.getName();
        int nameIndex2 = name != null ? NfcTagCursor.nameIndex : 0;
        String type = entity.getType();
        int typeIndex2 = type != null ? NfcTagCursor.typeIndex : 0;
        String alias = entity.getAlias();
        int aliasIndex2 = alias != null ? NfcTagCursor.aliasIndex : 0;
        // Flag 1 opens the put, and the id argument 0 is only a placeholder. This call carries
        // four strings (uid, name, type and alias) because the second call has room for only
        // three.
        collect400000(cursor, 0, 1,
                uidIndex2, uid,
                nameIndex2, name,
                typeIndex2, type,
                aliasIndex2, alias);
        String code = entity.getCode();
        int codeIndex2 = code != null ? NfcTagCursor.codeIndex : 0;
        String data = entity.getData();
        int dataIndex2 = data != null ? NfcTagCursor.dataIndex : 0;
        String keyHash = entity.getKeyHash();
        int keyHashIndex2 = keyHash != null ? NfcTagCursor.keyHashIndex : 0;
        // Flag 2 completes the put with the entity's id, where 0 asks for a new one, and returns
        // the stored id. The slots hold three strings, an unused byte-array slot, then accountId,
        // parentTagId and systemBlocked as longs and userBlocked and active as ints. Booleans are
        // written as 1 or 0, and the float and double slots are unused.
        long id = collect313311(cursor, entity.getId(), 2,
                codeIndex2, code, dataIndex2, data,
                keyHashIndex2, keyHash, 0, null,
                accountIdIndex, entity.getAccountId(), parentTagIdIndex, entity.parentTagId,
                systemBlockedIndex, entity.isSystemBlocked() ? 1 : 0,
                userBlockedIndex, entity.isUserBlocked() ? 1 : 0,
                activeIndex, entity.active ? 1 : 0,
                0, 0, 0, 0.0F,
                0, 0.0);
        // Writing the id back lets a later put of the same object update its row instead of
        // inserting another.
        entity.setId(id);
        return id;
    }

    static final class Factory implements CursorFactory<NfcTag> {
        @Override
        public Cursor<NfcTag> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NfcTagCursor(tx, cursor, boxStore);
        }
    }
}
