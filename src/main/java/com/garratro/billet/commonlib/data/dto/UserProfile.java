/*
 * Keeps the user's profile as an ObjectBox entity, read back as the first stored record, plus an
 * avatar image in an app-private file. getStored loads the profile, and mergeWithStored copies
 * incoming fields onto it and saves it. updateFromLinkedPerson builds a profile from a
 * TrainPerson, saves it through mergeWithStored, then passes it to TransportApiClient. The linked
 * person's id lives in params under KEY_MAIN_PERSON_ID, which getProfileId and getLinkedPerson
 * read back.
 */
package com.garratro.billet.commonlib.data.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainPersonEntityInfo;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Keep
@Entity
public class UserProfile {
    private final static String KEY_MAIN_PERSON_ID = "main_person_id";

    /**
     * 0 means the profile is not yet stored; UserProfileCursor writes the assigned id here on put.
     */
    public long localId = 0;

    public String email;
    public String phone;
    public int gender = GENDER_NO;
    public String firstName;
    public String patronymicName;
    public String lastName;
    /**
     * Recommended: {@link #KEY_MAIN_PERSON_ID} - this profile is linked with main actor id
     */
    public Map<String, String> params = null;

    public UserProfile() {

    }

    public static UserProfile getStored() {
        // Takes the first profile the unfiltered query returns. With none stored, it returns a
        // new, unsaved profile with localId 0, so callers never get null.
        UserProfile profile = App.getBoxStore().boxFor(UserProfile.class).query().build().findFirst();
        return profile == null ? new UserProfile() : profile;
    }

    public static TrainPerson getLinkedPerson() {
        String id = getStored().getProfileId();
        if (id!=null)
            return App.getBoxStore().boxFor(TrainPerson.class).query()
                    .equal(TrainPersonEntityInfo.idProperty, id, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
        else
            return null;
    }

    /**
     * Every data field is overwritten, nulls included, while localId stays from the stored copy.
     * As a result, put updates the existing record, or inserts one if nothing was stored.
     */
    public static UserProfile mergeWithStored(UserProfile source) {
        UserProfile target = getStored();
        target.email = source.email;
        target.phone = source.phone;
        target.firstName = source.firstName;
        target.patronymicName = source.patronymicName;
        target.gender = source.gender;
        target.lastName = source.lastName;
        target.params = source.params;
        App.getBoxStore().boxFor(UserProfile.class).put(target);
        return target;
    }

    public static UserProfile updateFromLinkedPerson(TrainPerson personInfo) {
        UserProfile merged = new UserProfile();
        merged.firstName = personInfo.firstName;
        merged.lastName = personInfo.lastName;
        merged.patronymicName = personInfo.patronymicName;
        if (personInfo.isMale())
            merged.setMale();
        else if (personInfo.isFemale())
            merged.setFemale();
        else
            merged.setNoGender();
        merged.email = personInfo.email;
        merged.phone = personInfo.phone;
        // params becomes a map holding only the main person id, so mergeWithStored drops any other
        // params the stored profile had.
        merged.params = new HashMap<>();
        merged.params.put(KEY_MAIN_PERSON_ID, personInfo.id);
        // The profile is saved locally before the server update. The object returned is merged,
        // whose localId is still 0, not the stored copy.
        UserProfile.mergeWithStored(merged);
        TransportApiClient.getInstance().updateProfile(merged, null);
        return merged;
    }

    public String getProfileId() {
        return params == null ? null : params.get(KEY_MAIN_PERSON_ID);
    }

    private static final String PHOTO_FILENAME = "user_avatar.png";

    public static void storePhoto(Context context, Bitmap photo) {
        if (photo != null) {
            // MODE_PRIVATE replaces any earlier avatar, and a write failure is only logged.
            try (FileOutputStream out = context.openFileOutput(PHOTO_FILENAME,
                    Context.MODE_PRIVATE)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                AppUtils.logError(e);
            }
        }
        else {
            try {
                // A null photo deletes the stored file; a missing file or any exception is
                // ignored.
                context.deleteFile(PHOTO_FILENAME);
            }
            catch (Exception ignored) {}
        }
    }

    public static Bitmap getStoredPhoto(Context context) {
        try (FileInputStream in = context.openFileInput(PHOTO_FILENAME)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so no stored
            // photo yields null. decodeStream can also return null for unreadable data.
            return null;
        }
    }

    public static final int GENDER_NO = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public void setNoGender() {
        gender = GENDER_NO;
    }

    public void setMale() {
        gender = GENDER_MALE;
    }

    public void setFemale() {
        gender = GENDER_FEMALE;
    }

    public boolean isMale() {
        return gender == GENDER_MALE;
    }

    public boolean isFemale() {
        return gender == GENDER_FEMALE;
    }

    public String getDisplayName() {
        // Returns null unless both first and last names are non-empty; the patronymic is optional.
        // For example, Anna, Sergeevna and Ivanova give "Anna Sergeevna Ivanova", and without the
        // patronymic give "Anna Ivanova".
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName))
            return null;
        return firstName + (TextUtils.isEmpty(patronymicName) ? "" : " " +patronymicName) + " " +lastName;
    }
}
