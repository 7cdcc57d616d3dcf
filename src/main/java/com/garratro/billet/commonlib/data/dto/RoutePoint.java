/*
 * Holds one point of a route's path as an ObjectBox entity, built from a server JSON object by
 * fromJson and turned into a map LatLng by getLatLng. Sorting goes by seqno only, while equality
 * and hashing go by id only, so two points with the same seqno sort together yet stay distinct in
 * sets.
 */
package com.garratro.billet.commonlib.data.dto;

import com.google.android.gms.maps.model.LatLng;

import io.objectbox.annotation.Entity;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class RoutePoint implements Comparable<RoutePoint>{

    public long id;

    public long routeId, stopServerId;
    public int seqno;
    public double lat, lng;
    public float distanceToNext;

    public RoutePoint(long id, long routeId, int seqno, double lat, double lng, float distanceToNext, long stopServerId){
        this.id = id;
        this.routeId = routeId;
        this.seqno = seqno;
        this.lat = lat;
        this.lng = lng;
        this.distanceToNext = distanceToNext;
        this.stopServerId = stopServerId;
    }

    /**
     * Returns null when "latlon" is missing or any of "id", "seqno", "x" or "y" cannot be read.
     * Otherwise x becomes lat and y becomes lng, and distanceToNext and stopServerId start at
     * zero.
     */
    public static RoutePoint fromJson(long routeId, JSONObject obj){
        JSONObject coords = obj.optJSONObject("latlon");
        if(coords != null){
            try {
                return new RoutePoint(Long.parseLong(obj.getString("id")), routeId, obj.getInt("seqno"), coords.getDouble("x"), coords.getDouble("y"), 0f, 0L);
            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    @Override
    public int compareTo(RoutePoint routePoint) {
        return Integer.compare(seqno, routePoint.seqno);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoutePoint && ((RoutePoint) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return (int)(id ^ (id >>> 32));
    }

    public LatLng getLatLng(){
        return new LatLng(lat,lng);
    }

}
