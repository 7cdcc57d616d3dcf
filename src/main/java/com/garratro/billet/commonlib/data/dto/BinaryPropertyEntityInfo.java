/*
 * Describes the BinaryProperty entity to ObjectBox: an id key, a long entityId, an int
 * entitySubclass and a byte[] payload. It also supplies the names, entity id 35, a cursor factory
 * and an id getter that reads the id field directly. Everything is set once at class load, with
 * the instance created before the static block hands it to each Property.
 */
package com.garratro.billet.commonlib.data.dto;

public final class BinaryPropertyEntityInfo implements io.objectbox.EntityInfo<BinaryProperty> {

  public static final io.objectbox.Property<BinaryProperty> idProperty;

  public static final io.objectbox.Property<BinaryProperty> entityIdProperty;

  public static final io.objectbox.Property<BinaryProperty> entitySubclassProperty;

  public static final io.objectbox.Property<BinaryProperty> bytesProperty;

  public static final io.objectbox.Property<BinaryProperty> primaryProperty;

  public static final BinaryPropertyEntityInfo instance = new BinaryPropertyEntityInfo();

  public static final Class<BinaryProperty> entityClass = BinaryProperty.class;

  public static final io.objectbox.internal.CursorFactory<BinaryProperty> cursorFactory = new BinaryPropertyCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<BinaryProperty>[] allProperties;
  static {
    // Ordinal and property id differ by one for every column here, from id at 0 and 1 to bytes at
    // 3 and 4.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    entityIdProperty = new io.objectbox.Property<>(instance, 1, 2, long.class, 
        "entityId");
    entitySubclassProperty = new io.objectbox.Property<>(instance, 2, 3, 
        int.class, "entitySubclass");
    // bytes is stored as a raw byte array with no converter, so this metadata says nothing about
    // its content.
    bytesProperty = new io.objectbox.Property<>(instance, 3, 4, byte[].class, 
        "bytes");

    // Order follows the ordinals 0 to 3.
    allProperties = new io.objectbox.Property[]{idProperty, entityIdProperty, entitySubclassProperty, bytesProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<BinaryProperty>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<BinaryProperty> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "BinaryProperty";
  }

  @Override
  public io.objectbox.internal.CursorFactory<BinaryProperty> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "BinaryProperty";
  }

  @Override
  public int getEntityId() {
    return 35;
  }

  @Override

  public io.objectbox.Property<BinaryProperty> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<BinaryProperty> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<BinaryProperty> {
    @Override
    public long getId(BinaryProperty object) {
      // Reads the public id field without a getter.
      return object.id;
    }
  }
}
