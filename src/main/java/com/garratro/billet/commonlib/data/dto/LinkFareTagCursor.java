/*
 * Writes a LinkFareTag, a pair of fare and tag ids, into its ObjectBox box in one native call.
 * nameProperty holds the fareId property id and codeProperty holds the tagId one. put sends both
 * as long values and writes the returned id back through setId.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link LinkFareTag}.
 */
public final class LinkFareTagCursor extends Cursor<LinkFareTag> {
    static final class LinkFareTagCursorFactory implements CursorFactory<LinkFareTag> {
        @Override
        public Cursor<LinkFareTag> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LinkFareTagCursor(tx, cursor, boxStore);
        }
    }

    private static final LinkFareTagEntityInfo.LinkFareTagIdGetter idGetter = LinkFareTagEntityInfo.idGetter;

    private final static int nameProperty = LinkFareTagEntityInfo.fareIdProperty.id;
    private final static int codeProperty = LinkFareTagEntityInfo.tagIdProperty.id;

    public LinkFareTagCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LinkFareTagEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(LinkFareTag entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(LinkFareTag entity) {
        long fareId = entity.getFareId();
        long tagId = entity.getTagId();

        // Flag 3 makes this one call both the first and the completing batch. Both ids are
        // primitives, so they are always written, and the last two long slots stay empty. An
        // entity id of 0 gets a new id from the store.
        long __id = collect004000(this.cursor, entity.getId(),
                3, nameProperty, fareId, codeProperty, tagId, 0, 0, 0,
                0);
        entity.setId(__id);
        return __id;
    }
}
