/*
 * Describes the DummyTransaction entity to ObjectBox: a date, a cash flag, an amount with a
 * currency, and four to-one links to DummyClippie, DummyBus, DummyMerchant and DummyRoute. Each
 * link pairs a long property that holds the target's id with a ToOne on the entity, and the
 * library uses both through the matching RelationInfo. Static fields initialize in order, so
 * INSTANCE comes first, each id property comes before the relation that reads it, and
 * __ALL_PROPERTIES comes after the properties it lists. The EntityInfo methods only return these
 * prebuilt fields.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "DummyTransaction".
 */
public final class DummyTransactionEntityInfo implements io.objectbox.EntityInfo<DummyTransaction> {

    public static final Class<DummyTransaction> entityClass = DummyTransaction.class;

    public final static DummyTransactionEntityInfo INSTANCE = new DummyTransactionEntityInfo();

    /**
     * Position 0 and property id 1; the true flag marks the key returned by pkProperty and
     * getIdProperty.
     */
    public static final io.objectbox.Property<DummyTransaction> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as a date value; a null date on the entity stays absent rather than becoming zero.
     */
    public static final io.objectbox.Property<DummyTransaction> date = new io.objectbox.Property<>(INSTANCE, 1, 2, java.util.Date.class, "date");

    public static final io.objectbox.Property<DummyTransaction> cash = new io.objectbox.Property<>(INSTANCE, 2, 3, boolean.class, "cash");

    public static final io.objectbox.Property<DummyTransaction> amount = new io.objectbox.Property<>(INSTANCE, 3, 4, double.class, "amount");

    public static final io.objectbox.Property<DummyTransaction> currency = new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "currency");

    /**
     * Holds the id of the linked DummyClippie; clippieId, busId, merchantId and routeId each feed
     * the relation of the same stem further down.
     */
    public static final io.objectbox.Property<DummyTransaction> clippieId = new io.objectbox.Property<>(INSTANCE, 5, 6, long.class, "clippieId", true);

    public static final io.objectbox.Property<DummyTransaction> busId = new io.objectbox.Property<>(INSTANCE, 6, 7, long.class, "busId", true);

    public static final io.objectbox.Property<DummyTransaction> merchantId = new io.objectbox.Property<>(INSTANCE, 7, 8, long.class, "merchantId", true);

    public static final io.objectbox.Property<DummyTransaction> routeId = new io.objectbox.Property<>(INSTANCE, 8, 9, long.class, "routeId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<DummyTransaction>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, date, cash, amount, currency, clippieId, busId, merchantId, routeId};

    public static final io.objectbox.Property<DummyTransaction> pkProperty = id;

    static final class DummyTransactionIdGetter implements io.objectbox.internal.IdGetter<DummyTransaction> {
        @Override
        public long getId(DummyTransaction entity) {
            return entity.id;
        }
    }

    static final DummyTransactionIdGetter __ID_GETTER = new DummyTransactionIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<DummyTransaction> __CURSOR_FACTORY = new DummyTransactionCursor.DummyTransactionCursorFactory();

    /**
     * Uses clippieId as the target id and entity.clippie as the ToOne, so setting the link on the
     * entity updates the stored id when the transaction is put.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyTransaction, DummyClippie> clippie = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyClippieEntityInfo.INSTANCE, clippieId, new io.objectbox.internal.ToOneGetter<DummyTransaction, DummyClippie>() {
        @Override
        public io.objectbox.relation.ToOne<DummyClippie> getToOne(DummyTransaction entity) {
            return entity.clippie;
        }
    });

    /**
     * Same pattern for the bus link, keyed by busId.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyTransaction, DummyBus> bus = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyBusEntityInfo.INSTANCE, busId, new io.objectbox.internal.ToOneGetter<DummyTransaction, DummyBus>() {
        @Override
        public io.objectbox.relation.ToOne<DummyBus> getToOne(DummyTransaction entity) {
            return entity.bus;
        }
    });

    /**
     * Same pattern for the merchant link, keyed by merchantId.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyTransaction, DummyMerchant> merchant = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyMerchantEntityInfo.INSTANCE, merchantId, new io.objectbox.internal.ToOneGetter<DummyTransaction, DummyMerchant>() {
        @Override
        public io.objectbox.relation.ToOne<DummyMerchant> getToOne(DummyTransaction entity) {
            return entity.merchant;
        }
    });

    /**
     * Same pattern for the route link, keyed by routeId.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyTransaction, DummyRoute> route = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyRouteEntityInfo.INSTANCE, routeId, new io.objectbox.internal.ToOneGetter<DummyTransaction, DummyRoute>() {
        @Override
        public io.objectbox.relation.ToOne<DummyRoute> getToOne(DummyTransaction entity) {
            return entity.route;
        }
    });

    /**
     * same string as getEntityName(); keep them equal.
     */
    @Override
    public String getDbName() {
        return "DummyTransaction";
    }

    @Override
    public String getEntityName() {
        return "DummyTransaction";
    }

    @Override
    public Class<DummyTransaction> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id 45; the numbers here are not consecutive, so read the value rather than
        // deriving it.
        return 45;
    }

    @Override
    public io.objectbox.internal.CursorFactory<DummyTransaction> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<DummyTransaction> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<DummyTransaction> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<DummyTransaction>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
