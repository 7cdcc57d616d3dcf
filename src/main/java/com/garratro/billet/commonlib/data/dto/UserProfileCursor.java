/*
 * Writes UserProfile objects into the ObjectBox store using two collect calls. collect430000 with
 * PUT_FLAG_FIRST sends the four string fields and params, then collect313311 with
 * PUT_FLAG_COMPLETE sends lastName, gender and the key. The Factory creates a cursor per
 * transaction handle, and each cursor holds its own StringMapConverter for params.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

/**
 * Cursor class for {@link UserProfile}. Used for object put/get operations.
 */
public final class UserProfileCursor extends Cursor<UserProfile> {
    static final class Factory implements CursorFactory<UserProfile> {
        @Override
        public Cursor<UserProfile> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserProfileCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final UserProfileEntityInfo.UserProfileIdGetter ID_GETTER = UserProfileEntityInfo.idGetter;

    private static final int __ID_email = UserProfileEntityInfo.emailProperty.id;
    private static final int __ID_phone = UserProfileEntityInfo.phoneProperty.id;
    private static final int __ID_firstName = UserProfileEntityInfo.firstNameProperty.id;
    private static final int __ID_patronymicName = UserProfileEntityInfo.patronymicNameProperty.id;
    private static final int __ID_params = UserProfileEntityInfo.paramsProperty.id;
    private static final int __ID_gender = UserProfileEntityInfo.genderProperty.id;
    private static final int __ID_lastName = UserProfileEntityInfo.lastNameProperty.id;

    /**
     * Converts the params map into the byte array stored in the database.
     */
    private final StringMapConverter paramsConverter = new StringMapConverter();

    public UserProfileCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserProfileEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(UserProfile entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(UserProfile entity) {
        // A null string gets property id 0, so the collect call skips it and leaves the property
        // unset.
        String email = entity.email;
        int __id1 = email != null ? __ID_email : 0;
        String phone = entity.phone;
        int __id2 = phone != null ? __ID_phone : 0;
        String firstName = entity.firstName;
        int __id3 = firstName != null ? __ID_firstName : 0;
        String patronymicName = entity.patronymicName;
        int __id4 = patronymicName != null ? __ID_patronymicName : 0;

        Map<String, String> params = entity.params;
        int __id6 = params != null ? __ID_params : 0;

        // Opens the record with key 0, and must come before the completing call below. params is
        // converted only when non-null, so a null map is skipped like a null string.
        collect430000(
                this.cursor, 0, PUT_FLAG_FIRST,
                __id1, email, __id2, phone, __id3, firstName, __id4, patronymicName, __id6,
                __id6 != 0 ? paramsConverter.convertToDatabaseValue(params) : null, 0, null, 0, null);

        String lastName = entity.lastName;
        int __id5 = lastName != null ? __ID_lastName : 0;

        // lastName did not fit the first call's four string slots, so it is sent here. gender is
        // an int and is always written. The real key, localId, is passed only in this call; 0 lets
        // the store assign one, which is written back.
        long __assignedId = collect313311(
                this.cursor, entity.localId, PUT_FLAG_COMPLETE,
                __id5, lastName, 0, null, 0, null, 0, null,
                __ID_gender, entity.gender, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0,
                0, 0);
        entity.localId = __assignedId;
        return __assignedId;
    }

}
