/*
 * Describes the UserProfile entity to the ObjectBox store: a localId key, contact and name
 * strings, an int gender, and a params map stored as bytes. The key is localId, and the id getter,
 * getIdProperty and defaultProperty all use it. Instance must come before the eight Property
 * fields built with it, and allProperties after them. The ordinals run from 0 to 7, while the
 * model ids are shuffled and do not follow that order.
 */
package com.garratro.billet.commonlib.data.dto;

public final class UserProfileEntityInfo implements io.objectbox.EntityInfo<UserProfile> {
  public static final Class<UserProfile> entityClass = UserProfile.class;

  public static final io.objectbox.internal.CursorFactory<UserProfile> cursorFactory = new UserProfileCursor.Factory();

  static final UserProfileIdGetter idGetter = new UserProfileIdGetter();

  public static final UserProfileEntityInfo instance = new UserProfileEntityInfo();

  /**
   * The primary key sits at ordinal 0 but carries model id 6, not 1.
   */
  public static final io.objectbox.Property<UserProfile> localIdProperty =
      new io.objectbox.Property<UserProfile>(instance, 0, 6, long.class, "localId", true, "localId");

  public static final io.objectbox.Property<UserProfile> emailProperty =
      new io.objectbox.Property<UserProfile>(instance, 1, 2, String.class, "email");

  /**
   * Ordinal 2 with model id 10, the highest id in this entity.
   */
  public static final io.objectbox.Property<UserProfile> phoneProperty =
      new io.objectbox.Property<UserProfile>(instance, 2, 10, String.class, "phone");

  /**
   * Here the ordinal and the model id happen to match, both 3.
   */
  public static final io.objectbox.Property<UserProfile> firstNameProperty =
      new io.objectbox.Property<UserProfile>(instance, 3, 3, String.class, "firstName");

  public static final io.objectbox.Property<UserProfile> patronymicNameProperty =
      new io.objectbox.Property<UserProfile>(instance, 4, 8, String.class, "patronymicName");

  /**
   * A primitive int column, so an unset gender is stored as 0.
   */
  public static final io.objectbox.Property<UserProfile> genderProperty =
      new io.objectbox.Property<UserProfile>(instance, 5, 4, int.class, "gender");

  public static final io.objectbox.Property<UserProfile> lastNameProperty =
      new io.objectbox.Property<UserProfile>(instance, 6, 5, String.class, "lastName");

  /**
   * The entity field is a Map, stored as a byte[] column through StringMapConverter; ordinal and
   * id are both 7.
   */
  public static final io.objectbox.Property<UserProfile> paramsProperty =
      new io.objectbox.Property<UserProfile>(instance, 7, 7, byte[].class, "params", false, "params", io.objectbox.converter.StringMapConverter.class, java.util.Map.class);

  /**
   * Entries follow the ordinals, not the model ids: localIdProperty at index 0 even though its id
   * is 6.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<UserProfile>[] allProperties = new io.objectbox.Property[]{
      localIdProperty,
      emailProperty,
      phoneProperty,
      firstNameProperty,
      patronymicNameProperty,
      genderProperty,
      lastNameProperty,
      paramsProperty
  };

  public static final io.objectbox.Property<UserProfile> defaultProperty = localIdProperty;

  static final class UserProfileIdGetter implements io.objectbox.internal.IdGetter<UserProfile> {
    @Override
    public long getId(UserProfile object) {
      // Reads localId directly; a null object throws NullPointerException.
      return object.localId;
    }
  }


  @Override
  public io.objectbox.Property<UserProfile>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<UserProfile> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "UserProfile";
  }

  @Override
  public io.objectbox.internal.CursorFactory<UserProfile> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "UserProfile";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 49;
  }

  @Override

  public io.objectbox.Property<UserProfile> getIdProperty() {

      return localIdProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<UserProfile> getIdGetter() {
    return idGetter;
  }
}
