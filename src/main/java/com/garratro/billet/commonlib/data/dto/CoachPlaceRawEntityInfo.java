/*
 * Maps CoachPlaceRaw onto ObjectBox. The long dbId is the store key, while id is an ordinary
 * String column. Two properties, topLeft and params, hold nested types that converters turn into
 * Strings for storage. The remaining fields are plain Strings and booleans.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CoachPlaceRawEntityInfo implements EntityInfo<CoachPlaceRaw> {

public static final java.lang.Class<CoachPlaceRaw> __ENTITY_CLASS = CoachPlaceRaw.class;

public static final CursorFactory<CoachPlaceRaw> __CURSOR_FACTORY = new CoachPlaceRawCursor.CoachPlaceRawCursorFactory();

static final CoachPlaceRawIdGetter __ID_GETTER = new CoachPlaceRawIdGetter();

// Created before the properties below, which reference it.
public static final CoachPlaceRawEntityInfo instance = new CoachPlaceRawEntityInfo();

/**
 * dbId, not the String id below, is the key, so lookups by key, __ID_PROPERTY and getIdProperty
 * all use this long.
 */
public static final Property<CoachPlaceRaw> dbId =
    new Property<>(instance, 0, 1, long.class, "dbId", true, "dbId");

public static final Property<CoachPlaceRaw> id =
    new Property<>(instance, 1, 2, String.class, "id");

/**
 * coachId has property id 8 although it sits at ordinal 2. The second number is the model id and
 * does not follow ordinal order, so copy both numbers exactly when editing this property.
 */
public static final Property<CoachPlaceRaw> coachId =
    new Property<>(instance, 2, 8, String.class, "coachId");

public static final Property<CoachPlaceRaw> number =
    new Property<>(instance, 3, 3, String.class, "number");

/**
 * The stored type is String. TopLeftConverter converts between CoachPlaceRaw.TopLeft and that
 * String on each write and read, so the converter has to accept Strings written before any change
 * to TopLeft.
 */
public static final Property<CoachPlaceRaw> topLeft =
    new Property<>(instance, 4, 4, String.class, "topLeft", false, "topLeft", CoachPlaceRaw.TopLeftConverter.class, CoachPlaceRaw.TopLeft.class);

/**
 * Follows the same pattern as topLeft, using ParamsConverter with CoachPlaceRaw.Params as the
 * in-memory type.
 */
public static final Property<CoachPlaceRaw> params =
    new Property<>(instance, 5, 5, String.class, "params", false, "params", CoachPlaceRaw.ParamsConverter.class, CoachPlaceRaw.Params.class);

public static final Property<CoachPlaceRaw> locked =
    new Property<>(instance, 6, 6, boolean.class, "locked");

public static final Property<CoachPlaceRaw> sold =
    new Property<>(instance, 7, 7, boolean.class, "sold");

@Override
public Property<CoachPlaceRaw>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

@SuppressWarnings("unchecked")
public static final Property<CoachPlaceRaw>[] __ALL_PROPERTIES = new Property[]{
    dbId,
    id,
    coachId,
    number,
    topLeft,
    params,
    locked,
    sold
};

public static final Property<CoachPlaceRaw> __ID_PROPERTY = dbId;

@Override
public java.lang.Class<CoachPlaceRaw> getEntityClass() {
    return CoachPlaceRaw.class;
}

@Override
public String getDbName() {
    return "CoachPlaceRaw";
}

@Override
public int getEntityId() {
    return 56;
}

@Override

public io.objectbox.Property<CoachPlaceRaw> getIdProperty() {

    return dbId;

}


@Override
public IdGetter<CoachPlaceRaw> getIdGetter() {
    return __ID_GETTER;
}

@Override
public CursorFactory<CoachPlaceRaw> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "CoachPlaceRaw";
}

/**
 * Returns dbId, which matches __ID_PROPERTY, not the String id property.
 */
static final class CoachPlaceRawIdGetter implements IdGetter<CoachPlaceRaw> {
    @Override
    public long getId(CoachPlaceRaw object) {
        return object.dbId;
    }
}

}
