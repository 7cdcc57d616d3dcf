/*
 * Models one leg of a found trip and how it is shown: on the map, as list and detail views, and
 * through an external maps app for walking directions. create picks the leg subclass from a graph
 * edge's type, and RouteGraph.findRoute then joins neighbouring legs through merge. Timing is
 * derived from the duration: setStartTime sets endTime from getDurationSeconds, and getMinutes
 * turns that duration into whole minutes with a floor of one.
 */
package app.route2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import java.util.List;

public abstract class RouteSegment {

    public enum SegmentType {

        TO_FIRST_STOP, RIDE, TRANSFER_SAME_STOP, TRANSFER_WALK, FROM_LAST_STOP
    }

    public final SegmentType type;

    public final int cost;

    protected List<LatLng> points;

    protected final int grayColor = Color.parseColor("#d0d0d0");

    /**
     * Sizes converted from dp to pixels with the app context each time a segment is built.
     */
    protected final int startPadding = AppUtils.dpToPx(App.getContext(), 32);

    protected final int endPadding = AppUtils.dpToPx(App.getContext(), 48);

    protected final int iconSize = AppUtils.dpToPx(App.getContext(), 24);
    protected long startTime = 0;

    protected long endTime = 0;

    protected RouteSegment(SegmentType type, int cost) {
        this.type = type;
        this.cost = cost;
    }

    protected RouteSegment(SegmentType type, GraphEdge edge) {
        this.type = type;
        cost = edge.cost;
    }

    static RouteSegment create(GraphEdge edge) {
        // RIDE and TRANSFER_WALK edges get their own leg classes; any other edge type, such as
        // TRANSFER_SAME_STOP, becomes a TransferLeg.
        return edge.type == GraphEdge.EdgeType.RIDE ?
                new RideLeg(edge) :
                edge.type == GraphEdge.EdgeType.TRANSFER_WALK ?
                        new WalkLeg(edge) :
                        new TransferLeg(edge);
    }

    public abstract void draw(GoogleMap map, boolean hasTwoLegs);

    public abstract void addToMap(GoogleMap map);

    public abstract LatLngBounds getBounds();

    public abstract View getView(Context ctx, boolean hasTwoLegs);

    public int getMinutes() {
        long minutes = getDurationSeconds() / 60L;
        // Integer division truncates, so 59 s gives 0 and is reported as 1, while 150 s gives 2.
        return minutes == 0L ? 1 : (int) minutes;
    }

    public abstract long getDurationSeconds();

    public abstract LatLng getStart();

    public long getEndTime() {
        return endTime;
    }

    public RoutePoint2 getFromPoint() {
        return null;
    }

    public abstract View getDetailView(Context ctx, boolean hasTwoLegs);

    public abstract LatLng getEnd();

    public RoutePoint2 getToPoint() {
        return null;
    }

    public abstract RouteSegment merge(RouteSegment with);

    protected void openInMaps(LatLng from, LatLng to) {

        Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + from.latitude + "," + from.longitude + "&daddr=" + to.latitude + "," + to.longitude + "&directionsmode=walking");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tries the maps app first. If that app is missing, the same view intent without a package
        // goes to any handler, and a toast is shown if no handler exists.
        intent.setPackage("com.google.android.apps.maps");

        try {
            App.getContext().startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            try {
                Intent stub = new Intent(Intent.ACTION_VIEW, uri);
                stub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getContext().startActivity(stub);

            } catch (ActivityNotFoundException ex2) {
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.err_no_maps_app), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public abstract void hide();

    public abstract void show2();

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // The duration is in seconds and the times are in milliseconds, so a start of 1000 with a
        // 90 s duration gives an end of 91000. Call this once the duration is known, since endTime
        // is computed only here.
        this.endTime = startTime + getDurationSeconds() * 1000L;
    }
}
