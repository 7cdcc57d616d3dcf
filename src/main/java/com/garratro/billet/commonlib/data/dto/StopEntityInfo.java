/*
 * Describes the Stop entity to ObjectBox. It provides ten static Property descriptors for queries,
 * a factory for StopCursor, and an id getter keyed on internalId rather than on any field named
 * id. Every accessor returns these shared statics or fixed values, so the class keeps no
 * per-instance state.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Map;

/**
 * Properties for entity "Stop". Can be used for QueryBuilder and for referencing DB names.
 */
public final class StopEntityInfo implements EntityInfo<Stop> {

    public static final Class<Stop> entityClass = Stop.class;

    public static final CursorFactory<Stop> cursorFactory = new StopCursor.StopCursorFactory();

    static final StopIdGetter idGetter = new StopIdGetter();

    static final class StopIdGetter implements IdGetter<Stop> {
        @Override
        public long getId(Stop object) {
            // The store uses this value as the object's key, so internalId, not serverId, is the
            // local database id.
            return object.internalId;
        }
    }

    /**
     * This is declared ahead of the properties because each Property constructor receives it, and
     * static initialization runs in textual order.
     */
    public final static StopEntityInfo __INSTANCE = new StopEntityInfo();

    /**
     * Ordinal and property id differ here. internalId sits at position 0 in __ALL_PROPERTIES but
     * carries property id 4, while routeId is ordinal 1 with id 1, so code must not treat the two
     * numbers as interchangeable.
     */
    public final static Property<Stop> internalId = new Property<>(__INSTANCE, 0, 4, long.class, "internalId", true, "internalId");

    public final static Property<Stop> routeId = new Property<>(__INSTANCE, 1, 1, long.class, "routeId");

    public final static Property<Stop> lat = new Property<>(__INSTANCE, 2, 2, double.class, "lat");

    public final static Property<Stop> lng = new Property<>(__INSTANCE, 3, 3, double.class, "lng");

    public final static Property<Stop> serverId = new Property<>(__INSTANCE, 4, 5, long.class, "serverId");

    public final static Property<Stop> description = new Property<>(__INSTANCE, 5, 6, String.class, "description");

    public final static Property<Stop> routePointId = new Property<>(__INSTANCE, 6, 7, long.class, "routePointId");

    public final static Property<Stop> seqno = new Property<>(__INSTANCE, 7, 8, int.class, "seqno");

    public final static Property<Stop> distanceToNext = new Property<>(__INSTANCE, 8, 9, float.class, "distanceToNext");

    /**
     * The Map is stored as a byte array, which StringMapConverter converts to and from on write
     * and read. The false marks it as not the id property.
     */
    public final static Property<Stop> localizationMap = new Property<>(__INSTANCE, 9, 10, byte[].class, "localizationMap", false, "localizationMap", StringMapConverter.class, Map.class);

    /**
     * The entries are listed in ordinal order, matching the second constructor argument of each
     * property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Stop>[] __ALL_PROPERTIES = new Property[]{
            internalId,
            routeId,
            lat,
            lng,
            serverId,
            description,
            routePointId,
            seqno,
            distanceToNext,
            localizationMap
    };

    public final static Property<Stop> __ID_PROPERTY = internalId;

    @Override
    public Property<Stop>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Stop> getCursorFactory() {
        return cursorFactory;
    }

    @Override

    public io.objectbox.Property<Stop> getIdProperty() {

        return internalId;

    }


    @Override
    public IdGetter<Stop> getIdGetter() {
        return idGetter;
    }

    /**
     * Both getDbName() and getEntityName() return "Stop", the same name as the entity.
     */
    @Override
    public String getDbName() {
        return "Stop";
    }

    @Override
    public Class<Stop> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "Stop";
    }

    @Override
    public int getEntityId() {
        return 23;
    }
}
