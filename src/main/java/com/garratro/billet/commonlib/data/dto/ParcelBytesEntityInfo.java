/*
 * Describes the ParcelBytes entity to ObjectBox: an id and a single byte-array column, plus the
 * cursor factory and IdGetter the store asks for through the EntityInfo methods. Static fields
 * initialize in order, so INSTANCE comes before the two properties that take it.
 */
package com.garratro.billet.commonlib.data.dto;

public final class ParcelBytesEntityInfo implements io.objectbox.EntityInfo<ParcelBytes> {

    public static final Class<ParcelBytes> entityClass = ParcelBytes.class;

    public static final io.objectbox.internal.CursorFactory<ParcelBytes> cursorFactory = new ParcelBytesCursor.Factory();

    static final _ParcelBytesIdGetter idGetter = new _ParcelBytesIdGetter();

    public final static ParcelBytesEntityInfo INSTANCE = new ParcelBytesEntityInfo();

    public final static io.objectbox.Property<ParcelBytes> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The payload is a byte[] column with ordinal 1, its index in allProperties, and id 2.
     */
    public final static io.objectbox.Property<ParcelBytes> dataProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, byte[].class, "data");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<ParcelBytes>[] allProperties = new io.objectbox.Property[] {
        idProperty,
        dataProperty
    };

    public final static io.objectbox.Property<ParcelBytes> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<ParcelBytes>[] getAllProperties() { return allProperties; }

    @Override
    public Class<ParcelBytes> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "ParcelBytes"; }

    @Override
    public io.objectbox.internal.CursorFactory<ParcelBytes> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "ParcelBytes"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 53; }

    @Override

    public io.objectbox.Property<ParcelBytes> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<ParcelBytes> getIdGetter() {
        return idGetter;
    }

    /**
     * Reads the id field directly, so a null object throws NullPointerException.
     */
    static final class _ParcelBytesIdGetter implements io.objectbox.internal.IdGetter<ParcelBytes> {
        @Override
        public long getId(ParcelBytes object) {
            return object.id;
        }
    }

}
