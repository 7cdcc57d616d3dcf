/*
 * Describes the RoutePoint entity to the ObjectBox store: a long id key, a long routeId, an int
 * seqno, a latitude and longitude pair of doubles, a float distanceToNext and a long stopServerId.
 * The store reaches these through the shared instance, the EntityInfo getters and the id getter.
 * Instance is created before the properties because each Property constructor takes it.
 */
package com.garratro.billet.commonlib.data.dto;

public final class RoutePointEntityInfo implements io.objectbox.EntityInfo<RoutePoint> {
  public static final Class<RoutePoint> entityClass = RoutePoint.class;

  public static final io.objectbox.internal.CursorFactory<RoutePoint> cursorFactory = new RoutePointCursor.RoutePointCursorFactory();

  static final RoutePointIdGetter idGetter = new RoutePointIdGetter();

  public static final RoutePointEntityInfo instance = new RoutePointEntityInfo();

  /**
   * The primary key: ordinal 0, model id 1.
   */
  public static final io.objectbox.Property<RoutePoint> idProperty =
      new io.objectbox.Property<RoutePoint>(instance, 0, 1, long.class, "id", true, "id");

  public static final io.objectbox.Property<RoutePoint> routeIdProperty =
      new io.objectbox.Property<RoutePoint>(instance, 1, 2, long.class, "routeId");

  /**
   * An int column at ordinal 2 with model id 3.
   */
  public static final io.objectbox.Property<RoutePoint> seqnoProperty =
      new io.objectbox.Property<RoutePoint>(instance, 2, 3, int.class, "seqno");

  /**
   * The ordinals continue at 3 and 4, but lat and lng take model ids 8 and 9; ids 4 to 7 are used
   * by none of these fields.
   */
  public static final io.objectbox.Property<RoutePoint> latProperty =
      new io.objectbox.Property<RoutePoint>(instance, 3, 8, double.class, "lat");

  public static final io.objectbox.Property<RoutePoint> lngProperty =
      new io.objectbox.Property<RoutePoint>(instance, 4, 9, double.class, "lng");

  /**
   * A float column, so it holds single-precision values, unlike the double coordinates.
   */
  public static final io.objectbox.Property<RoutePoint> distanceToNextProperty =
      new io.objectbox.Property<RoutePoint>(instance, 5, 10, float.class, "distanceToNext");

  public static final io.objectbox.Property<RoutePoint> stopServerIdProperty =
      new io.objectbox.Property<RoutePoint>(instance, 6, 11, long.class, "stopServerId");

  /**
   * Seven entries, each at the index equal to its ordinal.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<RoutePoint>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      routeIdProperty,
      seqnoProperty,
      latProperty,
      lngProperty,
      distanceToNextProperty,
      stopServerIdProperty
  };

  public static final io.objectbox.Property<RoutePoint> defaultProperty = idProperty;

  static final class RoutePointIdGetter implements io.objectbox.internal.IdGetter<RoutePoint> {
    @Override
    public long getId(RoutePoint object) {
      // Reads the id field directly; a null object throws NullPointerException.
      return object.id;
    }
  }


  @Override
  public io.objectbox.Property<RoutePoint>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<RoutePoint> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "RoutePoint";
  }

  @Override
  public io.objectbox.internal.CursorFactory<RoutePoint> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "RoutePoint";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 21;
  }

  @Override

  public io.objectbox.Property<RoutePoint> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<RoutePoint> getIdGetter() {
    return idGetter;
  }
}
