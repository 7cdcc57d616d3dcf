/*
 * Describes the MenuTile entity to ObjectBox with fifteen static Property handles, fixed names,
 * entity id 51, a cursor factory and an id getter that reads the id field. All are built once at
 * class load, and the static block runs after the instance it passes to each Property. Ordinals
 * follow declaration order, but property ids are scattered between 1 and 20, so the two numbers
 * must be read separately when matching a column to its stored id.
 */
package com.garratro.billet.commonlib.data.dto;

public final class MenuTileEntityInfo implements io.objectbox.EntityInfo<MenuTile> {

  public static final io.objectbox.Property<MenuTile> idProperty;

  public static final io.objectbox.Property<MenuTile> positionProperty;

  public static final io.objectbox.Property<MenuTile> isHeaderProperty;

  public static final io.objectbox.Property<MenuTile> tintColorProperty;

  public static final io.objectbox.Property<MenuTile> canColorizeProperty;

  public static final io.objectbox.Property<MenuTile> actionTypeProperty;

  public static final io.objectbox.Property<MenuTile> id1Property;

  public static final io.objectbox.Property<MenuTile> id2Property;

  public static final io.objectbox.Property<MenuTile> id3Property;

  public static final io.objectbox.Property<MenuTile> id4Property;

  public static final io.objectbox.Property<MenuTile> name1Property;

  public static final io.objectbox.Property<MenuTile> name2Property;

  public static final io.objectbox.Property<MenuTile> descriptionProperty;

  public static final io.objectbox.Property<MenuTile> bitmapProperty;

  public static final io.objectbox.Property<MenuTile> percentDisplayProperty;

  public static final io.objectbox.Property<MenuTile> primaryProperty;

  public static final MenuTileEntityInfo instance = new MenuTileEntityInfo();

  public static final Class<MenuTile> entityClass = MenuTile.class;

  /**
   * Uses the nested class MenuTileCursor.Factory, unlike the nested Factory used by most
   * entity infos shown.
   */
  public static final io.objectbox.internal.CursorFactory<MenuTile> cursorFactory = new MenuTileCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<MenuTile>[] allProperties;
  static {
    // Traced: position has ordinal 1 but id 9, tintColor has ordinal 3 but id 15, id1 to id3 have
    // ordinals 6 to 8 but ids 3 to 5, and id4 has ordinal 9 but id 19. Ids 2, 8, 11, 12 and 18 are
    // not used by any property here.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    positionProperty = new io.objectbox.Property<>(instance, 1, 9, int.class, 
        "position");
    // isHeader is stored as a primitive boolean, so it is never null and reads false when unset.
    isHeaderProperty = new io.objectbox.Property<>(instance, 2, 10, 
        boolean.class, "isHeader");
    // tintColor is a plain int column with no color type or converter attached.
    tintColorProperty = new io.objectbox.Property<>(instance, 3, 15, int.class, 
        "tintColor");
    canColorizeProperty = new io.objectbox.Property<>(instance, 4, 13, 
        boolean.class, "canColorize");
    actionTypeProperty = new io.objectbox.Property<>(instance, 5, 14, String.class, 
        "actionType");
    id1Property = new io.objectbox.Property<>(instance, 6, 3, long.class, 
        "id1");
    id2Property = new io.objectbox.Property<>(instance, 7, 4, long.class, 
        "id2");
    id3Property = new io.objectbox.Property<>(instance, 8, 5, long.class, 
        "id3");
    id4Property = new io.objectbox.Property<>(instance, 9, 19, long.class, 
        "id4");
    name1Property = new io.objectbox.Property<>(instance, 10, 16, String.class, 
        "name1");
    name2Property = new io.objectbox.Property<>(instance, 11, 17, String.class, 
        "name2");
    descriptionProperty = new io.objectbox.Property<>(instance, 12, 6, 
        String.class, "description");
    // bitmap is kept as a raw byte array with no converter.
    bitmapProperty = new io.objectbox.Property<>(instance, 13, 7, byte[].class, 
        "bitmap");
    // percentDisplay has the last ordinal, 14, and carries the highest id, 20.
    percentDisplayProperty = new io.objectbox.Property<>(instance, 14, 20, 
        String.class, "percentDisplay");

    // Fifteen entries, each at the index equal to its ordinal, so a new property would take
    // ordinal 15 and go at the end.
    allProperties = new io.objectbox.Property[]{idProperty, positionProperty, isHeaderProperty, tintColorProperty, canColorizeProperty, actionTypeProperty, id1Property, id2Property, id3Property, id4Property, name1Property, name2Property, descriptionProperty, bitmapProperty, percentDisplayProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<MenuTile>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<MenuTile> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "MenuTile";
  }

  @Override
  public io.objectbox.internal.CursorFactory<MenuTile> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "MenuTile";
  }

  @Override
  public int getEntityId() {
    return 51;
  }

  @Override

  public io.objectbox.Property<MenuTile> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<MenuTile> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<MenuTile> {
    @Override
    public long getId(MenuTile object) {
      // Returns the public id field directly, the same column that idProperty marks as the key.
      return object.id;
    }
  }
}
