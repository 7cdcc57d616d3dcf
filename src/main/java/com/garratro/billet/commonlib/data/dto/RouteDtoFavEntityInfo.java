/*
 * Describes the RouteDtoFav entity to the ObjectBox store: only a long id key and a long routeId.
 * Its cursor factory comes from RouteDtoCursor's nested FavCursorFactory and is shared by every
 * call to getCursorFactory. Instance must be declared before the two Property fields that are
 * built with it, and allProperties after them.
 */
package com.garratro.billet.commonlib.data.dto;

public final class RouteDtoFavEntityInfo implements io.objectbox.EntityInfo<RouteDtoFav> {
  public static final Class<RouteDtoFav> entityClass = RouteDtoFav.class;

  public static final io.objectbox.internal.CursorFactory<RouteDtoFav> cursorFactory = new RouteDtoFavCursor.FavCursorFactory();

  static final RouteDtoFavIdGetter idGetter = new RouteDtoFavIdGetter();

  public static final RouteDtoFavEntityInfo instance = new RouteDtoFavEntityInfo();

  /**
   * The primary key: ordinal 0, model id 1.
   */
  public static final io.objectbox.Property<RouteDtoFav> idProperty =
      new io.objectbox.Property<RouteDtoFav>(instance, 0, 1, long.class, "id", true, "id");

  /**
   * A plain long column, so an unset value is stored as 0.
   */
  public static final io.objectbox.Property<RouteDtoFav> routeIdProperty =
      new io.objectbox.Property<RouteDtoFav>(instance, 1, 2, long.class, "routeId");

  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<RouteDtoFav>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      routeIdProperty
  };

  public static final io.objectbox.Property<RouteDtoFav> defaultProperty = idProperty;

  static final class RouteDtoFavIdGetter implements io.objectbox.internal.IdGetter<RouteDtoFav> {
    @Override
    public long getId(RouteDtoFav object) {
      // Reads the id field directly; a null object throws NullPointerException.
      return object.id;
    }
  }


  @Override
  public io.objectbox.Property<RouteDtoFav>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<RouteDtoFav> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "RouteDtoFav";
  }

  @Override
  public io.objectbox.internal.CursorFactory<RouteDtoFav> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "RouteDtoFav";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 42;
  }

  @Override

  public io.objectbox.Property<RouteDtoFav> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<RouteDtoFav> getIdGetter() {
    return idGetter;
  }
}
