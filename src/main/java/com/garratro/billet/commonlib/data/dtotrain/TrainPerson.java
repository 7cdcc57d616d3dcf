/*
 * Models a train passenger that ObjectBox stores and that is passed between Android components as
 * a Parcelable. Identity documents and nationality live in personDatas as keyed PersonDatas
 * entries. Each private lookup returns the first active entry with its key, else the first entry
 * with that key, else null. The setters reuse the entry a lookup finds or append a new one, and
 * mark it active. The params map holds an is_national flag. copyList makes deep copies.
 * PersonDataConverter turns the entry list into a JSON string for the database.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;

import io.objectbox.annotation.Entity;
import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Entity
public class TrainPerson implements Parcelable {

    private static final String KEY_DOCUMENT = "document_id";
    /**
     * This value is used twice: as the number stored in the document_type entry, and as the
     * dentryKey of the entry that holds the main document number.
     */
    private static final String KEY_MAIN_DOC_NUMBER = "passport_id";
    private static final String KEY_NATIONALITY = "nationality";
    /**
     * Both nationality constants are stored in the number field of the nationality entry;
     * isForeigner compares against the foreigner value only.
     */
    public static final String NATIONALITY_EG = "egp";
    public static final String NATIONALITY_FOREIGNER = "foreigner";
    private static final String KEY_PROFILE_ID = "profile_id";
    /**
     * The key in params whose value "true" marks the main document as national. Any other value,
     * or no value, counts as a passport.
     */
    private static final String PARAM_IS_NATIONAL = "is_national";
    /**
     * Transient fields are left out of database storage, but writeToParcel still writes selected,
     * coach and seat.
     */
    public transient boolean selected = false;
    public transient TCoach coach;
    public transient TSeat seat;
    public String id;
    public String firstName;
    public String patronymicName;
    public String lastName;
    /**
     * Gender codes: 0 means not set, 1 male, 2 female, as used by the isMale/isFemale and set*
     * methods below.
     */
    public int gender = 0;
    public String address;
    public String email;
    public String phone;
    /**
     * TrainPersonCursor.put writes the id the store returns into this field, so a value of 0
     * before the first put becomes the assigned id.
     */
    public long internalId;
    /**
     * Keyed document and nationality entries. An entry's dentryKey names its kind and its number
     * holds the value; the cursor stores the list as JSON through PersonDataConverter.
     */
    public ArrayList<PersonDatas> personDatas;

    /**
     * params = {
     * "is_national": "true|false" (تحديد هل جواز السفر مصري أم أجنبي)
     * }
     */
    public Map<String, String> params;

    /**
     * Returns the number of the document_id entry, preferring an active one, or null when there is
     * none.
     */
    public String getProfileDocNumber() {
        PersonDatas data = getProfileDocNumberData();
        return data == null ? null : data.number;
    }

    /**
     * The profile type id is kept in the number field of the profile_id entry.
     */
    public String getProfileTypeId() {
        PersonDatas data = getProfileTypeData();
        return data == null ? null : data.number;
    }

    public String getMainDocNumber() {
        PersonDatas data = getMainDocNumberData();
        return data != null ? data.number : null;
    }

    /**
     * Returns false when there is no nationality entry, so a passenger counts as national unless
     * the foreigner value was set.
     */
    public boolean isForeigner() {
        PersonDatas nationalityData = getNationalityData();
        return nationalityData != null && NATIONALITY_FOREIGNER.equals(nationalityData.number);
    }

    public boolean isMale() {
        return gender == 1;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    public void setNoGender() {
        gender = 0;
    }

    public void setMale() {
        gender = 1;
    }

    public void setFemale() {
        gender = 2;
    }

    /**
     * Creates the list if it is null. Reuses the nationality entry the lookup finds, active first,
     * or appends a new one. It then sets the value and forces the entry active.
     */
    public void setForeigner(boolean foreigner) {
        if (personDatas == null) {
            personDatas = new ArrayList<>();
        }
        PersonDatas nationalityData = getNationalityData();
        if (nationalityData == null) {
            nationalityData = new PersonDatas();
            nationalityData.dentryKey = KEY_NATIONALITY;
            personDatas.add(nationalityData);
        }
        nationalityData.number = foreigner ? NATIONALITY_FOREIGNER : NATIONALITY_EG;
        nationalityData.active = true;
    }

    /**
     * Stores the inverse of foreignDoc under is_national. For example, foreignDoc=true stores
     * "false", and isMainDocPassport then returns true. It then makes sure a document_type entry
     * exists whose number is "passport_id", and sets the document number in the entry keyed by
     * that value.
     */
    public void setMainDocNumber(String number, boolean foreignDoc) {
        if (personDatas == null) {
            personDatas = new ArrayList<>();
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(PARAM_IS_NATIONAL, foreignDoc ? "false" : "true");

        PersonDatas mainDocTypeData = getMainDocTypeData();
        if (mainDocTypeData == null) {
            mainDocTypeData = new PersonDatas();
            mainDocTypeData.dentryKey = "document_type";
            personDatas.add(mainDocTypeData);
        }
        mainDocTypeData.number = KEY_MAIN_DOC_NUMBER;
        mainDocTypeData.active = true;

        PersonDatas data = getMainDocNumberData();
        if (data == null) {
            data = new PersonDatas();
            // The type entry's number was set to KEY_MAIN_DOC_NUMBER just above, so the new entry
            // carries the key that getMainDocNumberData searches for on later calls.
            data.dentryKey = mainDocTypeData.number;
            personDatas.add(data);
        }
        data.number = number;
        data.active = true;
    }

    /**
     * Sets the profile_id and document_id entries, creating either one if missing. It then
     * deactivates every other entry with those keys, so the active-first lookups return the values
     * just written.
     */
    public void setProfileDocument(String dtoprofileId, String profileNumber) {
        if (personDatas == null) {
            personDatas = new ArrayList<>();
        }
        PersonDatas dataType = getProfileTypeData();
        if (dataType == null) {
            dataType = new PersonDatas();
            dataType.dentryKey = KEY_PROFILE_ID;
            personDatas.add(dataType);
        }
        dataType.number = dtoprofileId;
        dataType.active = true;

        PersonDatas data = getProfileDocNumberData();
        if (data == null) {
            data = new PersonDatas();
            data.dentryKey = KEY_DOCUMENT;
            personDatas.add(data);
        }
        data.number = profileNumber;
        data.active = true;

        // PersonDatas does not override equals, so these comparisons are by reference and exclude
        // exactly the two entries set above.
        for (PersonDatas personData : personDatas) {
            if (!personData.equals(dataType) && !personData.equals(data) &&
                    (KEY_PROFILE_ID.equals(personData.dentryKey)
                            || KEY_DOCUMENT.equals(personData.dentryKey))) {
                personData.active = false;
            }
        }
    }

    /**
     * The patronymic is added only when it is non-empty. For example, "Ann", "", "Lee" gives "Ann
     * Lee", and "Ann", "Marie", "Lee" gives "Ann Marie Lee".
     */
    public String getNameFull() {
        return firstName + (TextUtils.isEmpty(patronymicName) ? "" : (" " + patronymicName)) + " " + lastName;
    }

    /**
     * True unless is_national is exactly "true". A null map or a missing key counts as a passport.
     */
    public boolean isMainDocPassport() {
        return params == null || params.get(PARAM_IS_NATIONAL) == null || !"true".equals(params.get(PARAM_IS_NATIONAL));
    }

    /**
     * Two passes: the first returns an active document_type entry, and the second falls back to
     * any entry with that key. The four lookups below follow the same pattern for their own keys.
     */
    private PersonDatas getMainDocTypeData() {
        if (personDatas != null) {
            for (PersonDatas pd : personDatas) {
                if (pd.active && "document_type".equals(pd.dentryKey)) {
                    return pd;
                }
            }
            for (PersonDatas pd : personDatas) {
                if ("document_type".equals(pd.dentryKey)) {
                    return pd;
                }
            }
        }
        return null;
    }

    private PersonDatas getMainDocNumberData() {
        if (personDatas != null) {
            for (PersonDatas pd : personDatas) {
                if (pd.active && KEY_MAIN_DOC_NUMBER.equals(pd.dentryKey)) {
                    return pd;
                }
            }
            for (PersonDatas pd : personDatas) {
                if (KEY_MAIN_DOC_NUMBER.equals(pd.dentryKey)) {
                    return pd;
                }
            }
        }
        return null;
    }

    private PersonDatas getNationalityData() {
        if (personDatas != null) {
            for (PersonDatas pd : personDatas) {
                if (pd.active && KEY_NATIONALITY.equals(pd.dentryKey)) {
                    return pd;
                }
            }
            for (PersonDatas pd : personDatas) {
                if (KEY_NATIONALITY.equals(pd.dentryKey)) {
                    return pd;
                }
            }
        }
        return null;
    }

    private PersonDatas getProfileTypeData() {
        if (personDatas != null) {
            for (PersonDatas pd : personDatas) {
                if (pd.active && KEY_PROFILE_ID.equals(pd.dentryKey)) {
                    return pd;
                }
            }
            for (PersonDatas pd : personDatas) {
                if (KEY_PROFILE_ID.equals(pd.dentryKey)) {
                    return pd;
                }
            }
        }
        return null;
    }

    private PersonDatas getProfileDocNumberData() {
        if (personDatas != null) {
            for (PersonDatas pd : personDatas) {
                if (pd.active && KEY_DOCUMENT.equals(pd.dentryKey)) {
                    return pd;
                }
            }
            for (PersonDatas pd : personDatas) {
                if (KEY_DOCUMENT.equals(pd.dentryKey)) {
                    return pd;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two persons are equal when they are the same instance, or when both ids are non-null and
        // equal; an id-less person equals only itself.
        return super.equals(obj) || (id != null && obj instanceof TrainPerson && ((TrainPerson) obj).id != null && id.equals(((TrainPerson) obj).id));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: id-based when an id is present, identity-based otherwise.
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Needed for an empty person, as used by copy().
     */
    public TrainPerson() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one method
     * must be added at the same position in the other.
     */
    protected TrainPerson(Parcel in) {
        selected = in.readByte() != 0;
        coach = in.readParcelable(TCoach.class.getClassLoader());
        seat = in.readParcelable(TSeat.class.getClassLoader());
        id = in.readString();
        firstName = in.readString();
        patronymicName = in.readString();
        lastName = in.readString();
        gender = in.readInt();
        address = in.readString();
        email = in.readString();
        phone = in.readString();
        internalId = in.readLong();
        personDatas = in.createTypedArrayList(PersonDatas.CREATOR);
        // Only the is_national value crosses the parcel. If it was null, params stays null, and
        // any other keys in params are not carried over.
        String isNational = in.readString();
        if (isNational != null) {
            params = new HashMap<>();
            params.put(PARAM_IS_NATIONAL, isNational);
        }
    }

    public static final Creator<TrainPerson> CREATOR = new Creator<TrainPerson>() {
        @Override
        public TrainPerson createFromParcel(Parcel in) {
            return new TrainPerson(in);
        }

        @Override
        public TrainPerson[] newArray(int size) {
            return new TrainPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeParcelable(coach, flags);
        dest.writeParcelable(seat, flags);
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(patronymicName);
        dest.writeString(lastName);
        dest.writeInt(gender);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeLong(internalId);
        dest.writeTypedList(personDatas);
        // Writes only the is_national entry of params, or null, which the Parcel constructor reads
        // back.
        dest.writeString(params == null ? null : params.get(PARAM_IS_NATIONAL));
    }

    /**
     * Returns a new list of deep copies. A null list throws NullPointerException when iterated.
     */
    public static List<TrainPerson> copyList(List<TrainPerson> list) {
        ArrayList<TrainPerson> ret = new ArrayList<>();
        for (TrainPerson trainPerson : list) {
            ret.add(trainPerson.copy());
        }
        return ret;
    }

    /**
     * Copies persisted fields and makes new params and personDatas containers, so editing the copy
     * leaves the source intact. selected, coach and seat keep their defaults.
     */
    private TrainPerson copy() {
        TrainPerson ret = new TrainPerson();
        ret.internalId = this.internalId;
        ret.id = this.id;
        ret.firstName = this.firstName;
        ret.patronymicName = this.patronymicName;
        ret.lastName = this.lastName;
        ret.gender = this.gender;
        ret.address = this.address;
        ret.email = this.email;
        ret.phone = this.phone;
        if (this.params != null) {
            ret.params = new HashMap<>(this.params);
        }
        if (this.personDatas != null) {
            ret.personDatas = new ArrayList<>();
            for (PersonDatas personData : this.personDatas) {
                ret.personDatas.add(PersonDatas.duplicate(personData));
            }
        }
        return ret;
    }

    /**
     * One keyed data entry of a person: dentryKey names the kind, number holds the value, and
     * active decides which of several same-key entries the lookups prefer.
     */
    @Keep
    public static class PersonDatas implements Parcelable {

        public String personId;
        public String number;
        public boolean active;
        public String dentryKey;
        /**
         * Defaults to "data_type", but the JSON converter replaces it with an empty string when
         * the stored object has no dkey.
         */
        public String dkey = "data_type";
        public String id;

        public PersonDatas() {
        }

        /**
         * The order is active, dentryKey, dkey, number, personId, id, and it must match
         * writeToParcel in this class.
         */
        protected PersonDatas(Parcel in) {
            active = in.readInt() == 1;
            dentryKey = in.readString();
            dkey = in.readString();
            number = in.readString();
            personId = in.readString();
            id = in.readString();
        }

        /**
         * Exposes the private copy to TrainPerson.copy within the package.
         */
        static PersonDatas duplicate(PersonDatas data) {
            return data.copy();
        }

        private PersonDatas copy() {
            PersonDatas ret = new PersonDatas();
            ret.personId = this.personId;
            ret.number = this.number;
            ret.active = this.active;
            ret.dentryKey = this.dentryKey;
            ret.dkey = this.dkey;
            ret.id = this.id;
            return ret;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(active ? 1 : 0);
            dest.writeString(dentryKey);
            dest.writeString(dkey);
            dest.writeString(number);
            dest.writeString(personId);
            dest.writeString(id);
        }

        public static final Creator<PersonDatas> CREATOR = new Creator<PersonDatas>() {
            @Override
            public PersonDatas createFromParcel(Parcel in) {
                return new PersonDatas(in);
            }

            @Override
            public PersonDatas[] newArray(int size) {
                return new PersonDatas[size];
            }
        };
    }

    /**
     * Converts the entry list to and from a JSON array with one object per entry, stored as a
     * single string column.
     */
    static class PersonDataConverter implements PropertyConverter<List<PersonDatas>, String> {

        @Override
        public List<PersonDatas> convertToEntityProperty(String databaseValue) {
            // A null or empty column, or JSON that fails to parse, yields a null list rather than
            // an empty one.
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            try {
                final List<PersonDatas> ret = new ArrayList<>();
                final JSONArray jarr = new JSONArray(databaseValue);
                for (int i = 0; i < jarr.length(); i++) {
                    final JSONObject jobj = jarr.getJSONObject(i);
                    PersonDatas pd = new PersonDatas();
                    // optBoolean and optString give false and "" for missing keys. id and personId
                    // are set only when present, so they otherwise stay null.
                    pd.active = jobj.optBoolean("active");
                    pd.dentryKey = jobj.optString("dentryKey");
                    pd.dkey = jobj.optString("dkey");
                    pd.number = jobj.optString("number");
                    if (jobj.has("id"))
                        pd.id = jobj.optString("id");
                    if (jobj.has("personId"))
                        pd.personId = jobj.optString("personId");
                    ret.add(pd);
                }
                return ret;
            } catch (JSONException ex) {
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(List<PersonDatas> entityProperty) {
            // A null or empty list is stored as null, so an empty list reads back as null.
            if (entityProperty == null || entityProperty.size() == 0) {
                return null;
            }
            try {
                final JSONArray jarr = new JSONArray();
                for (int i = 0; i < entityProperty.size(); i++) {
                    final PersonDatas pd = entityProperty.get(i);
                    JSONObject jObj = new JSONObject();
                    jObj.put("active", pd.active);
                    jObj.put("dentryKey", pd.dentryKey);
                    jObj.put("dkey", pd.dkey);
                    jObj.put("number", pd.number);
                    // On Android, putting a null value removes the key, so a null id or personId
                    // is left out and reads back as null.
                    jObj.put("id", pd.id);
                    jObj.put("personId", pd.personId);
                    jarr.put(jObj);
                }
                return jarr.toString();
            } catch (JSONException ex) {
                // After logging, it returns an empty string, which convertToEntityProperty turns
                // back into a null list.
                AuditEvent.logException(ex);
                AppUtils.logError(ex);
                return "";
            }
        }
    }
}
