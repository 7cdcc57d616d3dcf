/*
 * Carries a push token and device id with type fixed at 2. It also holds a city list with one
 * entry giving the city id as a decimal string (42L gives "42"), or an empty list when cityId is
 * null.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
@SuppressWarnings("WeakerAccess")
public class FcmTokenRequestResponse {

    static @Keep
    class CityId {
        String id;

        CityId(Long id) {
            this.id = "" + id;
        }
    }

    public String token;
    public int type;
    public String deviceId;
    public List<CityId> fields;

    public FcmTokenRequestResponse(String token, String deviceId, Long cityId) {
        this.token = token;
        this.deviceId = deviceId;
        this.type = 2;
        fields = new ArrayList<>();
        if (cityId != null) {
            fields.add(new CityId(cityId));
        }
    }
}
