/*
 * Describes the ServiceStopRaw entity to the ObjectBox database through one shared INSTANCE. That
 * instance supplies the entity's name, its fixed entity id, the cursor factory, the id getter and
 * one Property descriptor per stored field. The static block builds those descriptors after
 * INSTANCE exists, because each one refers back to it, and gathers them into ALL_PROPERTIES in
 * ordinal order. ObjectBox reads ids from entities through ID_GETTER and opens cursors through
 * CURSOR_FACTORY.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ServiceStopRawEntityInfo implements EntityInfo<ServiceStopRaw> {
   public static final Class<ServiceStopRaw> ENTITY_CLASS = ServiceStopRaw.class;
   public static final CursorFactory<ServiceStopRaw> CURSOR_FACTORY = new ServiceStopRawCursor.ServiceStopRawCursorFactory();
   static final ServiceStopRawIdGetter ID_GETTER = new ServiceStopRawIdGetter();
   /**
    * INSTANCE is declared above the static block, so its initializer runs first and every Property
    * constructor receives a non-null entity info; moving it below the block would hand them null.
    */
   public static final ServiceStopRawEntityInfo INSTANCE = new ServiceStopRawEntityInfo();
   public static final Property<ServiceStopRaw> ID;
   public static final Property<ServiceStopRaw> SHORT_NAME;
   public static final Property<ServiceStopRaw> NAME;
   public static final Property<ServiceStopRaw> LATLON;
   public static final Property<ServiceStopRaw> ADDRESS;
   public static final Property<ServiceStopRaw> PLACE_ID;
   public static final Property<ServiceStopRaw> DESCRIPTION;
   public static final Property<ServiceStopRaw> TYPE;
   public static final Property<ServiceStopRaw> SEQNO;
   public static final Property<ServiceStopRaw> ACTIVE;
   public static final Property<ServiceStopRaw>[] ALL_PROPERTIES;
   public static final Property<ServiceStopRaw> DEFAULT_PROPERTY;

   static {
      // Each Property takes its ordinal, which matches its index in ALL_PROPERTIES, then its model
      // property id, Java type and field name; id is the only property flagged as the id.
      ID = new Property(INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
      SHORT_NAME = new Property(INSTANCE, 1, 2, String.class, "shortName");
      NAME = new Property(INSTANCE, 2, 3, String.class, "name");
      // latlon is stored as a String column and converted to and from LatLonRaw through
      // LatLonRaw.DbConverter.
      LATLON = new Property(INSTANCE, 3, 4, String.class, "latlon", false, "latlon", LatLonRaw.DbConverter.class, LatLonRaw.class);
      ADDRESS = new Property(INSTANCE, 4, 5, String.class, "address");
      PLACE_ID = new Property(INSTANCE, 5, 6, String.class, "placeId");
      DESCRIPTION = new Property(INSTANCE, 6, 7, String.class, "description");
      TYPE = new Property(INSTANCE, 7, 8, Integer.TYPE, "type");
      SEQNO = new Property(INSTANCE, 8, 9, Long.TYPE, "seqno");
      ACTIVE = new Property(INSTANCE, 9, 10, Boolean.TYPE, "active");
      Property[] properties = new Property[]{ID, SHORT_NAME, NAME, LATLON, ADDRESS, PLACE_ID, DESCRIPTION, TYPE, SEQNO, ACTIVE};
      ALL_PROPERTIES = properties;
      DEFAULT_PROPERTY = ID;
   }

   @Override
   public Property<ServiceStopRaw>[] getAllProperties() {
      return ALL_PROPERTIES;
   }

   @Override
   public Class<ServiceStopRaw> getEntityClass() {
      return ENTITY_CLASS;
   }

   @Override
   public String getDbName() {
      return "ServiceStopRaw";
   }

   @Override
   public CursorFactory<ServiceStopRaw> getCursorFactory() {
      return CURSOR_FACTORY;
   }

   @Override
   public String getEntityName() {
      return "ServiceStopRaw";
   }

   @Override
   public int getEntityId() {
      // The fixed model id of this entity type, returned unchanged on every call.
      return 55;
   }

   @Override

   public io.objectbox.Property<ServiceStopRaw> getIdProperty() {

       return ID;

   }


   @Override
   public IdGetter<ServiceStopRaw> getIdGetter() {
      return ID_GETTER;
   }

   /**
    * Reads the id straight from the entity's id field, the same field the ID property describes.
    */
   static final class ServiceStopRawIdGetter implements IdGetter<ServiceStopRaw> {
      @Override
      public long getId(ServiceStopRaw entity) {
         return entity.id;
      }
   }
}
