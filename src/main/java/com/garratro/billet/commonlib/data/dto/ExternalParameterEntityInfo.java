/*
 * Describes the ExternalParameter entity to the ObjectBox store: the six stored fields as Property
 * objects, a shared cursor factory, and an id getter. The key is localId, not a field named id,
 * and getIdProperty, defaultProperty and the id getter all point to it. The static fields must
 * keep their order: instance is created before the properties that take it, and allProperties is
 * built after them. The localization map is stored as bytes through StringMapConverter.
 */
package com.garratro.billet.commonlib.data.dto;

public final class ExternalParameterEntityInfo implements io.objectbox.EntityInfo<ExternalParameter> {
  public static final Class<ExternalParameter> entityClass = ExternalParameter.class;

  public static final io.objectbox.internal.CursorFactory<ExternalParameter> cursorFactory = new ExternalParameterCursor.ExternalParameterCursorFactory();

  static final ExternalParameterIdGetter idGetter = new ExternalParameterIdGetter();

  public static final ExternalParameterEntityInfo instance = new ExternalParameterEntityInfo();

  /**
   * The primary key, with ordinal 0 and model id 1; the true flag marks it as the id column.
   */
  public static final io.objectbox.Property<ExternalParameter> localIdProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 0, 1, long.class, "localId", true, "localId");

  /**
   * Ordinal 1 but model id 7, above the ids 3 to 6 of the fields listed after it; model id 2 is
   * used by none of these fields.
   */
  public static final io.objectbox.Property<ExternalParameter> serverIdProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 1, 7, String.class, "serverId");

  public static final io.objectbox.Property<ExternalParameter> keyProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 2, 3, String.class, "key");

  public static final io.objectbox.Property<ExternalParameter> valueProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 3, 4, String.class, "value");

  public static final io.objectbox.Property<ExternalParameter> typeProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 4, 5, String.class, "type");

  /**
   * The entity field is a Map, stored as a byte[] column through StringMapConverter.
   */
  public static final io.objectbox.Property<ExternalParameter> localizationMapProperty =
      new io.objectbox.Property<ExternalParameter>(instance, 5, 6, byte[].class, "localizationMap", false, "localizationMap", io.objectbox.converter.StringMapConverter.class, java.util.Map.class);

  /**
   * Entries sit at the index equal to their ordinal, 0 to 5.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<ExternalParameter>[] allProperties = new io.objectbox.Property[]{
      localIdProperty,
      serverIdProperty,
      keyProperty,
      valueProperty,
      typeProperty,
      localizationMapProperty
  };

  public static final io.objectbox.Property<ExternalParameter> defaultProperty = localIdProperty;

  static final class ExternalParameterIdGetter implements io.objectbox.internal.IdGetter<ExternalParameter> {
    @Override
    public long getId(ExternalParameter object) {
      // Reads localId directly; a null object throws NullPointerException.
      return object.localId;
    }
  }


  @Override
  public io.objectbox.Property<ExternalParameter>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<ExternalParameter> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "ExternalParameter";
  }

  @Override
  public io.objectbox.internal.CursorFactory<ExternalParameter> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "ExternalParameter";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model, not derived from anything in this class.
    return 60;
  }

  @Override

  public io.objectbox.Property<ExternalParameter> getIdProperty() {

      return localIdProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<ExternalParameter> getIdGetter() {
    return idGetter;
  }
}
