/*
 * Describes the AccountLimit entity to ObjectBox. It provides four static Property descriptors
 * (id, accountId, limit and notified) for building queries, a factory the store uses to create
 * AccountLimitCursor instances, and an id getter that reads the object's id field. Every accessor
 * returns these shared statics or fixed values, so the single __INSTANCE serves all callers.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "AccountLimit". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AccountLimitEntityInfo implements EntityInfo<AccountLimit> {

    public static final Class<AccountLimit> entityClass = AccountLimit.class;

    public static final CursorFactory<AccountLimit> cursorFactory = new AccountLimitCursor.Factory();

    static final AccountLimitIdGetter idGetter = new AccountLimitIdGetter();

    static final class AccountLimitIdGetter implements IdGetter<AccountLimit> {
        @Override
        public long getId(AccountLimit object) {
            return object.id;
        }
    }

    /**
     * __INSTANCE must be initialized before the Property fields below, because each of them passes
     * it to its constructor. Static fields initialize top to bottom, so moving this line lower
     * would give them null.
     */
    public final static AccountLimitEntityInfo __INSTANCE = new AccountLimitEntityInfo();

    /**
     * The arguments are the owning entity, the ordinal (its position in __ALL_PROPERTIES), the
     * property id, the Java type and the name. true marks this as the id property, and the last
     * argument is its database name.
     */
    public final static Property<AccountLimit> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AccountLimit> accountId = new Property<>(__INSTANCE, 1, 2, long.class, "accountId");

    public final static Property<AccountLimit> limit = new Property<>(__INSTANCE, 2, 3, double.class, "limit");

    public final static Property<AccountLimit> notified = new Property<>(__INSTANCE, 3, 4, boolean.class, "notified");

    @SuppressWarnings("unchecked")
    public final static Property<AccountLimit>[] __ALL_PROPERTIES = new Property[]{
            id,
            accountId,
            limit,
            notified
    };

    public final static Property<AccountLimit> __ID_PROPERTY = id;

    @Override
    public Property<AccountLimit>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<AccountLimit> getCursorFactory() {
        return cursorFactory;
    }

    @Override

    public io.objectbox.Property<AccountLimit> getIdProperty() {

        return id;

    }


    @Override
    public IdGetter<AccountLimit> getIdGetter() {
        return idGetter;
    }

    @Override
    public String getDbName() {
        return "AccountLimit";
    }

    @Override
    public Class<AccountLimit> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "AccountLimit";
    }

    @Override
    public int getEntityId() {
        return 43;
    }
}
