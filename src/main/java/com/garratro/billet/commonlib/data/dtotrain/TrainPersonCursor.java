/*
 * Writes TrainPerson objects into ObjectBox. put passes the entity's properties to the native
 * store in three collect calls: the first opens the put and the last completes it. params and
 * personDatas are converted to strings before they are passed. The id returned by the final call
 * is written back into the entity's internalId. Factory builds one cursor per transaction handle.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;

import java.util.ArrayList;
import java.util.Map;

public final class TrainPersonCursor extends Cursor<TrainPerson> {
    
    /**
     * Each cursor has its own converter instances, which put uses for the two non-string
     * properties.
     */
    private final TrainPerson.PersonDataConverter personDataConverter = new TrainPerson.PersonDataConverter();
    private final StringMapConverter paramsConverter = new StringMapConverter();
    
    private static final TrainPersonEntityInfo.InternalIdGetter idAccessor = TrainPersonEntityInfo.idGetter;
    
    private static final int idPropertyId = TrainPersonEntityInfo.idProperty.id;
    
    private static final int firstNamePropertyId = TrainPersonEntityInfo.firstNameProperty.id;
    
    private static final int patronymicPropertyId = TrainPersonEntityInfo.patronymicNameProperty.id;
    
    private static final int lastNamePropertyId = TrainPersonEntityInfo.lastNameProperty.id;
    
    private static final int genderPropertyId = TrainPersonEntityInfo.genderProperty.id;
    
    private static final int addressPropertyId = TrainPersonEntityInfo.addressProperty.id;
    
    private static final int emailPropertyId = TrainPersonEntityInfo.emailProperty.id;
    
    private static final int phonePropertyId = TrainPersonEntityInfo.phoneProperty.id;
    
    private static final int personDatasPropertyId = TrainPersonEntityInfo.personDatasProperty.id;
    
    private static final int paramsPropertyId = TrainPersonEntityInfo.paramsProperty.id;
    
    public TrainPersonCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrainPersonEntityInfo.entityInfo, boxStore);
    }
    
    @Override
    public long getId(TrainPerson entity) {
        return idAccessor.getId(entity);
    }
    
    @Override
    public long put(TrainPerson entity) {
        String id = entity.id;
        // Where a value is null, 0 is passed in place of the property id so that slot is skipped.
        // The same pattern repeats for each nullable property below.
        int idIndex = id != null ? idPropertyId : 0;
        String firstName = entity.firstName;
        int firstNameIndex = firstName != null ? firstNamePropertyId : 0;
        String patronymicName = entity.patronymicName;
        int patronymicIndex = patronymicName != null ? patronymicPropertyId : 0;
        String lastName = entity.lastName;
        int paramsIndex;
        int lastNameIndex = lastName != null ? lastNamePropertyId : 0;
        Map<String, String> params = entity.params;
        paramsIndex = params != null ? paramsPropertyId : 0;
        
        // The flag 1 marks the first call of a multi-call put. Unused slots are filled with zero
        // ids and null values.
        collect430000(this.cursor, 0, 1, idIndex, id, firstNameIndex, firstName, patronymicIndex, patronymicName, lastNameIndex, lastName,
                paramsIndex, paramsIndex != 0 ? paramsConverter.convertToDatabaseValue(params) : null, 0, null, 0, null);
        
        String address = entity.address;
        int addressIndex = address != null ? addressPropertyId : 0;
        String email = entity.email;
        int emailIndex = email != null ? emailPropertyId : 0;
        String phone = entity.phone;
        int phoneIndex = phone != null ? phonePropertyId : 0;
        ArrayList<TrainPerson.PersonDatas> personDatas = entity.personDatas;
        int personDatasIndex = personDatas != null ? personDatasPropertyId : 0;
        
        // The flag 0 marks a middle call. personDatas is written as the JSON string from
        // PersonDataConverter.
        collect400000(cursor, 0, 0, addressIndex, address, emailIndex, email, phoneIndex, phone,
                personDatasIndex, personDatasIndex != 0 ? personDataConverter.convertToDatabaseValue(personDatas) : null);
        
        // gender is a primitive int, so it is always written, including the value 0.
        int genderIndex = genderPropertyId;
        
        // The flag 2 completes the put. If the entity's internalId is 0, the store assigns a new
        // id; otherwise it updates that object. The returned id is stored on the entity.
        long internalId = collect004000(cursor, entity.internalId, 2, genderIndex, entity.gender, 0, 0, 0, 0, 0, 0);
        entity.internalId = internalId;
        return internalId;
    }

    /**
     * Lets ObjectBox create a TrainPersonCursor for a transaction and native cursor handle.
     */
    static final class Factory implements io.objectbox.internal.CursorFactory<TrainPerson> {

        @Override
        public Cursor<TrainPerson> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TrainPersonCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
