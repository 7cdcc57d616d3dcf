/*
 * Gives ObjectBox the schema of NewsItemRaw: a long key id and six String columns. Each Property
 * is bound to the shared instance with its ordinal, its model property id and its stored name. The
 * overrides return these constants so the store can build cursors and read keys.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class NewsItemRawEntityInfo implements EntityInfo<NewsItemRaw> {

public static final java.lang.Class<NewsItemRaw> __ENTITY_CLASS = NewsItemRaw.class;

public static final CursorFactory<NewsItemRaw> __CURSOR_FACTORY = new NewsItemRawCursor.Factory();

static final NewsItemRawIdGetter __ID_GETTER = new NewsItemRawIdGetter();

// Created before the properties below, which reference it.
public static final NewsItemRawEntityInfo instance = new NewsItemRawEntityInfo();

public static final Property<NewsItemRaw> id =
    new Property<>(instance, 0, 1, long.class, "id", true, "id");

public static final Property<NewsItemRaw> title =
    new Property<>(instance, 1, 2, String.class, "title");

/**
 * The date fields here are Strings, not java.util.Date, so the store keeps them as text and any
 * parsing or time ordering is left to the code that reads them.
 */
public static final Property<NewsItemRaw> publishDate =
    new Property<>(instance, 2, 5, String.class, "publishDate");

/**
 * startDate has property id 8 and endDate has 7, the reverse of their ordinals 3 and 4. Each id
 * stays bound to its own property, so swapping the ids would point each constant at the other's
 * stored data.
 */
public static final Property<NewsItemRaw> startDate =
    new Property<>(instance, 3, 8, String.class, "startDate");

public static final Property<NewsItemRaw> endDate =
    new Property<>(instance, 4, 7, String.class, "endDate");

public static final Property<NewsItemRaw> description =
    new Property<>(instance, 5, 6, String.class, "description");

public static final Property<NewsItemRaw> status =
    new Property<>(instance, 6, 9, String.class, "status");

@Override
public Property<NewsItemRaw>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * The seven entries are in ordinal order 0 to 6, which is not the order of their property ids (1,
 * 2, 5, 8, 7, 6, 9).
 */
@SuppressWarnings("unchecked")
public static final Property<NewsItemRaw>[] __ALL_PROPERTIES = new Property[]{
    id,
    title,
    publishDate,
    startDate,
    endDate,
    description,
    status
};

public static final Property<NewsItemRaw> __ID_PROPERTY = id;

@Override
public java.lang.Class<NewsItemRaw> getEntityClass() {
    return NewsItemRaw.class;
}

@Override
public String getDbName() {
    return "NewsItemRaw";
}

@Override
public int getEntityId() {
    return 62;
}

@Override

public io.objectbox.Property<NewsItemRaw> getIdProperty() {

    return id;

}


@Override
public IdGetter<NewsItemRaw> getIdGetter() {
    return __ID_GETTER;
}

@Override
public CursorFactory<NewsItemRaw> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "NewsItemRaw";
}

/**
 * Reads the id field directly; the result is 0 for an object whose id was never assigned.
 */
static final class NewsItemRawIdGetter implements IdGetter<NewsItemRaw> {
    @Override
    public long getId(NewsItemRaw object) {
        return object.id;
    }
}

}
