/*
 * Holds the shared state of a map route built from a RouteRaw: its id, short name, owning
 * MapOverlays, a display color and the bounding box of its valid points. Identity rests on the id
 * alone, so equals and hashCode agree for any Route objects with the same id. Highlight and active
 * state are delegated to the MapOverlays source. Subclasses supply the drawing and the point
 * lookups.
 */
package app.route;

import android.graphics.Color;

import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLngBounds;

import app.route2.MapOverlays;
import app.route2.Route;

import java.util.List;

public abstract class AbstractRoute implements Route {

    protected final long id;

    protected final String shortName;

    protected final MapOverlays map;

    protected final LatLngBounds bounds;

    protected int color = Color.BLACK;

    /**
     * Becomes true only after a color from the raw params parses, and from then on setWidth can no
     * longer replace it.
     */
    private boolean colorSet = false;


    protected AbstractRoute(MapOverlays map, RouteRaw raw) {
        this.map = map;
        // A null short name becomes the empty string, so getName never returns null.
        this.shortName = raw.shortName == null ? "" : raw.shortName;
        this.id = raw.id;

        if (null != raw.params) {
            String value = raw.params.get("color");

            // Values of five characters or fewer are ignored; "FF0000" passes, gets a '#' prefix
            // and parses, while "FFF" leaves the color black.
            if (null != value && value.length() > 5) {
                try {
                    if (value.charAt(0) != '#') {
                        value = '#' + value;
                    }
                    this.color = Color.parseColor(value);
                    this.colorSet = true;
                } catch (IllegalArgumentException e) {
                    // an unparsable color keeps the default one
                }
            }
        }

        List<RouteRaw.RoutePoint> list = raw.getValidPoints();

        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so a
        // raw route with no valid points cannot be constructed.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (RouteRaw.RoutePoint point : list) {
            builder.include(point.latlon.getLatLng());
        }

        this.bounds = builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so this route equals any Route implementation that reports the
        // same id.
        return obj instanceof Route && this.getId() == ((Route) obj).getId();
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return shortName;
    }

    @Override
    public int getPointCount() {
        return 600;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.getId());
    }

    @Override
    public void setHighlighted(boolean b) {
        if (b) {
            getSource().activateRoute(getId());
        } else {
            getSource().deactivateRoute(getId());
        }
    }

    @Override
    public float getLineWidth() {
        return 15f;
    }

    @Override
    public MapOverlays getSource() {
        return map;
    }

    /**
     * The argument is used as the color, and only when no color came from the raw params.
     */
    @Override
    public void setWidth(int color) {
        if (!colorSet) {
            this.color = color;
        }
    }

    @Override
    public boolean isActive() {
        return this.getSource().isRouteActive(this.getId());
    }

    @Override
    public int getColor() {
        return color;
    }
}
