/*
 * Describes the SubscriptionStub entity to ObjectBox with eighteen static Property handles and
 * fixed names. It also supplies entity id 57, a cursor factory built from the nested
 * SubscriptionStubCursorFactory class, and an id getter that reads the id field. Everything is set
 * once at class load, with the instance created before the static block passes it to each
 * Property. Ordinals and property ids stay in lockstep here, each id being its ordinal plus one.
 */
package com.garratro.billet.commonlib.data.dto;

public final class SubscriptionStubEntityInfo implements io.objectbox.EntityInfo<SubscriptionStub> {

  public static final io.objectbox.Property<SubscriptionStub> idProperty;

  public static final io.objectbox.Property<SubscriptionStub> ticketIdProperty;

  public static final io.objectbox.Property<SubscriptionStub> fareIdProperty;

  public static final io.objectbox.Property<SubscriptionStub> tagIdProperty;

  public static final io.objectbox.Property<SubscriptionStub> nameProperty;

  public static final io.objectbox.Property<SubscriptionStub> tagNameProperty;

  public static final io.objectbox.Property<SubscriptionStub> tagTypeProperty;

  public static final io.objectbox.Property<SubscriptionStub> startDateProperty;

  public static final io.objectbox.Property<SubscriptionStub> startDateLongProperty;

  public static final io.objectbox.Property<SubscriptionStub> expiryDateProperty;

  public static final io.objectbox.Property<SubscriptionStub> expiryDateLongProperty;

  public static final io.objectbox.Property<SubscriptionStub> createdDateProperty;

  public static final io.objectbox.Property<SubscriptionStub> percentDisplayProperty;

  public static final io.objectbox.Property<SubscriptionStub> percentValueProperty;

  public static final io.objectbox.Property<SubscriptionStub> fareUnitsProperty;

  public static final io.objectbox.Property<SubscriptionStub> unitsProperty;

  public static final io.objectbox.Property<SubscriptionStub> priceCentsProperty;

  public static final io.objectbox.Property<SubscriptionStub> priceCurrencyProperty;

  public static final io.objectbox.Property<SubscriptionStub> primaryProperty;

  public static final SubscriptionStubEntityInfo instance = new SubscriptionStubEntityInfo();

  public static final Class<SubscriptionStub> entityClass = SubscriptionStub.class;

  public static final io.objectbox.internal.CursorFactory<SubscriptionStub> cursorFactory = new SubscriptionStubCursor.SubscriptionStubCursorFactory();

  static final IdExtractor idGetter = new IdExtractor();

  public static final io.objectbox.Property<SubscriptionStub>[] allProperties;
  static {
    // As an example of the ordinal-plus-one rule, priceCurrency, the last entry, has ordinal 17
    // and property id 18.
    idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, 
        "id", true, "id");
    // ticketId, fareId and tagId are plain long columns with no relation type attached in this
    // metadata.
    ticketIdProperty = new io.objectbox.Property<>(instance, 1, 2, long.class, 
        "ticketId");
    fareIdProperty = new io.objectbox.Property<>(instance, 2, 3, long.class, 
        "fareId");
    tagIdProperty = new io.objectbox.Property<>(instance, 3, 4, long.class, 
        "tagId");
    nameProperty = new io.objectbox.Property<>(instance, 4, 5, String.class, 
        "name");
    tagNameProperty = new io.objectbox.Property<>(instance, 5, 6, String.class, 
        "tagName");
    tagTypeProperty = new io.objectbox.Property<>(instance, 6, 7, String.class, 
        "tagType");
    // The start date is kept twice, as a String in startDate (id 8) and as a long in startDateLong
    // (id 9). This metadata declares no link between the two.
    startDateProperty = new io.objectbox.Property<>(instance, 7, 8, String.class, 
        "startDate");
    startDateLongProperty = new io.objectbox.Property<>(instance, 8, 9, long.class, 
        "startDateLong");
    // The expiry date follows the same pair pattern: String expiryDate with id 10 and long
    // expiryDateLong with id 11.
    expiryDateProperty = new io.objectbox.Property<>(instance, 9, 10, String.class, 
        "expiryDate");
    expiryDateLongProperty = new io.objectbox.Property<>(instance, 10, 11, long.class, 
        "expiryDateLong");
    createdDateProperty = new io.objectbox.Property<>(instance, 11, 12, String.class, 
        "createdDate");
    percentDisplayProperty = new io.objectbox.Property<>(instance, 12, 13, String.class, 
        "percentDisplay");
    // percentValue uses boxed Integer, unlike the primitive int of fareUnits and units, so it is
    // the only numeric column here that can hold null.
    percentValueProperty = new io.objectbox.Property<>(instance, 13, 14, Integer.class, 
        "percentValue");
    fareUnitsProperty = new io.objectbox.Property<>(instance, 14, 15, int.class, 
        "fareUnits");
    unitsProperty = new io.objectbox.Property<>(instance, 15, 16, int.class, 
        "units");
    // priceCents is a whole-number long, kept apart from priceCurrency, which is a String column.
    priceCentsProperty = new io.objectbox.Property<>(instance, 16, 17, long.class, 
        "priceCents");
    priceCurrencyProperty = new io.objectbox.Property<>(instance, 17, 18, String.class, 
        "priceCurrency");

    // Eighteen entries, each at the index equal to its ordinal. primaryProperty is left out as a
    // second reference to idProperty.
    allProperties = new io.objectbox.Property[]{idProperty, ticketIdProperty, fareIdProperty, tagIdProperty, nameProperty, tagNameProperty, tagTypeProperty, startDateProperty, startDateLongProperty, expiryDateProperty, expiryDateLongProperty, createdDateProperty, percentDisplayProperty, percentValueProperty, fareUnitsProperty, unitsProperty, priceCentsProperty, priceCurrencyProperty};
    primaryProperty = idProperty;
  }

  @Override
  public io.objectbox.Property<SubscriptionStub>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<SubscriptionStub> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    return "SubscriptionStub";
  }

  @Override
  public io.objectbox.internal.CursorFactory<SubscriptionStub> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "SubscriptionStub";
  }

  @Override
  public int getEntityId() {
    // Fixed entity id 57, separate from the property ids 1 to 18 used inside this entity.
    return 57;
  }

  @Override

  public io.objectbox.Property<SubscriptionStub> getIdProperty() {

      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<SubscriptionStub> getIdGetter() {
    return idGetter;
  }

  static final class IdExtractor implements io.objectbox.internal.IdGetter<SubscriptionStub> {
    @Override
    public long getId(SubscriptionStub object) {
      // Reads the public id field directly, without a getter.
      return object.id;
    }
  }
}
