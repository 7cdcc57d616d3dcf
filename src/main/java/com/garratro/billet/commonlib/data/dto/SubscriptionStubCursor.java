/*
 * Writes SubscriptionStub objects into ObjectBox through a native cursor. put spreads the
 * seventeen properties over four collect calls: two carry four strings each, one carries the three
 * ids and three int values, and the last carries the three remaining longs. Only that last call
 * takes the entity's key; it completes the put and returns the stored id, which is written back to
 * entity.id. Property ids are cached from SubscriptionStubEntityInfo in static fields, and the
 * nested factory creates a cursor per transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SubscriptionStubCursor extends Cursor<SubscriptionStub> {
    private static final SubscriptionStubEntityInfo.IdExtractor ID_GETTER = SubscriptionStubEntityInfo.idGetter;

    private static final int __ID_ticketId = SubscriptionStubEntityInfo.ticketIdProperty.id;
    private static final int __ID_fareId = SubscriptionStubEntityInfo.fareIdProperty.id;
    private static final int __ID_tagId = SubscriptionStubEntityInfo.tagIdProperty.id;
    private static final int __ID_name = SubscriptionStubEntityInfo.nameProperty.id;
    private static final int __ID_tagName = SubscriptionStubEntityInfo.tagNameProperty.id;
    private static final int __ID_tagType = SubscriptionStubEntityInfo.tagTypeProperty.id;
    private static final int __ID_startDate = SubscriptionStubEntityInfo.startDateProperty.id;
    private static final int __ID_startDateLong = SubscriptionStubEntityInfo.startDateLongProperty.id;
    private static final int __ID_expiryDate = SubscriptionStubEntityInfo.expiryDateProperty.id;
    private static final int __ID_expiryDateLong = SubscriptionStubEntityInfo.expiryDateLongProperty.id;
    private static final int __ID_createdDate = SubscriptionStubEntityInfo.createdDateProperty.id;
    private static final int __ID_percentDisplay = SubscriptionStubEntityInfo.percentDisplayProperty.id;
    private static final int __ID_percentValue = SubscriptionStubEntityInfo.percentValueProperty.id;
    private static final int __ID_fareUnits = SubscriptionStubEntityInfo.fareUnitsProperty.id;
    private static final int __ID_units = SubscriptionStubEntityInfo.unitsProperty.id;
    private static final int __ID_priceCents = SubscriptionStubEntityInfo.priceCentsProperty.id;
    private static final int __ID_priceCurrency = SubscriptionStubEntityInfo.priceCurrencyProperty.id;

    @Override
    public long getId(SubscriptionStub entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Flags order the calls: 1 opens the put, 0 adds to it and 2 completes it, and the calls
     * before the last pass key 0. A nullable field that is null gets property id 0, which skips
     * its slot, so a stub with tagName null stores no tagName.
     */
    @Override
    public long put(SubscriptionStub entity) {
        String name;
        long oId = 0;
        name = entity.name;
        int __id1 = name != null ? __ID_name : 0;
        String tagName = entity.tagName;
        int __id2 = tagName != null ? __ID_tagName : 0;
        String tagType = entity.tagType;
        int __id3 = tagType != null ? __ID_tagType : 0;
        String startDate = entity.startDate;
        int __id4 = startDate != null ? __ID_startDate : 0;
        collect400000(cursor, oId, 1,
                __id1, name, __id2, tagName, __id3, tagType, __id4, startDate);
        String expiryDate = entity.expiryDate;
        int __id5 = expiryDate != null ? __ID_expiryDate : 0;
        String createdDate = entity.createdDate;
        int __id6 = createdDate != null ? __ID_createdDate : 0;
        String percentDisplay = entity.percentDisplay;
        int __id7 = percentDisplay != null ? __ID_percentDisplay : 0;
        String priceCurrency = entity.priceCurrency;
        int __id8 = priceCurrency != null ? __ID_priceCurrency : 0;
        collect400000(cursor, oId, 0,
                __id5, expiryDate, __id6, createdDate, __id7, percentDisplay, __id8, priceCurrency);
        // percentValue is the only boxed number; when it is null, both its id and value are 0, so
        // the property is left unset instead of being stored as 0.
        Integer percentValue = entity.percentValue;
        int __id10 = percentValue != null ? __ID_percentValue : 0;
        collect313311(cursor, 0, 0, 0, null, 0, null,
                0, null, 0, null,
                __ID_ticketId, entity.ticketId,
                __ID_fareId, entity.fareId,
                __ID_tagId, entity.tagId,
                __id10, __id10 != 0 ? percentValue.intValue() : 0,
                __ID_fareUnits, entity.fareUnits,
                __ID_units, entity.units,
                0, 0, 0, 0);
        // The previous call's three long slots already hold the ids, so startDateLong,
        // expiryDateLong and priceCents travel in this completing call.
        long ret = collect004000(cursor, entity.id, 2, __ID_startDateLong, entity.startDateLong,
                __ID_expiryDateLong, entity.expiryDateLong,
                __ID_priceCents, entity.priceCents,
                0, 0);
        entity.id = ret;
        return ret;
    }

    public SubscriptionStubCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, SubscriptionStubEntityInfo.instance, boxStoreForEntities);
    }

    static final class SubscriptionStubCursorFactory implements CursorFactory<SubscriptionStub> {
        @Override
        public Cursor<SubscriptionStub> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SubscriptionStubCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
