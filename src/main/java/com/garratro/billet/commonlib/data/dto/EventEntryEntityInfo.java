/*
 * Describes the EventEntry entity to the ObjectBox store. It holds one Property object for each
 * stored field, the cursor factory that reads and writes rows, and an id getter that takes the
 * primary key from an object. The store reaches all of it through the shared instance and the
 * EntityInfo methods, which only return the static fields set up here. Static fields initialize
 * from top to bottom, so the instance exists before any Property is built with it, and
 * allProperties is assembled only after every Property it lists. The two position fields are
 * stored as strings through a converter, and the parameters map is stored as bytes.
 */
package com.garratro.billet.commonlib.data.dto;

public final class EventEntryEntityInfo implements io.objectbox.EntityInfo<EventEntry> {
  public static final Class<EventEntry> entityClass = EventEntry.class;

  /**
   * Built once and shared; getCursorFactory returns this same object on every call.
   */
  public static final io.objectbox.internal.CursorFactory<EventEntry> cursorFactory = new EventEntryCursor.EventEntryCursorFactory();

  /**
   * Package-private, so code outside this package gets it only through getIdGetter.
   */
  static final EventEntryIdGetter idGetter = new EventEntryIdGetter();

  /**
   * This must stay above the Property fields. Each Property constructor receives instance, and
   * static fields initialize in the order they are written, so moving this line below them would
   * pass null into every Property.
   */
  public static final EventEntryEntityInfo instance = new EventEntryEntityInfo();

  /**
   * The arguments are the owning info, the ordinal (its index in allProperties, 0), the property
   * id in the store model (1), the Java type, the field name, true to mark the primary key, and
   * the stored name.
   */
  public static final io.objectbox.Property<EventEntry> idProperty =
      new io.objectbox.Property<EventEntry>(instance, 0, 1, long.class, "id", true, "id");

  /**
   * The shorter constructor form, used for ordinary non-key fields: ordinal 1, model id 2, stored
   * under the field name.
   */
  public static final io.objectbox.Property<EventEntry> accountIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 1, 2, long.class, "accountId");

  /**
   * Three Date columns follow in a row, with ordinals 2 to 4 and model ids 3 to 5.
   */
  public static final io.objectbox.Property<EventEntry> eventDateProperty =
      new io.objectbox.Property<EventEntry>(instance, 2, 3, java.util.Date.class, "eventDate");

  public static final io.objectbox.Property<EventEntry> paymentDateProperty =
      new io.objectbox.Property<EventEntry>(instance, 3, 4, java.util.Date.class, "paymentDate");

  public static final io.objectbox.Property<EventEntry> terminalDateProperty =
      new io.objectbox.Property<EventEntry>(instance, 4, 5, java.util.Date.class, "terminalDate");

  public static final io.objectbox.Property<EventEntry> amountProperty =
      new io.objectbox.Property<EventEntry>(instance, 5, 6, double.class, "amount");

  /**
   * The ordinal and the model id need not match. Ordinal 6 keeps this field's slot in
   * allProperties, while its model id is 19, out of step with the fields around it (ordinals 7 and
   * 8 take ids 8 and 9).
   */
  public static final io.objectbox.Property<EventEntry> amountCurrencyProperty =
      new io.objectbox.Property<EventEntry>(instance, 6, 19, String.class, "amountCurrency");

  public static final io.objectbox.Property<EventEntry> actionProperty =
      new io.objectbox.Property<EventEntry>(instance, 7, 8, String.class, "action");

  public static final io.objectbox.Property<EventEntry> statusProperty =
      new io.objectbox.Property<EventEntry>(instance, 8, 9, String.class, "status");

  public static final io.objectbox.Property<EventEntry> serviceIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 9, 10, long.class, "serviceId");

  public static final io.objectbox.Property<EventEntry> serviceNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 10, 11, String.class, "serviceName");

  public static final io.objectbox.Property<EventEntry> fareNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 11, 12, String.class, "fareName");

  public static final io.objectbox.Property<EventEntry> transportTypeIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 12, 13, long.class, "transportTypeId");

  public static final io.objectbox.Property<EventEntry> transportNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 13, 14, String.class, "transportName");

  public static final io.objectbox.Property<EventEntry> idTagNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 14, 15, String.class, "idTagName");

  public static final io.objectbox.Property<EventEntry> idTagIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 15, 16, long.class, "idTagId");

  /**
   * From here the ids pull away from the ordinals: ordinal 16 takes id 18, and sortDate below
   * takes ordinal 17 with id 24.
   */
  public static final io.objectbox.Property<EventEntry> ticketNumberProperty =
      new io.objectbox.Property<EventEntry>(instance, 16, 18, String.class, "ticketNumber");

  public static final io.objectbox.Property<EventEntry> sortDateProperty =
      new io.objectbox.Property<EventEntry>(instance, 17, 24, java.util.Date.class, "sortDate");

  public static final io.objectbox.Property<EventEntry> paramsProperty =
      new io.objectbox.Property<EventEntry>(instance, 18, 25, String.class, "params");

  /**
   * Primitive int column, so it holds 0 rather than null when unset.
   */
  public static final io.objectbox.Property<EventEntry> actionTypeProperty =
      new io.objectbox.Property<EventEntry>(instance, 19, 26, int.class, "actionType");

  public static final io.objectbox.Property<EventEntry> panHashProperty =
      new io.objectbox.Property<EventEntry>(instance, 20, 27, String.class, "panHash");

  /**
   * Stored as a String column while the entity field holds a LatLng. The last two arguments name
   * EventEntry.LocationConverter and the LatLng type, and the store converts between them on each
   * read and write of this column.
   */
  public static final io.objectbox.Property<EventEntry> positionProperty =
      new io.objectbox.Property<EventEntry>(instance, 21, 28, String.class, "position", false, "position", EventEntry.LocationConverter.class, com.google.android.gms.maps.model.LatLng.class);

  /**
   * Uses the same converter as position. Its ordinal is 22 but its model id is 31, higher than the
   * ids of the next two properties (29 and 30).
   */
  public static final io.objectbox.Property<EventEntry> position2Property =
      new io.objectbox.Property<EventEntry>(instance, 22, 31, String.class, "position2", false, "position2", EventEntry.LocationConverter.class, com.google.android.gms.maps.model.LatLng.class);

  public static final io.objectbox.Property<EventEntry> orderNumberProperty =
      new io.objectbox.Property<EventEntry>(instance, 23, 29, String.class, "orderNumber");

  public static final io.objectbox.Property<EventEntry> deviceNumberProperty =
      new io.objectbox.Property<EventEntry>(instance, 24, 30, String.class, "deviceNumber");

  public static final io.objectbox.Property<EventEntry> parentIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 25, 32, long.class, "parentId");

  /**
   * Ordinal 26 with model id 43, the largest id given to a String field before the later
   * additions.
   */
  public static final io.objectbox.Property<EventEntry> parametersQrProperty =
      new io.objectbox.Property<EventEntry>(instance, 26, 43, String.class, "parametersQr");

  public static final io.objectbox.Property<EventEntry> transportTypeProperty =
      new io.objectbox.Property<EventEntry>(instance, 27, 34, String.class, "transportType");

  public static final io.objectbox.Property<EventEntry> fareShortNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 28, 35, String.class, "fareShortName");

  public static final io.objectbox.Property<EventEntry> depIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 29, 36, String.class, "depId");

  public static final io.objectbox.Property<EventEntry> regIdProperty =
      new io.objectbox.Property<EventEntry>(instance, 30, 37, String.class, "regId");

  public static final io.objectbox.Property<EventEntry> merchantNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 31, 38, String.class, "merchantName");

  public static final io.objectbox.Property<EventEntry> merchantLoginProperty =
      new io.objectbox.Property<EventEntry>(instance, 32, 39, String.class, "merchantLogin");

  public static final io.objectbox.Property<EventEntry> stpId1Property =
      new io.objectbox.Property<EventEntry>(instance, 33, 40, long.class, "stpId1");

  public static final io.objectbox.Property<EventEntry> stpId2Property =
      new io.objectbox.Property<EventEntry>(instance, 34, 41, long.class, "stpId2");

  public static final io.objectbox.Property<EventEntry> idtagTypeProperty =
      new io.objectbox.Property<EventEntry>(instance, 35, 45, String.class, "idtagType");

  /**
   * Stored as bytes through the library's StringMapConverter, while the entity field is a Map.
   */
  public static final io.objectbox.Property<EventEntry> parametersProperty =
      new io.objectbox.Property<EventEntry>(instance, 36, 46, byte[].class, "parameters", false, "parameters", io.objectbox.converter.StringMapConverter.class, java.util.Map.class);

  /**
   * A boxed Long rather than long, so this column can hold null; deviceAmount below works the same
   * way.
   */
  public static final io.objectbox.Property<EventEntry> sourceAmountProperty =
      new io.objectbox.Property<EventEntry>(instance, 37, 47, Long.class, "sourceAmount");

  public static final io.objectbox.Property<EventEntry> deviceAmountProperty =
      new io.objectbox.Property<EventEntry>(instance, 38, 48, Long.class, "deviceAmount");

  public static final io.objectbox.Property<EventEntry> lastNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 39, 49, String.class, "lastName");

  public static final io.objectbox.Property<EventEntry> firstNameProperty =
      new io.objectbox.Property<EventEntry>(instance, 40, 50, String.class, "firstName");

  /**
   * The index of each entry must equal the ordinal passed to its Property: idProperty is at 0 and
   * firstNameProperty at 40, which makes 41 entries. A new field is appended here with the next
   * ordinal. The unchecked suppression is needed because Java cannot create a generic array
   * directly.
   */
  @SuppressWarnings("unchecked")
  public static final io.objectbox.Property<EventEntry>[] allProperties = new io.objectbox.Property[]{
      idProperty,
      accountIdProperty,
      eventDateProperty,
      paymentDateProperty,
      terminalDateProperty,
      amountProperty,
      amountCurrencyProperty,
      actionProperty,
      statusProperty,
      serviceIdProperty,
      serviceNameProperty,
      fareNameProperty,
      transportTypeIdProperty,
      transportNameProperty,
      idTagNameProperty,
      idTagIdProperty,
      ticketNumberProperty,
      sortDateProperty,
      paramsProperty,
      actionTypeProperty,
      panHashProperty,
      positionProperty,
      position2Property,
      orderNumberProperty,
      deviceNumberProperty,
      parentIdProperty,
      parametersQrProperty,
      transportTypeProperty,
      fareShortNameProperty,
      depIdProperty,
      regIdProperty,
      merchantNameProperty,
      merchantLoginProperty,
      stpId1Property,
      stpId2Property,
      idtagTypeProperty,
      parametersProperty,
      sourceAmountProperty,
      deviceAmountProperty,
      lastNameProperty,
      firstNameProperty
  };

  /**
   * An alias of the id property, kept as its own public field.
   */
  public static final io.objectbox.Property<EventEntry> defaultProperty = idProperty;

  /**
   * Reads the primary key straight from the entity's id field; a null object throws
   * NullPointerException.
   */
  static final class EventEntryIdGetter implements io.objectbox.internal.IdGetter<EventEntry> {
    @Override
    public long getId(EventEntry object) {
      return object.id;
    }
  }


  @Override
  public io.objectbox.Property<EventEntry>[] getAllProperties() {
    // Returns the shared static array itself, so any change made to its elements is seen by every
    // caller.
    return allProperties;
  }

  @Override
  public Class<EventEntry> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getDbName() {
    // The same literal as getEntityName; both give the entity's name to the store.
    return "EventEntry";
  }

  @Override
  public io.objectbox.internal.CursorFactory<EventEntry> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getEntityName() {
    return "EventEntry";
  }

  @Override
  public int getEntityId() {
    // A fixed entity id for this type in the store model; nothing in this class derives it.
    return 1;
  }

  @Override

  public io.objectbox.Property<EventEntry> getIdProperty() {

      // The same object as defaultProperty and allProperties[0].
      return idProperty;

  }


  @Override
  public io.objectbox.internal.IdGetter<EventEntry> getIdGetter() {
    return idGetter;
  }
}
