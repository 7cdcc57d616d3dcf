/*
 * Holds one node of a tree of configuration fields, with optional child lists fields,
 * entityObjectFields and fieldsForTemplateId, a localization map and a Params bag of settings. The
 * static lookups walk this tree depth first. In the recursive ones a non-null fields list hides
 * entityObjectFields, while fieldsForTemplateId is searched as well. Nodes move between components
 * as Parcelables, so the Parcel constructor must read values back in exactly the order
 * writeToParcel writes them.
 */
package com.garratro.billet.commonlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.annotations.SerializedName;

@Keep
public class FieldDto implements Parcelable {

    public static final Creator<FieldDto> CREATOR = new Creator<FieldDto>() {
        @Override
        public FieldDto createFromParcel(Parcel source) {
            return new FieldDto(source);
        }

        @Override
        public FieldDto[] newArray(int size) {
            return new FieldDto[size];
        }
    };

    public String id;
    public String shortName;
    public String name;
    public String key;
    public FieldDto.Params params;
    public List<FieldDto> entityObjectFields;
    public List<FieldDto> fields;
    public List<FieldDto> fieldsForTemplateId;
    /**
     * Maps language code to name; the "en" entry supplies the English name.
     */
    public Map<String, String> localizationMap;

    protected FieldDto(Parcel in) {
        this.id = in.readString();
        this.shortName = in.readString();
        this.name = in.readString();
        this.key = in.readString();
        this.params = in.readParcelable(FieldDto.Params.class.getClassLoader());
        this.entityObjectFields = in.createTypedArrayList(FieldDto.CREATOR);
        this.fields = in.createTypedArrayList(FieldDto.CREATOR);
        this.fieldsForTemplateId = in.createTypedArrayList(FieldDto.CREATOR);
        // A size of -1 marks a null map, matching writeToParcel, so null and empty maps stay
        // distinct.
        int localizationMapSize = in.readInt();
        if (localizationMapSize == -1) {
            this.localizationMap = null;
        } else {
            this.localizationMap = new HashMap<>();
            for (int i = 0; i < localizationMapSize; i++) {
                localizationMap.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public static FieldDto getCity(String nameEn, List<FieldDto> fields) {
        for (FieldDto field : fields) {
            if (field.isCity() && nameEn.equals(field.getNameEn())) {
                return field;
            }
            if (field.fields != null) {
                FieldDto f = getCity(nameEn, field.fields);
                if (f != null) {
                    return f;
                }
            } else if (field.entityObjectFields != null) {
                FieldDto f = getCity(nameEn, field.entityObjectFields);
                if (f != null) {
                    return f;
                }
            }
            if (field.fieldsForTemplateId != null) {
                FieldDto f = getCity(nameEn, field.fieldsForTemplateId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * @param fields list of fields to scan through
     * @return list of all English city names from fields list
     */
    public static List<String> getCityNames(List<FieldDto> fields) {
        Set<String> result = new HashSet<>();

        for (FieldDto f : fields) {

            if (f.isCity())
                result.add(f.getNameEn());

            if (f.fields != null) {

                for (FieldDto ff : f.fields)
                    if (ff.isCity())
                        result.add(ff.getNameEn());

            } else if (f.entityObjectFields != null) {

                for (FieldDto fff : f.entityObjectFields)
                    if (fff.isCity())
                        result.add(fff.getNameEn());

            }

            if (f.fieldsForTemplateId != null)
                for (FieldDto fff : f.fieldsForTemplateId)
                    if (fff.isCity())
                        result.add(fff.getNameEn());
        }

        return new ArrayList<>(result);
    }

    /**
     * The "en" localization is used unless it is missing or empty, in which case the plain name is
     * used; the result can be null.
     */
    public String getNameEn() {
        String nameEn = localizationMap == null ? null : localizationMap.get("en");
        nameEn = TextUtils.isEmpty(nameEn) ? name : nameEn;
        return nameEn;
    }

    public boolean isCity() {
        return "city".equals(key);
    }

    @Nullable
    public static FieldDto getCountry(String shortName, List<FieldDto> fields) {
        for (FieldDto field : fields) {
            if (field.isCountry() && shortName.equals(field.shortName)) {
                return field;
            }
            if (field.fields != null) {
                FieldDto f = getCountry(shortName, field.fields);
                if (f != null) {
                    return f;
                }
            } else if (field.entityObjectFields != null) {
                FieldDto f = getCountry(shortName, field.entityObjectFields);
                if (f != null) {
                    return f;
                }
            }
            if (field.fieldsForTemplateId != null) {
                FieldDto f = getCountry(shortName, field.fieldsForTemplateId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * With the child lists null, lookups starting from this node see no children and writeToParcel
     * writes null lists.
     */
    public void clearSubFields() {
        fields = null;
        entityObjectFields = null;
        fieldsForTemplateId = null;
    }

    public boolean isCountry() {
        return "country".equals(key);
    }

    /**
     * Returns the first localized name that differs from the English one, so
     * {"en":"Vienna","de":"Wien"} gives "Wien"; with only an English entry, the English name comes
     * back. With several other languages, HashMap iteration order decides which one is returned.
     */
    public String getNameLocal() {
        String nameEn = getNameEn();
        if (localizationMap != null) {
            for (String name : localizationMap.values()) {
                if (name != null && !name.equals(nameEn)) {
                    return name;
                }
            }
        }
        return nameEn;
    }

    /**
     * Collects every node in the tree with the given key, keyed by id. A later node with the same
     * id replaces an earlier one, and children's results overwrite their parent's.
     */
    public static Map<String, FieldDto> getFieldsByKey(String key, List<FieldDto> fields) {
        Map<String, FieldDto> result = new HashMap<>();
        for (FieldDto field: fields) {
            if (key.equals(field.key)) {
                result.put(field.id, field);
            }
            List<FieldDto> subFields = field.fields;
            // The assignment inside the condition falls back to entityObjectFields only when
            // fields is null.
            if (subFields != null || (subFields = field.entityObjectFields) != null) {
                Map<String, FieldDto> subResult = getFieldsByKey(key, subFields);
                result.putAll(subResult);
            }
            if (field.fieldsForTemplateId != null) {
                Map<String, FieldDto> subResult = getFieldsByKey(key, field.fieldsForTemplateId);
                result.putAll(subResult);
            }
        }
        return result;
    }

    /**
     * Looks only one level down, and only in the first non-null list of fields, entityObjectFields
     * and fieldsForTemplateId; with all three null the map is empty.
     */
    public Map<String, FieldDto> getDirectSubFieldsByKey(String key) {
        List<FieldDto> subFields = this.fields;
        if (subFields != null || (subFields = entityObjectFields) != null || (subFields = fieldsForTemplateId) != null) {
            List<FieldDto> requiredSubFields = new ArrayList<>(subFields);
            Map<String, FieldDto> result = new HashMap<>();
            for (FieldDto field: requiredSubFields) {
                if (key.equals(field.key)) {
                    result.put(field.id, field);
                }
            }
            return result;
        }
        return new HashMap<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, with entityObjectFields before fields, must match the Parcel constructor
        // field for field.
        dest.writeString(this.id);
        dest.writeString(this.shortName);
        dest.writeString(this.name);
        dest.writeString(this.key);
        dest.writeParcelable(this.params, flags);
        dest.writeTypedList(this.entityObjectFields);
        dest.writeTypedList(this.fields);
        dest.writeTypedList(this.fieldsForTemplateId);
        // -1 stands for a null map; otherwise the size is followed by key-value pairs.
        if (this.localizationMap == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(localizationMap.size());
            for (Map.Entry<String, String> entry: localizationMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Keep
    public static class Params implements Parcelable {

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public String autoPassword;
        public String url;
        public String coordinates;
        public String android;
        public String socialLinks;
        public String mapSettings;
        public String smsTimerEnforce;
        public String smsTimer;
        /**
         * The JSON key "3dsTimer" starts with a digit and so cannot be a Java field name;
         * SerializedName maps it onto this field.
         */
        @SerializedName("3dsTimer")
        public Integer payment3dsSeconds;

        public String supportEmail;
        public String hideAddAccount;
        public String hideAddBank;
        public String hideAddTransport;
        public String hideBlockTransport;
        public String disablePayFromEmpty;
        public String amountPayFromEmpty;
        public String loginType;
        public String createPinCheck;
        public String validatePinRetries;
        public String validatePinTimeout;
        public String transportCardLimit;
        public String virtualCardLimit;
        public String maxTopupAmount;
        public String topupCode;
        public String require3DS;
        public String feedbackMoreUrl;
        public String hideRegister;
        public String qrReceiptBarWidth;
        public String maskAppThumbnail;
        public String routeColors;
        public String changeContactDetailsCodeEnabled;
        public String codeWasSentEnabled;
        public String sessionsEnabled;
        public String usePutDelete;
        public String blockingSequences;
        public String demoUsers;
        public String actualTicketStatusEnr;
        public String tmpYemenWithdrawCutCode;
        public String ticketStoreMode;
        public String disableBankCardNfcRead;
        public String showTagBalanceInfo;
        public String allowDeleteAccount;
        public String allowDeleteBank;
        public String allowDeleteTransport;
        public String allowDeleteVirtual;
        public String allowFundsTransfer;
        public String allowInstantNfc;
        public String allowNfcPayForQrCard;
        public String allowNfcPayTransport;
        public String allowNfcPayVirtual;
        public String allowQrPay533830;
        public String allowQrPayForQrCard;
        public String allowQrPayTransport;
        public String allowQrPayVirtual;
        public String allowSkipPin;
        public String checkTamperedDevice;
        public String integrityProtection;
        public String integrityProtection1;
        public String integrityProtection2;

        protected Params(Parcel in) {
            this.url = in.readString();
            this.coordinates = in.readString();
            this.android = in.readString();
            this.socialLinks = in.readString();
            this.mapSettings = in.readString();
            this.smsTimer = in.readString();
            // A presence byte comes before the Integer so that null survives: 0 means null, and 1
            // means an int follows.
            this.payment3dsSeconds = in.readByte() == 0 ? null : in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must stay in step with the Parcel constructor above.
            dest.writeString(this.url);
            dest.writeString(this.coordinates);
            dest.writeString(this.android);
            dest.writeString(this.socialLinks);
            dest.writeString(this.mapSettings);
            dest.writeString(this.smsTimer);
            if (this.payment3dsSeconds == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(this.payment3dsSeconds);
            }
        }
    }
}
