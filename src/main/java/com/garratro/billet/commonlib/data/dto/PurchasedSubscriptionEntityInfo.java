/*
 * Describes the PurchasedSubscription entity to ObjectBox with seventeen Property descriptors
 * covering ids, counts, dates, strings and a price. It also holds the cursor factory and IdGetter
 * the store obtains through the EntityInfo methods. Each accessor returns a static field created
 * during class initialization. The fields must keep their present order, because INSTANCE is
 * passed to every Property and allProperties reads every Property.
 */
package com.garratro.billet.commonlib.data.dto;

import java.util.Date;

public final class PurchasedSubscriptionEntityInfo implements io.objectbox.EntityInfo<PurchasedSubscription> {

    public static final Class<PurchasedSubscription> entityClass = PurchasedSubscription.class;

    public static final io.objectbox.internal.CursorFactory<PurchasedSubscription> cursorFactory = new PurchasedSubscriptionCursor.Factory();

    static final _PurchasedSubscriptionIdGetter idGetter = new _PurchasedSubscriptionIdGetter();

    public final static PurchasedSubscriptionEntityInfo INSTANCE = new PurchasedSubscriptionEntityInfo();

    public final static io.objectbox.Property<PurchasedSubscription> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * fareId and tagId are plain long columns, and no RelationInfo in this class refers to them.
     */
    public final static io.objectbox.Property<PurchasedSubscription> fareIdProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, long.class, "fareId");

    public final static io.objectbox.Property<PurchasedSubscription> tagIdProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, long.class, "tagId");

    /**
     * Ordinals run 0 to 16 in declaration order, but the ids do not. For example, units has
     * ordinal 3 and id 8, and activationDate has ordinal 5 and id 16.
     */
    public final static io.objectbox.Property<PurchasedSubscription> unitsProperty = new io.objectbox.Property<>(INSTANCE, 3, 8, int.class, "units");

    /**
     * Four properties use java.util.Date: startDate, activationDate, expiryDate and purchaseDate.
     */
    public final static io.objectbox.Property<PurchasedSubscription> startDateProperty = new io.objectbox.Property<>(INSTANCE, 4, 6, Date.class, "startDate");

    public final static io.objectbox.Property<PurchasedSubscription> activationDateProperty = new io.objectbox.Property<>(INSTANCE, 5, 16, Date.class, "activationDate");

    public final static io.objectbox.Property<PurchasedSubscription> expiryDateProperty = new io.objectbox.Property<>(INSTANCE, 6, 7, Date.class, "expiryDate");

    public final static io.objectbox.Property<PurchasedSubscription> nameLocalProperty = new io.objectbox.Property<>(INSTANCE, 7, 10, String.class, "nameLocal");

    public final static io.objectbox.Property<PurchasedSubscription> tagNameProperty = new io.objectbox.Property<>(INSTANCE, 8, 11, String.class, "tagName");

    public final static io.objectbox.Property<PurchasedSubscription> statusProperty = new io.objectbox.Property<>(INSTANCE, 9, 12, int.class, "status");

    public final static io.objectbox.Property<PurchasedSubscription> purchaseDateProperty = new io.objectbox.Property<>(INSTANCE, 10, 13, Date.class, "purchaseDate");

    /**
     * The two prepaid pairs are declared with Value2 before Value1, and their ids rise 19 to 22 in
     * that same order. So ordinal 11 is prepaidExpiryValue2 with id 19, and ordinal 12 is
     * prepaidExpiryValue1 with id 20.
     */
    public final static io.objectbox.Property<PurchasedSubscription> prepaidExpiryValue2Property = new io.objectbox.Property<>(INSTANCE, 11, 19, String.class, "prepaidExpiryValue2");

    public final static io.objectbox.Property<PurchasedSubscription> prepaidExpiryValue1Property = new io.objectbox.Property<>(INSTANCE, 12, 20, String.class, "prepaidExpiryValue1");

    public final static io.objectbox.Property<PurchasedSubscription> prepaidActivationValue2Property = new io.objectbox.Property<>(INSTANCE, 13, 21, String.class, "prepaidActivationValue2");

    public final static io.objectbox.Property<PurchasedSubscription> prepaidActivationValue1Property = new io.objectbox.Property<>(INSTANCE, 14, 22, String.class, "prepaidActivationValue1");

    /**
     * The price is a whole long count named priceCents, with the currency kept as a separate
     * string column.
     */
    public final static io.objectbox.Property<PurchasedSubscription> priceCentsProperty = new io.objectbox.Property<>(INSTANCE, 15, 23, long.class, "priceCents");

    public final static io.objectbox.Property<PurchasedSubscription> currencyProperty = new io.objectbox.Property<>(INSTANCE, 16, 24, String.class, "currency");

    /**
     * The order must match the ordinals. prepaidExpiryValue2Property sits at slot 11, ahead of
     * prepaidExpiryValue1Property at slot 12, mirroring their declarations.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<PurchasedSubscription> [] allProperties = new io.objectbox.Property[] {
        idProperty,
        fareIdProperty,
        tagIdProperty,
        unitsProperty,
        startDateProperty,
        activationDateProperty,
        expiryDateProperty,
        nameLocalProperty,
        tagNameProperty,
        statusProperty,
        purchaseDateProperty,
        prepaidExpiryValue2Property,
        prepaidExpiryValue1Property,
        prepaidActivationValue2Property,
        prepaidActivationValue1Property,
        priceCentsProperty,
        currencyProperty
    };

    public final static io.objectbox.Property<PurchasedSubscription> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<PurchasedSubscription>[] getAllProperties() { return allProperties; }

    @Override
    public Class<PurchasedSubscription> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "PurchasedSubscription"; }

    @Override
    public io.objectbox.internal.CursorFactory<PurchasedSubscription> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "PurchasedSubscription"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 14; }

    @Override

    public io.objectbox.Property<PurchasedSubscription> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<PurchasedSubscription> getIdGetter() {
        return idGetter;
    }

    /**
     * Reads the id field directly, so a null object throws NullPointerException.
     */
    static final class _PurchasedSubscriptionIdGetter implements io.objectbox.internal.IdGetter<PurchasedSubscription> {
        @Override
        public long getId(PurchasedSubscription object) {
            return object.id;
        }
    }

}
