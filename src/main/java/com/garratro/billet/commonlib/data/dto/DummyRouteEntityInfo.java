/*
 * Describes the DummyRoute entity to ObjectBox: an id, a name, and a to-many list of DummyBus. The
 * relation has no id property of its own on either side, so it is keyed by a relation id and
 * reached through the entity's buses list. INSTANCE and the properties are static fields that
 * initialize in order, so anything that passes INSTANCE or a property in must stay below it; the
 * EntityInfo methods only return these fields.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "DummyRoute".
 */
public final class DummyRouteEntityInfo implements io.objectbox.EntityInfo<DummyRoute> {

    public static final Class<DummyRoute> entityClass = DummyRoute.class;

    public final static DummyRouteEntityInfo INSTANCE = new DummyRouteEntityInfo();

    public static final io.objectbox.Property<DummyRoute> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Position 1 in __ALL_PROPERTIES, property id 2; both numbers have to stay with this property.
     */
    public static final io.objectbox.Property<DummyRoute> name = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "name");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<DummyRoute>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, name};

    public static final io.objectbox.Property<DummyRoute> pkProperty = id;

    static final class DummyRouteIdGetter implements io.objectbox.internal.IdGetter<DummyRoute> {
        @Override
        public long getId(DummyRoute entity) {
            return entity.id;
        }
    }

    static final DummyRouteIdGetter __ID_GETTER = new DummyRouteIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<DummyRoute> __CURSOR_FACTORY = new DummyRouteCursor.DummyRouteCursorFactory();

    /**
     * This form takes a getter and a trailing relation id (4) rather than a target id property, so
     * the link is stored as its own relation in the model, not as a column on DummyBus.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.relation.RelationInfo<DummyRoute, DummyBus> buses = new io.objectbox.relation.RelationInfo<>(INSTANCE, DummyBusEntityInfo.INSTANCE, new io.objectbox.internal.ToManyGetter<DummyRoute, DummyBus>() {
        @Override
        public java.util.List<DummyBus> getToMany(DummyRoute entity) {
            // The library reads and fills this list when buses are loaded or put together with the
            // route.
            return entity.buses;
        }
    }, 4);

    /**
     * Same name as getEntityName().
     */
    @Override
    public String getDbName() {
        return "DummyRoute";
    }

    @Override
    public String getEntityName() {
        return "DummyRoute";
    }

    @Override
    public Class<DummyRoute> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Model entity id, 27 here.
        return 27;
    }

    @Override
    public io.objectbox.internal.CursorFactory<DummyRoute> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<DummyRoute> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<DummyRoute> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<DummyRoute>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
