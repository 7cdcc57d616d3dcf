/*
 * Describes the DummyMerchant entity to ObjectBox, with an id and a name and no relations.
 * Property objects are built against the shared INSTANCE, gathered in __ALL_PROPERTIES, and then
 * handed out unchanged by the EntityInfo methods along with the id getter and cursor factory.
 * INSTANCE has to be declared above every field that passes it in, because static fields
 * initialize in order.
 */
package com.garratro.billet.commonlib.data.dto;

/**
 * Properties for entity "DummyMerchant".
 */
public final class DummyMerchantEntityInfo implements io.objectbox.EntityInfo<DummyMerchant> {

    public static final Class<DummyMerchant> entityClass = DummyMerchant.class;

    public final static DummyMerchantEntityInfo INSTANCE = new DummyMerchantEntityInfo();

    /**
     * Position 0 in __ALL_PROPERTIES and property id 1; the true flag marks the key that
     * pkProperty and getIdProperty share.
     */
    public static final io.objectbox.Property<DummyMerchant> id = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<DummyMerchant> name = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "name");

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<DummyMerchant>[] __ALL_PROPERTIES = new io.objectbox.Property[]{id, name};

    public static final io.objectbox.Property<DummyMerchant> pkProperty = id;

    static final class DummyMerchantIdGetter implements io.objectbox.internal.IdGetter<DummyMerchant> {
        @Override
        public long getId(DummyMerchant entity) {
            // A stored entity has a nonzero id, while ObjectBox treats 0 as not yet stored.
            return entity.id;
        }
    }

    static final DummyMerchantIdGetter __ID_GETTER = new DummyMerchantIdGetter();

    @SuppressWarnings("unchecked")
    public final static io.objectbox.internal.CursorFactory<DummyMerchant> __CURSOR_FACTORY = new DummyMerchantCursor.DummyMerchantCursorFactory();

    /**
     * Returns the same name as getEntityName().
     */
    @Override
    public String getDbName() {
        return "DummyMerchant";
    }

    @Override
    public String getEntityName() {
        return "DummyMerchant";
    }

    @Override
    public Class<DummyMerchant> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Entity id in the model, 26 for DummyMerchant; it must not collide with another entity's
        // number.
        return 26;
    }

    @Override
    public io.objectbox.internal.CursorFactory<DummyMerchant> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override

    public io.objectbox.Property<DummyMerchant> getIdProperty() {

        return id;

    }


    @Override
    public io.objectbox.internal.IdGetter<DummyMerchant> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<DummyMerchant>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

}
