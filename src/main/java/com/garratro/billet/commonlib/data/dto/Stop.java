/*
 * Represents a transit stop both as an ObjectBox entity and as its markers on a Google map.
 * fromJson builds a stop from a server object, and addMapMarker and setState keep one stop marker
 * whose icon and z-index follow the StopState. showInfoWindow adds or refreshes a second marker
 * whose icon is a bitmap rendered from an off-screen table of route, stop and bus rows. Icon
 * bitmaps are scaled to the marker size and cached in a static map keyed by resource id; the size
 * and icon overrides clear that map so later lookups rebuild the icons. Both markers carry the
 * stop as their tag until removed.
 */
package com.garratro.billet.commonlib.data.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.sync.RouteManager;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.TransportKind;
import com.garratro.billet.commonlib.data.Bus;
import com.google.android.gms.maps.model.LatLng;

import io.objectbox.annotation.Entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public final class Stop implements Comparable<Stop>{

    /**
     * Each state pairs an icon with a z-index, so a selected stop (0.3) draws above path ends
     * (0.2), path starts (0.1) and normal stops (0). The NORMAL icon here is not what markers
     * show: NORMAL markers use the override-aware static getIconRes instead.
     */
    public enum StopState{
        NORMAL(TransportKind.icStop, 0), PATH_START(TransportKind.icStopStart, 0.1f), PATH_END(TransportKind.icStopEnd, 0.2f), SELECTED(TransportKind.icStopSelected, 0.3f);

        private final float zIndex;
        private final int iconRes;
        StopState(int iconRes, float zIndex){
            this.zIndex = zIndex;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public float getZIndex() {
            return zIndex;
        }
    }

    /**
     * Text size in sp for every info-window label, and the default marker edge in dp used when no
     * height override is set.
     */
    private static final int INFOWINDOW_TEXT_SIZE_SP = 14, MARKER_SIZE_DP = 15;

    /**
     * Equality and hashing go by this id alone.
     */
    public long internalId;
    public long serverId;
    public long routeId;
    public long routePointId;
    public int seqno;
    public String routeName;
    public String description;
    public String snippet;

    public float distanceToNext;
    /**
     * Maps a language code to a localized name; stays null until fromJson finds a non-empty pair.
     */
    public Map<String,String> localizationMap;

    public double lat, lng;
    /**
     * Null until set; getState reads null as NORMAL.
     */
    private StopState state;

    /**
     * The stop marker is centered on the point, while the info window hangs from its bottom-center
     * so it appears above the point.
     */
    private static final PointF MARKER_PIVOT = new PointF(0.5f, 0.5f), IW_PIVOT = new PointF(0.5f, 1.0f);
    /**
     * Shared by all stops and keyed by drawable resource id; entries hold bitmaps scaled to the
     * marker size at the time they were created.
     */
    private static final HashMap<Integer,com.google.android.gms.maps.model.BitmapDescriptor> bitmapDescriptors = new HashMap<>();
    private static final int colorInfoWindow = Color.parseColor("#3AAA35");
    /**
     * Values below 1 mean MARKER_SIZE_DP is used; a non-zero overridedIconRes replaces the NORMAL
     * icon.
     */
    private static int overridedHeight = 0;
    private static int overridedIconRes = 0;

    /**
     * At most one map marker per stop: addMapMarker creates it, and removeMapMarker clears its tag
     * and removes it.
     */
    private com.google.android.gms.maps.model.Marker mMapMarker = null;

    /**
     * Info-window marker, created by showInfoWindow and reused on later calls.
     */
    private com.google.android.gms.maps.model.Marker mIwMarker = null;

    public Stop(){}

    /**
     * Only fromJson uses this; snippet starts null and the other fields keep their defaults.
     */
    private Stop(String description, double lat, double lng){
        this.description       = description;
        this.lat               = lat;
        this.lng               = lng;

        snippet                = null;
    }

    /**
     * Measures with no width or height limit, so the result is the view's natural width including
     * its padding.
     */
    private int measureViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredWidth();
    }

    /**
     * Clearing the cache forces the next getDescriptor calls to rescale icons at the new size;
     * markers already on the map keep their old icon until it is set again.
     */
    public static void setOverridedHeight(int height) {
        overridedHeight = height;
        bitmapDescriptors.clear();
    }

    public static void setOverridedIconRes(int resId) {
        overridedIconRes = resId;
        bitmapDescriptors.clear();
    }

    /**
     * The stop filter chosen in the map's settings: the kinds looked at (mask) and the kinds
     * wanted among them (pattern).
     */
    private static int filterMask = 0;
    private static int filterPattern = 0;

    public static int getFilterMask() {
        return filterMask;
    }

    public static void setFilterMask(int mask) {
        filterMask = mask;
    }

    public static int getFilterPattern() {
        return filterPattern;
    }

    public static void setFilterPattern(int pattern) {
        filterPattern = pattern;
    }

    /**
     * Cuts strings longer than aMaxLen to aMaxLen characters ending in an ellipsis. With aMaxLen
     * 10, "Central Station" (15 characters) becomes "Central S…" (9 kept plus 1), while a
     * 10-character string is returned unchanged.
     */
    private String ellipsize(String aString, int aMaxLen) {
        return aString.length() > aMaxLen ? aString.substring(0, aMaxLen - 1) + "…" : aString;
    }

    /**
     * Returns null instead of a stop when the object is marked inactive (a missing "active" counts
     * as active), its id parses to 0, "latlon" is missing, or both coordinates are near zero; JSON
     * errors are logged and also give null. The given name, trimmed, becomes the description, and
     * x and y become lat and lng.
     */
    public static Stop fromJson(long serverRouteId, long serverRoutePointId, int seqno, String name, JSONObject object) {
        try {
            if (!object.optBoolean("active", true))
                return null;

            long id = Long.parseLong(object.getString("id"));

            if (id == 0)
                return null;

            JSONObject coords = object.optJSONObject("latlon");
            if(coords == null)
                return null;

            double lx = coords.getDouble("x");
            double ly = coords.getDouble("y");

            // Both must be near zero to reject the stop: (0.0000005, 0.0) is dropped, while (0.0,
            // 30.5) is kept.
            if (Math.abs(lx) < 0.000001 && Math.abs(ly) < 0.000001)
                return null;

            Stop stop = new Stop(name.trim(), lx, ly);
            stop.serverId = id;
            stop.routeId = serverRouteId;
            stop.routePointId = serverRoutePointId;
            stop.seqno = seqno;
            // This runs before any marker exists, so setState only stores the state here.
            stop.setState(StopState.NORMAL);

            JSONObject localizationJson = object.optJSONObject("localizationMap");

            if(localizationJson != null){
                Iterator<String> iterator = localizationJson.keys();
                while (iterator.hasNext()){
                    String code = iterator.next();
                    // Empty codes and empty names are skipped, so a localization object with only
                    // empty entries leaves localizationMap null.
                    if(TextUtils.isEmpty(code))
                        continue;

                    String localizedName = localizationJson.optString(code);
                    if(TextUtils.isEmpty(localizedName))
                        continue;

                    if(stop.localizationMap == null)
                        stop.localizationMap = new HashMap<>();

                    stop.localizationMap.put(code, localizedName);
                }
            }

            return stop;
        } catch (JSONException e) {
            AppUtils.logDebug("Error getting stop from dto");
            AppUtils.logError(e);
        }

        return null;
    }

    public StopState getState(){
        if(state == null)
            return StopState.NORMAL;

        return state;
    }

    public void removeMapMarker(){
        if(mMapMarker != null){
            mMapMarker.setTag(null);
            mMapMarker.remove();
            mMapMarker = null;
        }

        // Removing the stop marker also removes any info-window marker.
        removeInfoWindowMarker();
    }

    public void removeInfoWindowMarker(){
        if(mIwMarker != null){
            mIwMarker.setTag(null);
            mIwMarker.remove();
            mIwMarker = null;
        }
    }

    /**
     * Builds an off-screen table: a green header with the route name (cut to 25), the stop
     * description (cut to 30), then up to three bus rows, or a single no-buses row when the list
     * is empty, then a pointer image and a 7 dp spacer. With a null list neither bus rows nor the
     * no-buses row are added, so no row gets the rounded bottom. The table is measured to the
     * widest text row, laid out and drawn into an ARGB bitmap.
     */
    private com.google.android.gms.maps.model.BitmapDescriptor createInfoWindowIcon(Context context, RouteManager rm, List<Pair<Bus,RouteDto.Span>> buses){
        TableLayout table = new TableLayout(context);
        table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        table.setColumnStretchable(0, true);

        int padding = AppUtils.dpToPx(context, 4), cornerRadius = AppUtils.dpToPx(context, 4), paddingLr = AppUtils.dpToPx(context, 12), iconSize = AppUtils.dpToPx(context, 16), iconSizeW = AppUtils.dpToPx(context, 32);
        GradientDrawable topDrawable = new GradientDrawable();
        topDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so this shape rounds only the top, and the bottom shape below rounds only the
        // bottom.
        topDrawable.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f });
        topDrawable.setColor(colorInfoWindow);

        GradientDrawable bottomDrawable = new GradientDrawable();
        bottomDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomDrawable.setCornerRadii(new float[] { 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
        bottomDrawable.setColor(Color.WHITE);

        int t, maxWidth = 0;

        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        row.setBackground(topDrawable);
        TextView stopNameRouteName = new TextView(context);
        stopNameRouteName.setText(ellipsize(rm.getRoute(routeId).name, 25));
        stopNameRouteName.setTextSize(TypedValue.COMPLEX_UNIT_SP, INFOWINDOW_TEXT_SIZE_SP);
        stopNameRouteName.setTypeface(stopNameRouteName.getTypeface(), Typeface.BOLD);
        stopNameRouteName.setMaxLines(1);
        stopNameRouteName.setTextColor(Color.WHITE);
        stopNameRouteName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        stopNameRouteName.setPadding(paddingLr, padding, paddingLr, padding);
        t = measureViewWidth(stopNameRouteName);
        // The first measured width seeds maxWidth; each later text row can only raise it.
        maxWidth = Math.max(0, t);

        row.addView(stopNameRouteName);
        table.addView(row);

        row = new TableRow(context);
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        row.setBackgroundColor(Color.WHITE);
        TextView stopName = new TextView(context);
        stopName.setText(ellipsize(description, 30));
        stopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, INFOWINDOW_TEXT_SIZE_SP);
        stopName.setMaxLines(1);
        stopName.setTypeface(stopName.getTypeface(), Typeface.BOLD);
        stopName.setTextColor(Color.BLACK);
        stopName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        stopName.setPadding(paddingLr, padding, paddingLr, padding);
        t = measureViewWidth(stopName);
        maxWidth = Math.max(maxWidth, t);

        row.addView(stopName);
        table.addView(row);

        if(buses != null){
            if (buses.size() > 0) {
                // At most three buses are shown; the last visible row gets the rounded bottom
                for (int i = 0; i < buses.size() && i < 3; i++) {
                    Pair<Bus, RouteDto.Span> pair = buses.get(i);

                    row = new TableRow(context);
                    row.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    // Only the last row shown gets the rounded bottom. With five buses, rows 0 and
                    // 1 are white and row 2 is rounded; with two buses, row 0 is white and row 1
                    // is rounded; with one bus, row 0 is rounded.
                    if (i < 2 && i < buses.size() - 1) {
                        row.setBackgroundColor(Color.WHITE);
                    } else {
                        row.setBackground(bottomDrawable);
                    }

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    linearLayout.setPadding(paddingLr, padding, paddingLr, padding);
                    linearLayout.setLayoutParams(rowParams);

                    TextView tvBusNumber = new TextView(context);
                    tvBusNumber.setText(ellipsize((pair.first).getNumber(), 20));
                    tvBusNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, INFOWINDOW_TEXT_SIZE_SP);
                    tvBusNumber.setTypeface(tvBusNumber.getTypeface(), Typeface.BOLD);
                    tvBusNumber.setMaxLines(1);
                    tvBusNumber.setTextColor(colorInfoWindow);
                    tvBusNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(tvBusNumber);

                    ImageView busIcon = new ImageView(context);
                    busIcon.setImageResource(TransportKind.icBus);
                    busIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    busIcon.setLayoutParams(iconLayoutParams);
                    ((LinearLayout.LayoutParams) busIcon.getLayoutParams()).setMargins(paddingLr, 0, paddingLr, 0);
                    linearLayout.addView(busIcon);

                    // The span time is rounded to a whole number and inserted into the arrival
                    // format string.
                    t = Math.round((pair.second).getTime());

                    String timeStr = context.getString(StringIds.busArrivalFormat, "" + t);
                    TextView busInfo = new TextView(context);
                    busInfo.setText(timeStr);
                    busInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, INFOWINDOW_TEXT_SIZE_SP);
                    busInfo.setMaxLines(1);
                    busInfo.setTextColor(Color.DKGRAY);
                    busInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(busInfo);

                    // The whole row is measured, so the number, the icon with its side margins and
                    // the time all count toward maxWidth.
                    t = measureViewWidth(linearLayout);
                    maxWidth = Math.max(maxWidth, t);

                    row.addView(linearLayout);
                    table.addView(row);
                }
            } else {
                row = new TableRow(context);
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                row.setBackground(bottomDrawable);
                TextView til = new TextView(context);
                til.setText(ellipsize(context.getString(StringIds.noBuses), 30));
                til.setTextSize(TypedValue.COMPLEX_UNIT_SP, INFOWINDOW_TEXT_SIZE_SP);
                til.setMaxLines(1);
                til.setTextColor(Color.DKGRAY);
                til.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                til.setPadding(paddingLr, padding, paddingLr, padding);
                t = measureViewWidth(til);
                maxWidth = Math.max(maxWidth, t);
                row.addView(til);
                table.addView(row);
            }
        }

        // The pointer and spacer rows are not measured, so they do not widen the window.
        row = new TableRow(context);
        row.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        ImageView pin = new ImageView(context);
        pin.setImageResource(TransportKind.icInfoWindowPointer);
        pin.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(iconSizeW, iconSize);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        pin.setLayoutParams(rowParams);
        row.addView(pin);
        table.addView(row);

        int offsetSpacer = AppUtils.dpToPx(context, 7);

        row = new TableRow(context);
        row.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        View spacer = new View(context);
        spacer.setLayoutParams(new TableRow.LayoutParams(offsetSpacer, offsetSpacer));
        row.addView(spacer);
        table.addView(row);

        // The exact width makes the stretchable first column fill the widest row, while the height
        // is left free to fit all rows.
        table.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int measuredWidth = table.getMeasuredWidth();
        int measuredHeight = table.getMeasuredHeight();

        // A detached view must be laid out before draw can paint it into the bitmap.
        table.layout(0, 0, measuredWidth, measuredHeight);

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        table.draw(canvas);

        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Setting the current state again does nothing. When a marker exists, its icon and z-index
     * update at once; otherwise the state is only stored, and createMarkerOptions applies it when
     * the marker is added.
     */
    public void setState(StopState state){
        if(this.state == state)
            return;

        this.state = state;

        if(mMapMarker != null){
            mMapMarker.setIcon(getDescriptor((this.state == StopState.NORMAL) ? getIconRes() : this.state.getIconRes()));
            mMapMarker.setZIndex(this.state.getZIndex());
        }
    }

    /**
     * The first call adds a marker at z-index 99, above every stop state, anchored bottom-center
     * at the stop. Later calls only re-render the bitmap from the new spans and swap the icon, so
     * the marker keeps its first position.
     */
    public void showInfoWindow(com.google.android.gms.maps.GoogleMap mapController, Context context, RouteManager routeManager, List<Pair<Bus,RouteDto.Span>> spans){
        if(mIwMarker == null){
            com.google.android.gms.maps.model.MarkerOptions opt = new com.google.android.gms.maps.model.MarkerOptions();

            mIwMarker = mapController.addMarker(opt.anchor(IW_PIVOT.x, IW_PIVOT.y).flat(false)
                    .icon(createInfoWindowIcon(context, routeManager, spans))
                    .visible(true)
                    .alpha(1.0f)
                    .zIndex(99f)
                    .position(getLatLng()));

            mIwMarker.setTag(this);
        } else {
            mIwMarker.setIcon(createInfoWindowIcon(context, routeManager, spans));
        }
    }

    /**
     * Bitmap drawables give their bitmap directly; other drawables are painted onto a bitmap of
     * their intrinsic size. Either way the result is rescaled to a square getMarkerSize dp on each
     * side, for example 15 dp by default.
     */
    private Bitmap loadScaledIcon(int resId) {
        Bitmap bitmap;
        Drawable drawable = ContextCompat.getDrawable(App.getContext(), resId);

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return Bitmap.createScaledBitmap(bitmap, AppUtils.dpToPx(App.getContext(), getMarkerSize()), AppUtils.dpToPx(App.getContext(), getMarkerSize()), true);
    }

    private com.google.android.gms.maps.model.MarkerOptions createMarkerOptions(){
        com.google.android.gms.maps.model.MarkerOptions opt = new com.google.android.gms.maps.model.MarkerOptions();

        return opt.anchor(MARKER_PIVOT.x, MARKER_PIVOT.y).flat(false)
                .icon(getDescriptor((getState() == StopState.NORMAL) ? getIconRes() : getState().getIconRes()))
                .visible(true)
                .alpha(1.0f)
                .zIndex(getState().getZIndex())
                .position(getLatLng());
    }

    /**
     * Does nothing if a marker already exists, so repeated calls never add a second marker.
     */
    public void addMapMarker(com.google.android.gms.maps.GoogleMap mapController){
        if(mMapMarker == null) {
            mMapMarker = mapController.addMarker(createMarkerOptions());
            mMapMarker.setTag(this);
        }
    }

    public static int getMarkerSize(){
        return (overridedHeight < 1) ? MARKER_SIZE_DP : overridedHeight;
    }

    /**
     * A zero override means the default stop icon; any other value replaces it.
     */
    public static int getIconRes(){
        return (overridedIconRes == 0) ? TransportKind.icStop : overridedIconRes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Stop && ((Stop) obj).internalId == this.internalId;
    }

    @Override
    public int hashCode() {
        return (int)(internalId ^ (internalId >>> 32));
    }

    /**
     * Ordering uses seqno while equality uses internalId, so stops with the same seqno sort as
     * equal yet stay distinct.
     */
    @Override
    public int compareTo(Stop stop) {
        return Integer.compare(seqno, stop.seqno);
    }

    /**
     * Without a map, returns an immutable one-element list holding the description. With a map,
     * returns a new modifiable list of its values in no fixed order, without the description.
     */
    public List<String> getLocalizedNames(){
        if(localizationMap == null)
            return Collections.singletonList(description);

        return new LinkedList<>(localizationMap.values());
    }

    /**
     * Loads and scales the icon the first time a resource id is requested, then serves the cached
     * descriptor until an override setter clears the cache.
     */
    public synchronized com.google.android.gms.maps.model.BitmapDescriptor getDescriptor(int resId) {
        if (bitmapDescriptors.get(resId) == null) {
            bitmapDescriptors.put(resId, com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(loadScaledIcon(resId)));
        }

        return bitmapDescriptors.get(resId);
    }

    @Override
    public String toString() {
        return "Stop: " + description;
    }

    /**
     * Falls back to the description when there is no map or no entry for the code.
     */
    public String getLocalizedDescription(String code){
        if(localizationMap != null && localizationMap.get(code) != null){
            return localizationMap.get(code);
        }

        return description;
    }


    public LatLng getLatLng(){
        return new LatLng(lat,lng);
    }
}
