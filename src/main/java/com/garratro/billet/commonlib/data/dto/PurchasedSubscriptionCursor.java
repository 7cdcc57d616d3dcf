/*
 * Writes PurchasedSubscription entities to ObjectBox through a native cursor, spreading one put
 * over three collect calls because the fields do not fit the slots of a single call. The cached
 * property ids are passed with each value, and null fields become index 0 so they are skipped.
 * Only the last call supplies the entity id and returns the stored one. Factory builds this cursor
 * for a transaction and native handle.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor class for {@link PurchasedSubscription}.
 */
@SuppressWarnings("unused")
public final class PurchasedSubscriptionCursor extends Cursor<PurchasedSubscription> {
    private static final PurchasedSubscriptionEntityInfo._PurchasedSubscriptionIdGetter idGetter = PurchasedSubscriptionEntityInfo.idGetter;
    /**
     * Property ids are looked up once from the entity info; each put pairs them with the matching
     * field values.
     */
    private final static int fareIdIndex = PurchasedSubscriptionEntityInfo.fareIdProperty.id;
    private final static int tagIdIndex = PurchasedSubscriptionEntityInfo.tagIdProperty.id;
    private final static int unitsIndex = PurchasedSubscriptionEntityInfo.unitsProperty.id;
    private final static int startDateIndex = PurchasedSubscriptionEntityInfo.startDateProperty.id;
    private final static int activationDateIndex = PurchasedSubscriptionEntityInfo.activationDateProperty.id;
    private final static int expiryDateIndex = PurchasedSubscriptionEntityInfo.expiryDateProperty.id;
    private final static int nameLocalIndex = PurchasedSubscriptionEntityInfo.nameLocalProperty.id;
    private final static int tagNameIndex = PurchasedSubscriptionEntityInfo.tagNameProperty.id;
    private final static int statusIndex = PurchasedSubscriptionEntityInfo.statusProperty.id;
    private final static int purchaseDateIndex = PurchasedSubscriptionEntityInfo.purchaseDateProperty.id;
    private final static int prepaidExpiryValue2Index = PurchasedSubscriptionEntityInfo.prepaidExpiryValue2Property.id;
    private final static int prepaidExpiryValue1Index = PurchasedSubscriptionEntityInfo.prepaidExpiryValue1Property.id;
    private final static int prepaidActivationValue2Index = PurchasedSubscriptionEntityInfo.prepaidActivationValue2Property.id;
    private final static int prepaidActivationValue1Index = PurchasedSubscriptionEntityInfo.prepaidActivationValue1Property.id;
    private final static int priceCentsIndex = PurchasedSubscriptionEntityInfo.priceCentsProperty.id;
    private final static int currencyIndex = PurchasedSubscriptionEntityInfo.currencyProperty.id;

    public PurchasedSubscriptionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PurchasedSubscriptionEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(PurchasedSubscription entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(PurchasedSubscription entity) {
        String nameLocal = entity.nameLocal;
        // Null strings get index 0, so the store skips them instead of writing a null.
        int nameLocalIndex2 = nameLocal != null ? nameLocalIndex : 0;
        String tagName = entity.tagName;
        int tagNameIndex2 = tagName != null ? tagNameIndex : 0;
        String prepaidExpiryValue2 = entity.prepaidExpiryValue2;
        int prepaidExpiryValue2Index2 = prepaidExpiryValue2 != null ? prepaidExpiryValue2Index : 0;
        String prepaidExpiryValue1 = entity.prepaidExpiryValue1;
        int prepaidExpiryValue1Index2 = prepaidExpiryValue1 != null ? prepaidExpiryValue1Index : 0;
        // Flag 1 opens the put, and the id here is a placeholder. This call carries four strings:
        // nameLocal, tagName and both expiry values.
        collect400000(cursor, 0, 1,
                nameLocalIndex2, nameLocal,
                tagNameIndex2, tagName,
                prepaidExpiryValue2Index2, prepaidExpiryValue2,
                prepaidExpiryValue1Index2, prepaidExpiryValue1);

        String prepaidActivationValue2 = entity.prepaidActivationValue2;
        int prepaidActivationValue2Index2 = prepaidActivationValue2 != null ? prepaidActivationValue2Index : 0;
        String prepaidActivationValue1 = entity.prepaidActivationValue1;
        int prepaidActivationValue1Index2 = prepaidActivationValue1 != null ? prepaidActivationValue1Index : 0;
        String currency = entity.currency;
        int currencyIndex2 = currency != null ? currencyIndex : 0;
        // Flag 0 continues the open put without finishing it. It holds the remaining three strings
        // and an unused byte-array slot, then fareId, tagId and priceCents as longs, units and
        // status as ints, and unused int, float and double slots.
        collect313311(cursor, 0, 0,
                prepaidActivationValue2Index2, prepaidActivationValue2,
                prepaidActivationValue1Index2, prepaidActivationValue1,
                currencyIndex2, currency,
                0,null,
                fareIdIndex, entity.fareId,
                tagIdIndex, entity.tagId,
                priceCentsIndex, entity.priceCents,
                unitsIndex, entity.units,
                statusIndex, entity.status,
                0,  0,
                0, 0.0F,
                0, 0.0);
        Date startDate = entity.startDate;
        // Null dates get index 0. The ternaries below then pass 0 instead of calling getTime,
        // which would throw on null.
        int startDateIndex2 = startDate != null ? startDateIndex : 0;
        Date activationDate = entity.activationDate;
        int activationDateIndex2 = activationDate != null ? activationDateIndex : 0;
        Date expiryDate = entity.expiryDate;
        int expiryDateIndex2 = expiryDate != null ? expiryDateIndex : 0;
        Date purchaseDate = entity.purchaseDate;
        int purchaseDateIndex2 = purchaseDate != null ? purchaseDateIndex : 0;
        // Flag 2 completes the put with entity.id, where 0 asks for a new id, and the four long
        // slots carry the dates as epoch millis. The returned id is stored on the entity, so later
        // puts update the same row.
        entity.id = collect004000(cursor, entity.id, 2,
                startDateIndex2, startDateIndex2 != 0 ? startDate.getTime() : 0,
                activationDateIndex2, activationDateIndex2 != 0 ? activationDate.getTime() : 0,
                expiryDateIndex2, expiryDateIndex2 != 0 ? expiryDate.getTime() : 0,
                purchaseDateIndex2, purchaseDateIndex2 != 0 ? purchaseDate.getTime() : 0);
        return entity.id;
    }

    static final class Factory implements CursorFactory<PurchasedSubscription> {
        @Override
        public Cursor<PurchasedSubscription> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PurchasedSubscriptionCursor(tx, cursor, boxStore);
        }
    }
}
