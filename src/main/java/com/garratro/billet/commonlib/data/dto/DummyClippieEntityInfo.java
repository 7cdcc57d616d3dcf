/*
 * Describes the DummyClippie entity to ObjectBox. It sets up one shared INSTANCE, a Property per
 * stored field, an id getter, a cursor factory and a to-one link to DummyBus, and the EntityInfo
 * methods at the bottom only return those static fields. Static fields initialize top to bottom,
 * so each field that reads another must stay below it: INSTANCE before the properties, the
 * properties before __ALL_PROPERTIES, and busId before bus.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "DummyClippie".
 */
public final class DummyClippieEntityInfo implements io.objectbox.EntityInfo<DummyClippie> {

    public static final Class<DummyClippie> entityClass = DummyClippie.class;

    /**
     * Must stay above the Property fields, which pass INSTANCE in during class initialization;
     * declared later, they would receive null.
     */
    public final static DummyClippieEntityInfo INSTANCE = new DummyClippieEntityInfo();

    /**
     * After INSTANCE come the position in __ALL_PROPERTIES (0) and the property id (1); the true
     * flag marks this as the key property that pkProperty and getIdProperty return.
     */
    public static final io.objectbox.Property<DummyClippie> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<DummyClippie> name = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "name");

    public static final io.objectbox.Property<DummyClippie> busId = new io.objectbox.Property<>(INSTANCE, 2, 3, long.class, "busId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<DummyClippie>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, name, busId};

    public static final io.objectbox.Property<DummyClippie> pkProperty = id;

    static final class DummyClippieIdGetter implements io.objectbox.internal.IdGetter<DummyClippie> {
        @Override
        public long getId(DummyClippie entity) {
            return entity.id;
        }
    }

    static final DummyClippieIdGetter __ID_GETTER = new DummyClippieIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<DummyClippie> __CURSOR_FACTORY = new DummyClippieCursor.DummyClippieCursorFactory();

    /**
     * Ties busId, which holds the linked bus's id, to the entity's bus ToOne, which the getter
     * hands to the library so it can load or set the target.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyClippie, DummyBus> bus = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyBusEntityInfo.INSTANCE, busId, new io.objectbox.internal.ToOneGetter<DummyClippie, DummyBus>() {
        @Override
        public io.objectbox.relation.ToOne<DummyBus> getToOne(DummyClippie entity) {
            return entity.bus;
        }
    });

    /**
     * Returns the same entity name as getEntityName(); keep the two in step.
     */
    @Override
    public String getDbName() {
        return "DummyClippie";
    }

    @Override
    public String getEntityName() {
        return "DummyClippie";
    }

    @Override
    public Class<DummyClippie> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Must match this entity's id in the ObjectBox model; each entity here has its own number.
        return 25;
    }

    @Override
    public io.objectbox.internal.CursorFactory<DummyClippie> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<DummyClippie> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<DummyClippie> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<DummyClippie>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
