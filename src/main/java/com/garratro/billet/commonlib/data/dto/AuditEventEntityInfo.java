/*
 * Describes the AuditEvent entity to ObjectBox in the same shape as the other entity infos: static
 * Property handles built once at class load, fixed names, entity id 19, a cursor factory, and an
 * id getter that reads the public id field directly rather than through a getter.
 */
package com.garratro.billet.commonlib.data.dto;

import java.util.Date;

public final class AuditEventEntityInfo implements io.objectbox.EntityInfo<AuditEvent> {

  public static final io.objectbox.Property<AuditEvent> idProperty;

  public static final io.objectbox.Property<AuditEvent> dateProperty;

  public static final io.objectbox.Property<AuditEvent> sourceProperty;

  public static final io.objectbox.Property<AuditEvent> descriptionProperty;

  public static final io.objectbox.Property<AuditEvent> textProperty;

  public static final io.objectbox.Property<AuditEvent> pidProperty;

  public static final io.objectbox.Property<AuditEvent> primaryProperty;

  public static final AuditEventEntityInfo instance = new AuditEventEntityInfo();

  public static final Class<AuditEvent> entityClass = AuditEvent.class;

  public static final io.objectbox.internal.CursorFactory<AuditEvent> cursorFactory = new AuditEventCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<AuditEvent>[] allProperties;
  static {
    // Property ids here do not follow the ordinals: source has ordinal 2 but id 6, description 3
    // but 5, text 4 and 4, and pid 5 but 7. The ordinal matches the position in allProperties,
    // while the id does not.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    // date is mapped as java.util.Date, the only type here that is neither primitive nor String.
    dateProperty = new io.objectbox.Property<>(instance, 1, 2, Date.class, 
        "date");
    sourceProperty = new io.objectbox.Property<>(instance, 2, 6, String.class, 
        "source");
    descriptionProperty = new io.objectbox.Property<>(instance, 3, 5, String.class, 
        "description");
    textProperty = new io.objectbox.Property<>(instance, 4, 4, String.class, 
        "text");
    pidProperty = new io.objectbox.Property<>(instance, 5, 7, long.class, 
        "pid");

    // Order follows the ordinals 0 to 5, so pid sits at index 5 while carrying property id 7.
    allProperties = new io.objectbox.Property[]{idProperty, dateProperty, sourceProperty, descriptionProperty, textProperty, pidProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<AuditEvent>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<AuditEvent> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "AuditEvent";
  }

  @Override
  public io.objectbox.internal.CursorFactory<AuditEvent> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "AuditEvent";
  }

  @Override
  public int getEntityId() {
    return 19;
  }

  @Override

  public io.objectbox.Property<AuditEvent> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<AuditEvent> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<AuditEvent> {
    @Override
    public long getId(AuditEvent object) {
      // Reads the field with no null check, so a null object throws NullPointerException.
      return object.id;
    }
  }
}
