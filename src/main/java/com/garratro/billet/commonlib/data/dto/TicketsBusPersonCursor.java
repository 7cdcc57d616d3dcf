/*
 * Writes TicketsBusPerson objects into ObjectBox. put needs three native calls because ten string
 * properties exceed one call's slots: two collect400000 calls carry four strings each, and a final
 * collect313311 carries address, birthday and the ownerPerson flag. That final call completes the
 * put under entity.getId() and returns the key, which is set back with setId.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TicketsBusPersonCursor extends Cursor<TicketsBusPerson> {
    private static final TicketsBusPersonEntityInfo.TicketsBusPersonIdGetter ID_GETTER = TicketsBusPersonEntityInfo.__ID_GETTER;

    private final static int __ID_nameLast = TicketsBusPersonEntityInfo.nameLast.id;
    private final static int __ID_nameFirst = TicketsBusPersonEntityInfo.nameFirst.id;
    private final static int __ID_nameMiddle = TicketsBusPersonEntityInfo.nameMiddle.id;
    private final static int __ID_idType = TicketsBusPersonEntityInfo.idType.id;
    private final static int __ID_gender = TicketsBusPersonEntityInfo.gender.id;
    private final static int __ID_idNumber = TicketsBusPersonEntityInfo.idNumber.id;
    private final static int __ID_phoneMobile = TicketsBusPersonEntityInfo.phoneMobile.id;
    private final static int __ID_email = TicketsBusPersonEntityInfo.email.id;
    private final static int __ID_address = TicketsBusPersonEntityInfo.address.id;
    private final static int __ID_birthday = TicketsBusPersonEntityInfo.birthday.id;
    private final static int __ID_ownerPerson = TicketsBusPersonEntityInfo.ownerPerson.id;


    @Override
    public long getId(TicketsBusPerson entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TicketsBusPerson entity) {
        // Key for the calls before the last; only the completing call passes the entity's own id.
        long oId = 0;

        String nameLast = entity.getNameLast();
        int __id1 = nameLast != null ? __ID_nameLast : 0;
        String nameFirst = entity.getNameFirst();
        int __id2 = nameFirst != null ? __ID_nameFirst : 0;
        String nameMiddle = entity.getNameMiddle();
        int __id3 = nameMiddle != null ? __ID_nameMiddle : 0;
        String idType = entity.getIdType();
        int __id4 = idType != null ? __ID_idType : 0;

        // Flag 1 opens the put, and a null value passes property id 0, so a person without a
        // middle name stores no nameMiddle.
        collect400000(cursor, oId, 1, __id1, nameLast, __id2, nameFirst, __id3, nameMiddle, __id4, idType);

        String gender = entity.getGender();
        int __id5 = gender != null ? __ID_gender : 0;
        String idNumber = entity.getIdNumber();
        int __id6 = idNumber != null ? __ID_idNumber : 0;
        String phoneMobile = entity.getPhoneMobile();
        int __id7 = phoneMobile != null ? __ID_phoneMobile : 0;
        String email = entity.getEmail();
        int __id8 = email != null ? __ID_email : 0;

        // Flag 0 adds to the open put without finishing it.
        collect400000(cursor, oId, 0, __id5, gender, __id6, idNumber, __id7,
                phoneMobile, __id8, email);

        String address = entity.getAddress();
        int __id10 = address != null ? __ID_address : 0;

        String birthday = entity.getBirthday();
        int __id11 = birthday != null ? __ID_birthday : 0;

        // ownerPerson goes into the first long slot as 1 or 0 and, unlike the strings, is always
        // written; flag 2 completes the put.
        long ret = collect313311(cursor, entity.getId(), 2, __id10, address, __id11, birthday,
                0, null, 0, null, __ID_ownerPerson, entity.isOwnerPerson() ? 1 : 0,
                0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0,
                0, 0.0f, 0, 0.0);

        entity.setId(ret);
        return ret;
    }

    public TicketsBusPersonCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TicketsBusPersonEntityInfo.instance, boxStoreForEntities);
    }

    static final class TicketsBusPersonCursorFactory implements CursorFactory<TicketsBusPerson> {
        @Override
        public Cursor<TicketsBusPerson> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TicketsBusPersonCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
