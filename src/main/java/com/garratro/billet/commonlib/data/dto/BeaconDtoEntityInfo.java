/*
 * Describes the BeaconDto entity to ObjectBox with four static Property handles, fixed names,
 * entity id 34, a cursor factory and an id getter. All fields are set once at class load. Java
 * runs static initializers in text order, so the static block runs after instance is created and
 * can pass that instance to each Property.
 */
package com.garratro.billet.commonlib.data.dto;

public final class BeaconDtoEntityInfo implements io.objectbox.EntityInfo<BeaconDto> {

  public static final io.objectbox.Property<BeaconDto> idProperty;

  public static final io.objectbox.Property<BeaconDto> uniqueIdProperty;

  public static final io.objectbox.Property<BeaconDto> lastVisibleProperty;

  public static final io.objectbox.Property<BeaconDto> lastPayedProperty;

  public static final io.objectbox.Property<BeaconDto> primaryProperty;

  public static final BeaconDtoEntityInfo instance = new BeaconDtoEntityInfo();

  public static final Class<BeaconDto> entityClass = BeaconDto.class;

  public static final io.objectbox.internal.CursorFactory<BeaconDto> cursorFactory = new BeaconDtoCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<BeaconDto>[] allProperties;
  static {
    // Ordinals 0 to 3 map to property ids 1 to 4. lastVisible and lastPayed are stored as plain
    // long values with no date type attached.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    uniqueIdProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, 
        "uniqueId");
    lastVisibleProperty = new io.objectbox.Property<>(instance, 2, 3, 
        long.class, "lastVisible");
    lastPayedProperty = new io.objectbox.Property<>(instance, 3, 4, long.class, 
        "lastPayed");

    // Keeps each property at the index equal to its ordinal, ending with lastPayed at index 3.
    allProperties = new io.objectbox.Property[]{idProperty, uniqueIdProperty, lastVisibleProperty, lastPayedProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<BeaconDto>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<BeaconDto> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "BeaconDto";
  }

  @Override
  public io.objectbox.internal.CursorFactory<BeaconDto> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "BeaconDto";
  }

  @Override
  public int getEntityId() {
    return 34;
  }

  @Override

  public io.objectbox.Property<BeaconDto> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<BeaconDto> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<BeaconDto> {
    @Override
    public long getId(BeaconDto object) {
      // Returns getId as the key the store uses to tell objects apart.
      return object.getId();
    }
  }
}
