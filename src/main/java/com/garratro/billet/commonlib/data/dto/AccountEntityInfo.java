/*
 * Describes the Account entity to ObjectBox through static Property handles, one per stored
 * column, plus the class, names, numeric entity id, cursor factory and id getter that the store
 * requests through the EntityInfo methods. The static fields are built once at class load, in text
 * order, so the single instance exists before the static block passes it to each Property. Callers
 * can reach each column through the public Property fields, while the store reads ids through
 * IdExtractor.
 */
package com.garratro.billet.commonlib.data.dto;

public final class AccountEntityInfo implements io.objectbox.EntityInfo<Account> {

  public static final io.objectbox.Property<Account> idProperty;

  public static final io.objectbox.Property<Account> nameProperty;

  public static final io.objectbox.Property<Account> validProperty;

  public static final io.objectbox.Property<Account> currentProperty;

  public static final io.objectbox.Property<Account> balanceProperty;

  public static final io.objectbox.Property<Account> currencyProperty;

  public static final io.objectbox.Property<Account> autoTopupProperty;

  public static final io.objectbox.Property<Account> primaryProperty;

  public static final AccountEntityInfo instance = new AccountEntityInfo();

  public static final Class<Account> entityClass = Account.class;

  public static final io.objectbox.internal.CursorFactory<Account> cursorFactory = new AccountCursor.Factory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<Account>[] allProperties;
  static {
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    nameProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, 
        "name");
    validProperty = new io.objectbox.Property<>(instance, 2, 3, boolean.class, 
        "valid");
    currentProperty = new io.objectbox.Property<>(instance, 3, 4, 
        boolean.class, "current");
    balanceProperty = new io.objectbox.Property<>(instance, 4, 5, double.class, 
        "balance");
    currencyProperty = new io.objectbox.Property<>(instance, 5, 6, String.class, 
        "currency");
    autoTopupProperty = new io.objectbox.Property<>(instance, 6, 7, 
        boolean.class, "autoTopup");

    // Lists seven properties, each at the array index equal to its ordinal. primaryProperty is
    // left out because it is only a second reference to idProperty.
    allProperties = new io.objectbox.Property[]{idProperty, nameProperty, validProperty, currentProperty, balanceProperty, currencyProperty, autoTopupProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<Account>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<Account> getEntityClass() {
    return entityClass;
  }

  /**
   * Returns the same literal as getEntityName(), matching the simple name of Account.
   */
  @Override
  public String getDbName() {
    return "Account";
  }

  @Override
  public io.objectbox.internal.CursorFactory<Account> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "Account";
  }

  @Override
  public int getEntityId() {
    return 2;
  }

  @Override

  public io.objectbox.Property<Account> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<Account> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<Account> {
    @Override
    public long getId(Account object) {
      return object.getId();
    }
  }
}
