/*
 * Describes the TrainPerson entity to ObjectBox: its name, entity id, cursor factory, how to read
 * its id, and one Property per persisted field. ObjectBox calls these getters to map objects to
 * stored rows. Each Property carries its position in allProperties and its id in the database
 * model. The two converter-backed properties store a list and a map in another form. The static
 * fields depend on their textual order, because every Property refers to entityInfo.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import io.objectbox.internal.CursorFactory;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.IdGetter;

import java.util.ArrayList;
import java.util.Map;

public final class TrainPersonEntityInfo implements EntityInfo<TrainPerson> {

    public static final Class<TrainPerson> entityClass = TrainPerson.class;

    public static final CursorFactory<TrainPerson> cursorFactory = new TrainPersonCursor.Factory();

    static final InternalIdGetter idGetter = new InternalIdGetter();

    /**
     * Must stay above the Property fields: static initializers run top to bottom, so a Property
     * declared earlier would capture a null entityInfo.
     */
    public static final TrainPersonEntityInfo entityInfo = new TrainPersonEntityInfo();

    /**
     * The first number is the position in allProperties and the second is the model property id,
     * so 0 and 20 differ here; the true flag marks this as the id property.
     */
    public static final Property<TrainPerson> internalIdProperty = new Property<>(entityInfo, 0, 20, long.class, "internalId", true, "internalId");

    public static final Property<TrainPerson> idProperty = new Property<>(entityInfo, 1, 1, String.class, "id");

    public static final Property<TrainPerson> firstNameProperty = new Property<>(entityInfo, 2, 13, String.class, "firstName");

    public static final Property<TrainPerson> patronymicNameProperty = new Property<>(entityInfo, 3, 14, String.class, "patronymicName");

    public static final Property<TrainPerson> lastNameProperty = new Property<>(entityInfo, 4, 15, String.class, "lastName");

    public static final Property<TrainPerson> genderProperty = new Property<>(entityInfo, 5, 5, int.class, "gender");

    public static final Property<TrainPerson> addressProperty = new Property<>(entityInfo, 6, 18, String.class, "address");

    public static final Property<TrainPerson> emailProperty = new Property<>(entityInfo, 7, 19, String.class, "email");

    public static final Property<TrainPerson> phoneProperty = new Property<>(entityInfo, 8, 21, String.class, "phone");

    /**
     * Held as an ArrayList on the entity and stored as a String through
     * TrainPerson.PersonDataConverter.
     */
    public static final Property<TrainPerson> personDatasProperty = new Property<>(entityInfo, 9, 16, String.class, "personDatas", false,
            "personDatas", TrainPerson.PersonDataConverter.class, ArrayList.class);

    /**
     * Held as a Map on the entity and stored as bytes through ObjectBox's StringMapConverter.
     */
    public static final Property<TrainPerson> paramsProperty = new Property<>(entityInfo, 10, 22, byte[].class, "params", false,
            "params", StringMapConverter.class, Map.class);

    /**
     * Array order must match the first number given to each Property, running from 0 to 10.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TrainPerson>[] allProperties = new Property[]{
            internalIdProperty,
            idProperty,
            firstNameProperty,
            patronymicNameProperty,
            lastNameProperty,
            genderProperty,
            addressProperty,
            emailProperty,
            phoneProperty,
            personDatasProperty,
            paramsProperty
    };

    public static final Property<TrainPerson> __ID_PROPERTY = internalIdProperty;

    @Override
    public Property<TrainPerson>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public CursorFactory<TrainPerson> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Returns the internalId field directly; ObjectBox uses it to identify stored objects.
     */
    static final class InternalIdGetter implements IdGetter<TrainPerson> {

        @Override
        public long getId(TrainPerson object) {
            return object.internalId;
        }
    }

    @Override

    public io.objectbox.Property<TrainPerson> getIdProperty() {

        return internalIdProperty;

    }


    @Override
    public IdGetter<TrainPerson> getIdGetter() {
        return idGetter;
    }

    @Override
    public int getEntityId() {
        return 47;
    }

    @Override
    public String getEntityName() {
        return "TrainPerson";
    }

    @Override
    public Class<TrainPerson> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() {
        return "TrainPerson";
    }
}
