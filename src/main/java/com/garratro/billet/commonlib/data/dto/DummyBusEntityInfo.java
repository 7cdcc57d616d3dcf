/*
 * Describes the DummyBus entity to ObjectBox and wires its three relations. Two are to-one links,
 * to DummyMerchant and DummyRoute, each kept in a long id column of the bus. The third is a
 * to-many link to DummyClippie, which is stored on the clippie side. The EntityInfo methods only
 * return static fields set up here. The relation fields come last, so INSTANCE and the id
 * properties they pass are already assigned during class initialization. Reading a relation field
 * also initializes the target classes through their INSTANCE fields.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.relation.ToOne;

import java.util.List;

public final class DummyBusEntityInfo implements io.objectbox.EntityInfo<DummyBus> {

    public static final Class<DummyBus> entityClass = DummyBus.class;

    public static final io.objectbox.internal.CursorFactory<DummyBus> cursorFactory = new DummyBusCursor.DummyBusCursorFactory();

    static final _DummyBusIdGetter idGetter = new _DummyBusIdGetter();

    public final static DummyBusEntityInfo INSTANCE = new DummyBusEntityInfo();

    public final static io.objectbox.Property<DummyBus> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<DummyBus> numberProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "number");

    /**
     * merchantIdProperty and routeIdProperty hold the target ids used by merchantRelation and
     * routeRelation below. Unlike idProperty, they end with a lone true flag and no name argument.
     */
    public final static io.objectbox.Property<DummyBus> merchantIdProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, long.class, "merchantId", true);

    public final static io.objectbox.Property<DummyBus> routeIdProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, long.class, "routeId", true);

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<DummyBus> [] allProperties = new io.objectbox.Property[] {
        idProperty,
        numberProperty,
        merchantIdProperty,
        routeIdProperty
    };

    public final static io.objectbox.Property<DummyBus> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<DummyBus>[] getAllProperties() { return allProperties; }

    @Override
    public Class<DummyBus> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "DummyBus"; }

    @Override
    public io.objectbox.internal.CursorFactory<DummyBus> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "DummyBus"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 24; }

    @Override

    public io.objectbox.Property<DummyBus> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<DummyBus> getIdGetter() {
        return idGetter;
    }

    /**
     * Reads the id field directly, so a null object throws NullPointerException.
     */
    static final class _DummyBusIdGetter implements io.objectbox.internal.IdGetter<DummyBus> {
        @Override
        public long getId(DummyBus object) {
            return object.id;
        }
    }

    /**
     * Binds the merchantId column to the bus's merchant ToOne, with DummyMerchant as the target
     * entity.
     */
    public static final io.objectbox.relation.RelationInfo<DummyBus, DummyMerchant> merchantRelation =
            new io.objectbox.relation.RelationInfo<DummyBus, DummyMerchant>(
                    INSTANCE,
                    DummyMerchantEntityInfo.INSTANCE,
                    merchantIdProperty,
                    new io.objectbox.internal.ToOneGetter<DummyBus, DummyMerchant>() {
                        @Override
                        public ToOne<DummyMerchant> getToOne(DummyBus entity) {
                            return entity.merchant;
                        }
                    });

    /**
     * Follows the same pattern as merchantRelation, using routeIdProperty and the route ToOne to
     * target DummyRoute.
     */
    public static final io.objectbox.relation.RelationInfo<DummyBus, DummyRoute> routeRelation =
            new io.objectbox.relation.RelationInfo<DummyBus, DummyRoute>(
                    INSTANCE,
                    DummyRouteEntityInfo.INSTANCE,
                    routeIdProperty,
                    new io.objectbox.internal.ToOneGetter<DummyBus, DummyRoute>() {
                        @Override
                        public ToOne<DummyRoute> getToOne(DummyBus entity) {
                            return entity.route;
                        }
                    });

    /**
     * No column of DummyBus backs this list. The link is DummyClippieEntityInfo.busId on
     * the clippie side, paired with each clippie's bus ToOne. Reading that field here initializes
     * DummyClippieEntityInfo.
     */
    public static final io.objectbox.relation.RelationInfo<DummyBus, DummyClippie> clippiesRelation =
            new io.objectbox.relation.RelationInfo<DummyBus, DummyClippie>(
                    INSTANCE,
                    DummyClippieEntityInfo.INSTANCE,
                    new io.objectbox.internal.ToManyGetter<DummyBus, DummyClippie>() {
                        @Override
                        public List<DummyClippie> getToMany(DummyBus entity) {
                            return entity.clippies;
                        }
                    },
                    DummyClippieEntityInfo.busId, new io.objectbox.internal.ToOneGetter<DummyClippie, DummyBus>() {
                        @Override
                        public ToOne<DummyBus> getToOne(DummyClippie entity) {
                            return entity.bus;
                        }
                    });
}
