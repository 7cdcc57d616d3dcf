/*
 * Describes the ServerCity entity to the ObjectBox store with just two columns, a long id key and
 * a String nameEn. The shared instance, the cursor factory and the id getter are the only things
 * the store asks for through the EntityInfo methods. Instance is declared before the properties
 * because both are constructed with it.
 */
package com.garratro.billet.commonlib.data.dto;

public final class ServerCityEntityInfo implements io.objectbox.EntityInfo<ServerCity> {
  public static final Class<ServerCity> entityClass = ServerCity.class;

  public static final io.objectbox.internal.CursorFactory<ServerCity> cursorFactory = new ServerCityCursor.ServerCityCursorFactory();

  static final ServerCityIdGetter idGetter = new ServerCityIdGetter();

  public static final ServerCityEntityInfo instance = new ServerCityEntityInfo();

  /**
   * The primary key: ordinal 0, model id 1.
   */
  public static final io.objectbox.Property<ServerCity> idProperty =
      new io.objectbox.Property<ServerCity>(instance, 0, 1, long.class, "id", true, "id");

  public static final io.objectbox.Property<ServerCity> nameEnProperty =
      new io.objectbox.Property<ServerCity>(instance, 1, 2, String.class, "nameEn");

  /**
   * Entry order equals ordinal order.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<ServerCity>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      nameEnProperty
  };

  public static final io.objectbox.Property<ServerCity> defaultProperty = idProperty;

  static final class ServerCityIdGetter implements io.objectbox.internal.IdGetter<ServerCity> {
    @Override
    public long getId(ServerCity object) {
      // Reads the id field directly; a null object throws NullPointerException.
      return object.id;
    }
  }


  @Override
  public io.objectbox.Property<ServerCity>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<ServerCity> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "ServerCity";
  }

  @Override
  public io.objectbox.internal.CursorFactory<ServerCity> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "ServerCity";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 65;
  }

  @Override

  public io.objectbox.Property<ServerCity> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<ServerCity> getIdGetter() {
    return idGetter;
  }
}
