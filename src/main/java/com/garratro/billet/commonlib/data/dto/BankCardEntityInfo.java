/*
 * Describes the BankCard entity to ObjectBox with seven static Property handles, created once at
 * class load after the instance they point back to. It also supplies the entity class, names,
 * entity id 18, a cursor factory and an id getter that calls getId. The key is the long id, and
 * accountId is a plain long column with no relation type attached in this metadata.
 */
package com.garratro.billet.commonlib.data.dto;

public final class BankCardEntityInfo implements io.objectbox.EntityInfo<BankCard> {

  public static final io.objectbox.Property<BankCard> idProperty;

  public static final io.objectbox.Property<BankCard> accountIdProperty;

  public static final io.objectbox.Property<BankCard> expiryProperty;

  public static final io.objectbox.Property<BankCard> panClearProperty;

  public static final io.objectbox.Property<BankCard> panStarredProperty;

  public static final io.objectbox.Property<BankCard> nameProperty;

  public static final io.objectbox.Property<BankCard> typeProperty;

  public static final io.objectbox.Property<BankCard> primaryProperty;

  public static final BankCardEntityInfo instance = new BankCardEntityInfo();

  public static final Class<BankCard> entityClass = BankCard.class;

  public static final io.objectbox.internal.CursorFactory<BankCard> cursorFactory = new BankCardCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<BankCard>[] allProperties;
  static {
    // Ordinals run 0 to 6 in declaration order, but property ids do not: accountId takes id 6 and
    // type takes id 7, while expiry, panClear, panStarred and name keep ids 2 to 5.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    accountIdProperty = new io.objectbox.Property<>(instance, 1, 6, long.class, 
        "accountId");
    expiryProperty = new io.objectbox.Property<>(instance, 2, 2, String.class, 
        "expiry");
    panClearProperty = new io.objectbox.Property<>(instance, 3, 3, String.class, 
        "panClear");
    panStarredProperty = new io.objectbox.Property<>(instance, 4, 4, String.class, 
        "panStarred");
    nameProperty = new io.objectbox.Property<>(instance, 5, 5, String.class, 
        "name");
    typeProperty = new io.objectbox.Property<>(instance, 6, 7, String.class, 
        "type");

    // The array index of each entry equals its ordinal, so a new property would take ordinal 7 and
    // go at the end to keep that rule.
    allProperties = new io.objectbox.Property[]{idProperty, accountIdProperty, expiryProperty, panClearProperty, panStarredProperty, nameProperty, typeProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<BankCard>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<BankCard> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "BankCard";
  }

  @Override
  public io.objectbox.internal.CursorFactory<BankCard> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "BankCard";
  }

  @Override
  public int getEntityId() {
    return 18;
  }

  @Override

  public io.objectbox.Property<BankCard> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<BankCard> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<BankCard> {
    @Override
    public long getId(BankCard object) {
      // Delegates to the entity's getId, so the store uses whatever that method returns as the
      // key.
      return object.getId();
    }
  }
}
