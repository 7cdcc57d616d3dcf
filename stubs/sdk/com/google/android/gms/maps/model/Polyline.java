/*
 * Stand-in for the Google Maps Android SDK's Polyline (play-services-maps draws through Google Play
 * services, which can't run here). It keeps what the app sets on it, and a removed polyline leaves
 * its map's polyline list, so that a test can read what is on the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores values: setters draw nothing and no clicks ever arrive, whereas the SDK's polyline
 * updates the line on the map with each call.
 */
public final class Polyline {

    private final String id;
    private final List<Polyline> owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean geodesic;
    private boolean clickable;
    private int jointType;
    private List<PatternItem> pattern;
    private Object tag;

    public Polyline(String id, PolylineOptions options, List<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.geodesic = options.geodesic;
        this.clickable = options.clickable;
        this.jointType = options.jointType;
        this.pattern = options.pattern;
    }

    public String getId() {
        return id;
    }

    /**
     * Only leaves the list the map passed in; the SDK also erases the line from the screen.
     */
    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getJointType() {
        return jointType;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
