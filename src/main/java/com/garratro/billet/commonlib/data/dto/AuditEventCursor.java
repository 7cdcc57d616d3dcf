/*
 * Writes AuditEvent objects into ObjectBox. put gathers the three text fields, the thread id and
 * the date into one collect call, then stores the returned id on the event. Factory gives the
 * store a way to build this cursor for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor that writes entities of class AuditEvent to the database.
 */
public final class AuditEventCursor extends Cursor<AuditEvent> {



    public AuditEventCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AuditEventEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(AuditEvent entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(AuditEvent entity) {
        String source = entity.source;
        int __id4 = source != null ? sourceProperty : 0;
        String description = entity.description;
        int __id5 = description != null ? descriptionProperty : 0;
        String text = entity.text;
        int __id6 = text != null ? textProperty : 0;
        Date date = entity.date;
        // A null date gets property id 0 and the value 0, so no timestamp is written instead of a
        // made-up one.
        int __id8 = date != null ? datePropertyOffset : 0;

        // The date is stored as epoch milliseconds in a long slot next to pid. The byte-array,
        // int, float and double slots are unused and passed as 0 or null.
        long id = Cursor.collect313311(cursor, entity.id, 3, __id4, source, __id5, description, __id6, text, 0, null, pidProperty, entity.pid, __id8, __id8 != 0 ? date.getTime() : 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Copying the id back lets a later put of the same event update its row instead of adding
        // another.
        entity.id = id;

        return id;
    }



    private static final AuditEventEntityInfo.IdExtractor idProperty = AuditEventEntityInfo.idGetter;
    private static final int datePropertyOffset = AuditEventEntityInfo.dateProperty.id;
    private static final int sourceProperty = AuditEventEntityInfo.sourceProperty.id;
    private static final int descriptionProperty = AuditEventEntityInfo.descriptionProperty.id;
    private static final int textProperty = AuditEventEntityInfo.textProperty.id;
    private static final int pidProperty = AuditEventEntityInfo.pidProperty.id;

    static final class Factory implements CursorFactory<AuditEvent> {
        @Override
        public Cursor<AuditEvent> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AuditEventCursor(tx, cursor, boxStore);
        }
    }
}
