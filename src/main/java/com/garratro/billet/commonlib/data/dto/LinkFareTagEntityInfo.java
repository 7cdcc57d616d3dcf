/*
 * Describes the LinkFareTag entity to the ObjectBox store: an id key plus two long columns, fareId
 * and tagId. The store reaches these through the shared instance, the EntityInfo getters, and an
 * id getter that reads the key. Instance is declared before the Property fields because each of
 * them is built with it. Ordinals and model ids run together here, from 0 to 2 and from 1 to 3.
 */
package com.garratro.billet.commonlib.data.dto;

public final class LinkFareTagEntityInfo implements io.objectbox.EntityInfo<LinkFareTag> {
  public static final Class<LinkFareTag> entityClass = LinkFareTag.class;

  public static final io.objectbox.internal.CursorFactory<LinkFareTag> cursorFactory = new LinkFareTagCursor.LinkFareTagCursorFactory();

  static final LinkFareTagIdGetter idGetter = new LinkFareTagIdGetter();

  public static final LinkFareTagEntityInfo instance = new LinkFareTagEntityInfo();

  public static final io.objectbox.Property<LinkFareTag> idProperty =
      new io.objectbox.Property<LinkFareTag>(instance, 0, 1, long.class, "id", true, "id");

  /**
   * A plain long column, so it stores 0 rather than null when unset; tagId below is the same.
   */
  public static final io.objectbox.Property<LinkFareTag> fareIdProperty =
      new io.objectbox.Property<LinkFareTag>(instance, 1, 2, long.class, "fareId");

  public static final io.objectbox.Property<LinkFareTag> tagIdProperty =
      new io.objectbox.Property<LinkFareTag>(instance, 2, 3, long.class, "tagId");

  /**
   * The order must match the ordinals passed above.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<LinkFareTag>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      fareIdProperty,
      tagIdProperty
  };

  public static final io.objectbox.Property<LinkFareTag> defaultProperty = idProperty;

  static final class LinkFareTagIdGetter implements io.objectbox.internal.IdGetter<LinkFareTag> {
    @Override
    public long getId(LinkFareTag object) {
      // Reads the key through the getId() accessor rather than a field, so any logic in that
      // accessor decides the value the store sees.
      return object.getId();
    }
  }


  @Override
  public io.objectbox.Property<LinkFareTag>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<LinkFareTag> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "LinkFareTag";
  }

  @Override
  public io.objectbox.internal.CursorFactory<LinkFareTag> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "LinkFareTag";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id in the store model.
    return 13;
  }

  @Override

  public io.objectbox.Property<LinkFareTag> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<LinkFareTag> getIdGetter() {
    return idGetter;
  }
}
