/*
 * Writes ChatMessage objects into ObjectBox in one collect call. The call carries the text, sender
 * and recipient strings, the sound bytes, the date, the sound size and the inbound flag, then put
 * stores the returned id on the message. Property ids are read once from ChatMessageEntityInfo,
 * and Factory makes this cursor for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor that writes entities of class ChatMessage to the database.
 */
public final class ChatMessageCursor extends Cursor<ChatMessage> {



    public ChatMessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessageEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(ChatMessage entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(ChatMessage entity) {
        String text = entity.text;
        int __id2 = text != null ? textProperty : 0;
        String sender = entity.sender;
        int __id3 = sender != null ? senderProperty : 0;
        String recipient = entity.recipient;
        int __id4 = recipient != null ? recipientProperty : 0;
        byte[] sound = entity.sound;
        int __id5 = sound != null ? soundProperty : 0;
        Date date = entity.date;
        // A null date gets property id 0 and the value 0, so its slot is skipped.
        int __id7 = date != null ? dateProperty : 0;

        // All three string slots and the byte-array slot are used. The date as epoch milliseconds,
        // the size, and the inbound flag as 1 or 0 fill the long slots.
        long id = Cursor.collect313311(cursor, entity.id, 3, __id2, text, __id3, sender, __id4, recipient, __id5, sound, __id7, __id7 != 0 ? date.getTime() : 0L, sizeProperty, entity.size, inboundProperty, entity.inbound ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.id = id;
        return id;
    }



    private static final ChatMessageEntityInfo.ChatMessageIdGetter idProperty = ChatMessageEntityInfo.__ID_GETTER;
    private static final int dateProperty = ChatMessageEntityInfo.date.id;
    private static final int textProperty = ChatMessageEntityInfo.text.id;
    /**
     * The entity's size field is stored under the soundSize property and its sound field under
     * soundData, so renaming either side must keep this pairing.
     */
    private static final int sizeProperty = ChatMessageEntityInfo.soundSize.id;
    private static final int soundProperty = ChatMessageEntityInfo.soundData.id;
    private static final int inboundProperty = ChatMessageEntityInfo.inbound.id;
    private static final int senderProperty = ChatMessageEntityInfo.sender.id;
    private static final int recipientProperty = ChatMessageEntityInfo.recipient.id;

    static final class Factory implements CursorFactory<ChatMessage> {
        @Override
        public Cursor<ChatMessage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ChatMessageCursor(tx, cursor, boxStore);
        }
    }
}
