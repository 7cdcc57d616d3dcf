/*
 * Holds one coach as read from data, with its places and layout parameters. It picks a display
 * name for a locale. A localization JSON that has both "ar" and "en" names wins; otherwise the
 * plain name field is used, and otherwise an empty string.
 */
package com.garratro.billet.commonlib.data.dto;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.dtotrain.ServicePoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CoachRaw {
    public String id;
    public String type;
    public String regId;
    public String name;
    public String localization;
    public boolean active;

    public ServicePoint.CoachClass coachClass;
    public Params params;

    public List<CoachPlaceRaw> places;

    @Keep
    public static class Params {

        public String no_seats;
        public String coach_cols;
        public String seats_count;

    }

    /**
     * For example, with localization {"ar":"A","en":"B"}, locale "ar" gives "A" and any other
     * locale gives "B". If only "en" is set, the JSON is passed over and name is used.
     */
    public String getName(String locale) {
        try {
            // A null localization becomes "". JSONObject rejects "" with a JSONException, so
            // control falls through to the name fallback.
            String jsonString = localization!=null? localization : "";
            JSONObject json = new JSONObject(jsonString);
            if (!TextUtils.isEmpty(json.optString("ar")) &&
                    !TextUtils.isEmpty(json.optString("en")) ) {
                if ("ar".equals(locale)) {
                    return json.optString("ar");
                } else {
                    return json.optString("en");
                }
            }
        } catch (JSONException ignored) { }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return "";
    }
}
