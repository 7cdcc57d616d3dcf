/*
 * Describes the SupportField entity to ObjectBox. The key is the long internalId, and the String
 * id is an ordinary column. Two Map-valued fields are stored as byte arrays and converted with
 * StringMapConverter. As in the other entity infos, all static fields are set once at class load
 * with the instance first, and the EntityInfo methods only return them.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.converter.StringMapConverter;

import java.util.Map;

public final class SupportFieldEntityInfo implements io.objectbox.EntityInfo<SupportField> {

  public static final io.objectbox.Property<SupportField> internalIdProperty;

  public static final io.objectbox.Property<SupportField> idProperty;

  public static final io.objectbox.Property<SupportField> nameProperty;

  public static final io.objectbox.Property<SupportField> paramsProperty;

  public static final io.objectbox.Property<SupportField> localizationMapProperty;

  public static final io.objectbox.Property<SupportField> primaryProperty;

  public static final SupportFieldEntityInfo instance = new SupportFieldEntityInfo();

  public static final Class<SupportField> entityClass = SupportField.class;

  public static final io.objectbox.internal.CursorFactory<SupportField> cursorFactory = new SupportFieldCursor.SupportFieldCursorFactory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<SupportField>[] allProperties;
  static {
    // internalId is the one property built with true, which marks it as the key, and its db name
    // is also internalId.
    internalIdProperty = new io.objectbox.Property<>(instance, 0, 1, 
        long.class, "internalId", true, "internalId");
    idProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, 
        "id");
    nameProperty = new io.objectbox.Property<>(instance, 2, 3, String.class, 
        "name");
    // This is the converter form of the constructor: byte[] is the stored type, StringMapConverter
    // turns it to and from the Map field type, and false keeps params from being the key.
    paramsProperty = new io.objectbox.Property<>(instance, 3, 4, byte[].class, 
        "params", false, "params", StringMapConverter.class, Map.class);
    localizationMapProperty = new io.objectbox.Property<>(instance, 4, 5, 
        byte[].class, "localizationMap", false, "localizationMap", StringMapConverter.class, Map.class);

    allProperties = new io.objectbox.Property[]{internalIdProperty, idProperty, nameProperty, paramsProperty, localizationMapProperty};
    // primaryProperty points at internalIdProperty, matching getIdProperty and IdExtractor, which
    // also use internalId.
    primaryProperty = internalIdProperty;
  }

  @Override
  public io.objectbox.Property<SupportField>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<SupportField> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "SupportField";
  }

  @Override
  public io.objectbox.internal.CursorFactory<SupportField> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "SupportField";
  }

  @Override
  public int getEntityId() {
    return 61;
  }

  @Override

  public io.objectbox.Property<SupportField> getIdProperty() {

      return internalIdProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<SupportField> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<SupportField> {
    @Override
    public long getId(SupportField object) {
      // Returns internalId, not the String id, as the key.
      return object.internalId;
    }
  }
}
