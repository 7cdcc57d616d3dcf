/*
 * Builds an immutable vehicle snapshot from a JSON object: an id, a display number, two positions
 * and a routeId taken from workOrder.service. fromDto returns null instead of an object in four
 * cases: a nested object is missing, either position lies within 0.000001 of 0 on both axes, the
 * two positions are equal, or reading a value throws JSONException. Instances compare and hash by
 * id alone, so sets and maps keep one entry per vehicle id.
 */
package com.garratro.billet.commonlib.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
final public class BusRaw {

    final public long id;
    final public String number;
    final public LatLng posPrev;
    final public LatLng posCurrent;
    final public long routeId;

    private BusRaw(long id, String number, LatLng posPrev, LatLng posCurrent, long routeId) {
        this.id = id;
        this.number = number;
        this.posPrev = posPrev;
        this.posCurrent = posCurrent;
        this.routeId = routeId;
    }

    public static BusRaw fromDto(JSONObject json) {
        JSONObject prevDto = json.optJSONObject("latlon1");
        if (prevDto == null) {
            return null;
        }

        JSONObject currentDto = json.optJSONObject("latlon2");
        if (currentDto == null) {
            return null;
        }

        JSONObject workOrderDto = json.optJSONObject("workOrder");
        if (workOrderDto == null) {
            return null;
        }

        JSONObject serviceDto = workOrderDto.optJSONObject("service");
        if (serviceDto == null) {
            return null;
        }

        try {
            double latPrev = prevDto.getDouble("x");
            double lonPrev = prevDto.getDouble("y");
            // Near-zero coordinates on both axes are treated as no fix, so no object is made.
            if (Math.abs(latPrev) < 0.000001 && Math.abs(lonPrev) < 0.000001) {
                return null;
            }

            double latCurrent = currentDto.getDouble("x");
            double lonCurrent = currentDto.getDouble("y");
            if (Math.abs(latCurrent) < 0.000001 && Math.abs(lonCurrent) < 0.000001) {
                return null;
            }

            JSONObject servicePoint = workOrderDto.optJSONObject("servicePoint");

            // Identical positions show no movement between the two fixes, so no object is made.
            if (latPrev - latCurrent == 0 && lonPrev - lonCurrent == 0) {
                return null;
            }
            // The number prefers latlon1's depId and falls back to the service point's name;
            // without a service point it stays empty, even when depId is present.
            String number = "";
            if (servicePoint != null) {
                number = prevDto.optString("depId");
                if (TextUtils.isEmpty(number)) {
                    number = servicePoint.optString("name");
                }
            }

            // latlon1 holds the current position and latlon2 the previous one, as TransportItem
            // reads them, so the "prev" values go to posCurrent and the "current" ones to posPrev.
            return new BusRaw(
                    Long.parseLong(json.getString("id")),
                    number,
                    new LatLng(latCurrent, lonCurrent),
                    new LatLng(latPrev, lonPrev),
                    Long.parseLong(serviceDto.getString("id")));
        } catch (JSONException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BusRaw && id == ((BusRaw) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which matches equals
        // comparing ids only.
        return (int) (id ^ (id >>> 32));
    }
}
