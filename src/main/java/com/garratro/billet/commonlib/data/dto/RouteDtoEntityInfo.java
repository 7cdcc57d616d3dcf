/*
 * Describes the RouteDto entity to the ObjectBox store: a long id key and two String columns, name
 * and transportType. Its cursor factory is the nested RouteDtoCursor.Factory, created once and
 * returned by getCursorFactory. The static order matters: instance is created before the
 * properties that take it, and allProperties is built after them. Each field's ordinal is one less
 * than its model id.
 */
package com.garratro.billet.commonlib.data.dto;

public final class RouteDtoEntityInfo implements io.objectbox.EntityInfo<RouteDto> {
  public static final Class<RouteDto> entityClass = RouteDto.class;

  public static final io.objectbox.internal.CursorFactory<RouteDto> cursorFactory = new RouteDtoCursor.Factory();

  static final RouteDtoIdGetter idGetter = new RouteDtoIdGetter();

  public static final RouteDtoEntityInfo instance = new RouteDtoEntityInfo();

  /**
   * The primary key: ordinal 0, model id 1, and the true flag.
   */
  public static final io.objectbox.Property<RouteDto> idProperty =
      new io.objectbox.Property<RouteDto>(instance, 0, 1, long.class, "id", true, "id");

  public static final io.objectbox.Property<RouteDto> nameProperty =
      new io.objectbox.Property<RouteDto>(instance, 1, 2, String.class, "name");

  public static final io.objectbox.Property<RouteDto> transportTypeProperty =
      new io.objectbox.Property<RouteDto>(instance, 2, 3, String.class, "transportType");

  /**
   * Entry order equals ordinal order, 0 to 2.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<RouteDto>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      nameProperty,
      transportTypeProperty
  };

  public static final io.objectbox.Property<RouteDto> defaultProperty = idProperty;

  static final class RouteDtoIdGetter implements io.objectbox.internal.IdGetter<RouteDto> {
    @Override
    public long getId(RouteDto object) {
      // Reads the id field directly; a null object throws NullPointerException.
      return object.id;
    }
  }


  @Override
  public io.objectbox.Property<RouteDto>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<RouteDto> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "RouteDto";
  }

  @Override
  public io.objectbox.internal.CursorFactory<RouteDto> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "RouteDto";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 20;
  }

  @Override

  public io.objectbox.Property<RouteDto> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<RouteDto> getIdGetter() {
    return idGetter;
  }
}
