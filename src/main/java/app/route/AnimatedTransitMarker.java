/*
 * Draws one moving transit vehicle on a Google map as up to three markers: a route-colored droplet
 * rotated to the travel heading, an upright tinted bus glyph on top of it, and an optional
 * info-window bitmap built from a table of text rows. Callers place the icons with addMarkers,
 * then drive motion with either setStops, which queues stops to visit, or startSegment, which
 * queues free path points. Each of these cancels the running animation and clears both queues. A
 * ValueAnimator consumes the chosen queue one head at a time, interpolating linearly in latitude
 * and longitude from segmentStart to the target and moving every existing marker on each frame.
 * Whether currentStop is set decides which of the two queues is allowed to animate.
 */
package app.route;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;
import app.util.NullSafePair;
import app.util.StringPair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.TransportItem;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import app.route2.Route;
import app.route2.RoutePoint2;
import app.route2.RouteItem;
import app.route2.TransportStop;
import app.route2.TransportStopList;

import app.core.SecurePrefs;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimatedTransitMarker implements RouteItem {
    /**
     * Tinted full-size bitmaps keyed by route color and shared by every instance. Each color is
     * tinted once and afterwards only rescaled, and nothing here evicts entries.
     */
    private final static Map<Integer, Bitmap> whiteIconCache = new HashMap<>();
    private final static Map<Integer, Bitmap> dropletIconCache = new HashMap<>();

    /**
     * The droplet's map point lies on its vertical center line a little below the middle, while
     * the bus glyph is centered on the same point.
     */
    private final static PointF ICON_ANCHOR = new PointF(0.5f, 0.594f);
    private final static PointF CENTER_ANCHOR = new PointF(0.5f, 0.5f);

    private final long itemId;
    private final Route route;
    private final String name;

    private Marker busMarker;
    private Marker dropletMarker;
    private Marker infoMarker;
    /**
     * Upper bound in pixels for the info-window width, fixed at construction.
     */
    private final int labelMaxWidth;

    private RoutePoint2 currentStop;
    private int currentIndex;
    private LatLng endPoint, startPoint;
    /**
     * position is what the markers show and getLatLng reports; segmentStart is where the current
     * animation leg began, the origin for interpolation in moveTo.
     */
    private LatLng position, segmentStart;
    /**
     * Heading in degrees, applied only to the droplet; computeBearing returns it unchanged when a
     * leg has zero length.
     */
    private Float heading;
    private float scale;
    /**
     * Queues consumed from the front by the animators; each Long is that leg's duration in
     * milliseconds, passed to setDuration.
     */
    private final List<NullSafePair<RoutePoint2, Long>> pendingStops;
    private final List<NullSafePair<LatLng, Long>> pendingPath;
    private ValueAnimator animator;
    /**
     * Set at construction and by setEndpoints, cleared by setStops and startSegment.
     */
    private boolean dirty;

    public AnimatedTransitMarker(Route state,
                                 TransportItem item) {
        super();

        this.route = state;
        this.itemId = item.id;
        this.startPoint = item.latlon1.getLatLng();
        this.endPoint = item.latlon2.getLatLng();
        this.name = item.getName();
        this.currentStop = null;
        this.currentIndex = 0;
        this.pendingStops = new ArrayList<>();
        this.pendingPath = new ArrayList<>();
        // The vehicle starts at startPoint. The initial heading passes endPoint as the bearing
        // origin and startPoint as the target, so it points from endPoint toward startPoint.
        this.position = this.segmentStart = this.startPoint;
        this.heading = this.computeBearing(this.endPoint, this.position, 0f);
        this.scale = 1f;
        this.dirty = true;
        // Example: a pref value of 1080 px with 32 dp equal to 96 px gives 984, which is over 200,
        // so labels are capped at 656 px; a result of 200 or less falls back to 100 dp.
        final int horizontal = SecurePrefs.getIntPref("i28") - AppUtils.dpToPx(App.getContext(), 32);
        this.labelMaxWidth = horizontal > 200
                ? horizontal * 2 / 3
                : AppUtils.dpToPx(App.getContext(), 100);
    }

    /**
     * Each call appends a wrap-content row to the table, so rows stack in call order.
     */
    @NonNull
    private TableRow createRow(@NonNull Context context,
                               @NonNull TableLayout table) {
        final TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final TableRow row = new TableRow(context);
        row.setLayoutParams(params);
        table.addView(row);
        return row;
    }

    // Moves a point by the given distance in meters along a course in degrees.
    private LatLng offsetPoint(LatLng start, int meters, float course) {
        // Course 0 changes only latitude and course 90 changes only longitude. The longitude step
        // is also divided by the cosine of the latitude, so the same meters give a larger
        // longitude change farther from the equator.
        final double x, y, radian = Math.PI * course / 180;
        x = start.latitude + meters * Math.cos(radian) / 111194.92664455873;
        y = start.longitude + meters * Math.sin(radian) / Math.cos(Math.PI * start.latitude / 180) / 111194.92664455873;
        return new LatLng(x, y);
    }

    private BitmapDescriptor createDropletIcon() {
        Bitmap temp = dropletIconCache.get(route.getColor());
        if (temp == null) {
            Bitmap original = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(),
                    R.mipmap.bg_bus_droplet_128px)).getBitmap();
            // copy makes a mutable ARGB_8888 bitmap that setPixel can write to. Every pixel then
            // takes the route color and keeps its own alpha, so the droplet shape survives as a
            // solid silhouette.
            temp = original.copy(Bitmap.Config.ARGB_8888, true);
            final int color = route.getColor();
            for (int x = 0; x < temp.getWidth(); ++x) {
                for (int y = 0; y < temp.getHeight(); ++y) {
                    final int value = temp.getPixel(x, y);
                    temp.setPixel(x, y, Color.argb(
                            Color.alpha(value),
                            Color.red(color),
                            Color.green(color),
                            Color.blue(color)));
                }
            }
            dropletIconCache.put(route.getColor(), temp);
        }
        // Only the cached full-size bitmap is reused; each call scales a fresh square of 32 dp
        // times scale, e.g. 96 px at density 3 becomes 144 px at scale 1.5.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(temp,
                Math.round(AppUtils.dpToPx(App.getContext(), 32) * this.scale),
                Math.round(AppUtils.dpToPx(App.getContext(), 32) * this.scale),
                true));
    }

    private BitmapDescriptor createBusIcon() {
        // Same cache scheme as the droplet, but pixels whose red, green and blue sum to 765 stay
        // white, so the white parts of the glyph remain visible against the tinted rest. The
        // result is a 28 dp square times scale.
        Bitmap temp = whiteIconCache.get(route.getColor());
        if (temp == null) {
            Bitmap original = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(),
                    R.mipmap.ic_bus_white_128px)).getBitmap();
            temp = original.copy(Bitmap.Config.ARGB_8888, true);
            int color = route.getColor();
            for (int x = 0; x < temp.getWidth(); ++x) {
                for (int y = 0; y < temp.getHeight(); ++y) {
                    final int value = temp.getPixel(x, y);
                    // Pure white pixels keep their color, the rest are tinted.
                    if (Color.red(value) + Color.green(value) + Color.blue(value) != 255 * 3) {
                        temp.setPixel(x, y, Color.argb(
                                Color.alpha(value),
                                Color.red(color),
                                Color.green(color),
                                Color.blue(color)));
                    }
                }
            }
            whiteIconCache.put(route.getColor(), temp);
        }
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(temp,
                Math.round(AppUtils.dpToPx(App.getContext(), 28) * this.scale),
                Math.round(AppUtils.dpToPx(App.getContext(), 28) * this.scale),
                true));
    }

    private BitmapDescriptor createInfoWindow(@NonNull Context context,
                                              @Nullable String headerTitle,
                                              @Nullable String headerSubTitle,
                                              @NonNull List<StringPair> details) {
        // With detail rows there are two columns, and the header, subtitle, arrow and spacer rows
        // span both; with no details every row has one cell.
        int columns = 1;
        if (details.size() > 0) {
            columns = 2;
        }
        final TableLayout table = new TableLayout(context);
        table.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final int dp4 = AppUtils.dpToPx(context, 4);
        final int dp4s = dp4;
        final int dp12 = AppUtils.dpToPx(context, 12);
        final int dp16 = AppUtils.dpToPx(context, 16);
        final int dp32 = AppUtils.dpToPx(context, 32);
        // Corner radii go in pairs clockwise from top-left. The first drawable rounds only the top
        // corners for the header, and the second rounds only the bottom corners for the last
        // detail row; with no details no row gets rounded bottom corners.
        GradientDrawable backgroundDrawable1 = new GradientDrawable();
        backgroundDrawable1.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable1.setCornerRadii(new float[]{dp4, dp4, dp4, dp4, 0, 0, 0, 0});
        backgroundDrawable1.setColor(route.getColor());
        GradientDrawable backgroundDrawable2 = new GradientDrawable();
        backgroundDrawable2.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable2.setCornerRadii(new float[]{0, 0, 0, 0, dp4, dp4, dp4, dp4});
        backgroundDrawable2.setColor(Color.WHITE);

        // Text size is the mean of the scaled and unscaled 14 dp, so it grows half as fast as the
        // icons: with 14 dp at 42 px and scale 2, (84 + 42) / 2 = 63 px.
        float dp14ScaledRaw = AppUtils.dpToPx(App.getContext(), 14) * scale;
        final int dp14Scaled = Math.round((dp14ScaledRaw + AppUtils.dpToPx(App.getContext(), 14)) / 2);

        TextView tv;
        final TableRow rowHeader = this.createRow(context, table);
        rowHeader.setBackground(backgroundDrawable1);
        final TableRow.LayoutParams headerParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        headerParams.span = columns;
        tv = new TextView(context);
        tv.setLayoutParams(headerParams);
        tv.setText(headerTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14Scaled);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setMaxLines(5);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(dp12, dp4s, dp12, dp4s);
        rowHeader.addView(tv);

        final TableRow rowDate = this.createRow(context, table);
        rowDate.setBackgroundColor(Color.WHITE);
        final TableRow.LayoutParams dateParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        dateParams.span = columns;
        tv = new TextView(context);
        tv.setLayoutParams(dateParams);
        tv.setPadding(dp12, dp4s, dp12, dp4s);
        tv.setText(headerSubTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14Scaled);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setMaxLines(5);
        tv.setTextColor(Color.BLACK);
        rowDate.addView(tv);

        int maxKeyLength = 0;
        int maxValLength = 0;
        StringPair item;
        for (int i = 0; i < details.size(); ++i) {
            item = details.get(i);
            final TableRow row = this.createRow(context, table);
            // Only the last detail row takes the bottom-rounded background; the others are plain
            // white.
            if (i == details.size() - 1) {
                row.setBackground(backgroundDrawable2);
            } else {
                row.setBackgroundColor(Color.WHITE);
            }
            for (int j = 0; j < 2; ++j) {
                // Tracks the longest key and value strings to choose which column may shrink.
                maxKeyLength = Math.max(maxKeyLength, item.first.length());
                maxValLength = Math.max(maxValLength, item.second.length());
                final String value = j == 0 ? item.first : item.second;
                final TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                TextView info = new TextView(context);
                info.setLayoutParams(cellParams);
                info.setText(value);
                info.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14Scaled);
                info.setMaxLines(5);
                info.setTextColor(Color.DKGRAY);
                info.setPadding(dp12, dp4s, dp12, dp4s);
                row.addView(info);
            }
        }

        // The column with the longer longest string may shrink to fit labelMaxWidth, and on a tie
        // column 1 shrinks. If either column's strings are all empty, no column is marked.
        if (maxKeyLength > 0 && maxValLength > 0) {
            table.setColumnShrinkable(maxKeyLength > maxValLength ? 0 : 1, true);
        }
        final TableRow rowArrow = this.createRow(context, table);

        // The arrow image is 32 by 16 dp, centered under the box.
        final TableRow.LayoutParams arrowParams = new TableRow.LayoutParams(
                dp32, dp16);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        arrowParams.span = columns;
        ImageView arrowImage = new ImageView(context);
        arrowImage.setLayoutParams(arrowParams);
        arrowImage.setImageResource(R.mipmap.bg_infowindow_arrow_144x72px);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rowArrow.addView(arrowImage);

        // An empty square spacer of 14 dp times scale below the arrow. The marker is anchored at
        // the bitmap's bottom center, so this spacer lifts the arrow tip above the vehicle icon by
        // that amount.
        final TableRow rowRounder = this.createRow(context, table);
        final TableRow.LayoutParams rounderParams = new TableRow.LayoutParams(
                Math.round(AppUtils.dpToPx(context, 14) * scale),
                Math.round(AppUtils.dpToPx(context, 14) * scale));
        rounderParams.span = columns;
        View rounder = new View(context);
        rounder.setLayoutParams(rounderParams);
        rowRounder.addView(rounder);

        // AT_MOST caps the width at labelMaxWidth while the height follows the content. Layout
        // must run before draw so the child views have positions.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(labelMaxWidth, View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        table.measure(widthSpec, heightSpec);
        final int width = table.getMeasuredWidth(), height = table.getMeasuredHeight();
        table.layout(0, 0, width, height);

        // The bitmap is exactly the measured size, and the table is drawn into it off screen
        // without being attached to a window.
        Bitmap result = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        table.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(result);
    }

    // Bearing in degrees from start to end; keeps currentHeading when both points coincide.
    private float computeBearing(final LatLng start, final LatLng end,
                                 final float currentHeading) {
        // Deltas are in raw degrees with no latitude correction, and the result is measured
        // clockwise from north. Due north gives 0, due south 180, east 90 and west -90.
        final double deltaLon = end.longitude - start.longitude,
                deltaLat = end.latitude - start.latitude;
        double result = 0.0;
        if (deltaLon == 0.0 && deltaLat == 0.0) {
            return currentHeading;
        }
        if (deltaLon == 0.0) {
            result = deltaLat > 0.0 ? 0.0 : Math.PI;
        } else if (deltaLat == 0.0) {
            result = deltaLon > 0.0 ? Math.PI / 2 : -Math.PI / 2;
        } else if ((deltaLat > 0.0 && deltaLon > 0.0) || (deltaLat < 0.0 && deltaLon > 0.0)) {
            // Examples: deltaLat 1 and deltaLon 1 give 90 - 45 = 45; deltaLat -1 and deltaLon 1
            // give 135; deltaLat 1 and deltaLon -1 give -45; both -1 give -135. Results therefore
            // fall between -180 and 180.
            result = Math.PI / 2 - Math.atan(deltaLat / deltaLon);
        } else if (deltaLat > 0.0 && deltaLon < 0.0) {
            result = Math.atan(deltaLat / -deltaLon) - Math.PI / 2;
        } else if (deltaLat < 0.0 && deltaLon < 0.0) {
            result = -Math.atan(deltaLat / deltaLon) - Math.PI / 2;
        }
        return (float) (result * 180 / Math.PI);
    }

    private void onPathFraction(ValueAnimator animation) {
        // The fraction runs from 0 to 1 over the leg, and moveTo interpolates from segmentStart,
        // so the marker reaches the head point exactly at 1.
        final float stopFraction = animation.getAnimatedFraction();
        if (this.pendingPath.size() > 0) {
            final LatLng nextPoint = this.pendingPath.get(0).first;
            this.moveTo(nextPoint, stopFraction);
        }
    }

    private void onStopFraction(ValueAnimator animation) {
        // Same as onPathFraction, but targeting the coordinates of the head stop.
        final float stopFraction = animation.getAnimatedFraction();
        if (this.pendingStops.size() > 0) {
            final LatLng nextPoint = this.pendingStops.get(0).first.getLatLng();
            this.moveTo(nextPoint, stopFraction);
        }
    }

    /**
     * Only the droplet rotates; the bus glyph stays upright at rotation 0.
     */
    private void setHeading(float newHeading) {
        this.heading = newHeading;
        if (this.dropletMarker != null) {
            this.dropletMarker.setRotation(this.heading);
        }
    }

    private void animatePath() {
        // Path legs run only while not at a stop, so a call after setStops does nothing until
        // startSegment clears currentStop.
        if (isAtStop() || pendingPath.size() <= 0) {
            return;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(pendingPath.get(0).second);
        // segmentStart is captured for each leg, so every leg interpolates from wherever the
        // previous one left the marker, which after a completed leg is the previous target.
        segmentStart = position;
        setHeading(computeBearing(position, pendingPath.get(0).first, heading));
        animator.addUpdateListener(this::onPathFraction);
        animator.addListener(new Animator.AnimatorListener() {
            // Android calls onAnimationEnd after onAnimationCancel. This flag, one per leg's
            // listener, keeps a cancelled leg from popping the queue or chaining the next leg.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                // The finished head is dropped, and the next leg creates a new animator that
                // replaces the field.
                if (pendingPath.size() > 0) {
                    pendingPath.remove(0);
                }
                if (pendingPath.size() > 0) {
                    animatePath();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void animateStops() {
        // Mirrors animatePath but runs only while at a stop, so currentStop must already be set,
        // which setStops does first.
        if (!isAtStop() || pendingStops.size() == 0) {
            return;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(pendingStops.get(0).second);
        segmentStart = position;
        setHeading(computeBearing(position, pendingStops.get(0).first.getLatLng(), heading));
        animator.addUpdateListener(this::onStopFraction);
        animator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                if (pendingStops.size() > 0) {
                    // Arriving makes the reached stop current, so getFirstPoint and getStops refer
                    // to it from then on.
                    currentStop = pendingStops.get(0).first;
                    pendingStops.remove(0);
                }
                if (pendingStops.size() > 0) {
                    animateStops();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Nulling the field leaves the next animatePath or animateStops call to create a fresh
     * animator. The cancelled animator's listener ignores its end callback.
     */
    private void cancelAnimation() {
        if (this.animator != null) {
            if (this.animator.isRunning()) {
                this.animator.cancel();
            }
            this.animator = null;
        }
    }

    private void moveTo(LatLng position, float fraction) {
        // Example: segmentStart (10, 20), target (10, 21) and fraction 0.25 give (10, 20.25). The
        // path is straight in degrees, not along a great circle.
        double lat = this.segmentStart.latitude + (position.latitude - this.segmentStart.latitude) * fraction;
        double lon = this.segmentStart.longitude + (position.longitude - this.segmentStart.longitude) * fraction;
        this.position = new LatLng(lat, lon);
        // Each marker moves only if it exists, so the animation keeps updating position while the
        // vehicle is not shown.
        if (busMarker != null) {
            busMarker.setPosition(this.position);
        }
        if (dropletMarker != null) {
            dropletMarker.setPosition(this.position);
        }
        if (infoMarker != null) {
            infoMarker.setPosition(this.position);
        }
    }

    @Override
    public void setScale(float scale) {
        // An equal scale returns early and skips the rescale; otherwise both icons are rebuilt
        // from the caches. The info window is not redrawn here and keeps its size until showInfo
        // runs again.
        if (this.scale == scale) {
            return;
        }
        this.scale = scale;
        if (this.busMarker != null) {
            this.busMarker.setIcon(this.createBusIcon());
        }
        if (this.dropletMarker != null) {
            this.dropletMarker.setIcon(this.createDropletIcon());
        }
    }

    @NonNull
    @Override
    public Route getState() {
        return this.route;
    }

    @Override
    public long getId() {
        return this.itemId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @NonNull
    @Override
    public LatLng getLatLng() {
        return this.position;
    }

    @Override
    public int getStopCount() {
        // currentIndex is assigned only in setStops, from the stop's getType().
        return this.currentIndex;
    }

    @Override
    public boolean isShown() {
        // Shown means the bus marker exists; the droplet and info window are not checked.
        return this.busMarker != null;
    }

    @Override
    public int hashCode() {
        // Identity is the item id alone, and equals accepts any RouteItem with the same id,
        // consistent with this hash.
        return Long.hashCode(itemId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RouteItem && this.itemId == ((RouteItem) o).getId();
    }

    @Override
    public void showInfo(@NonNull Context context,
                         @NonNull GoogleMap map,
                         String header1,
                         String header2,
                         @Nullable List<StringPair> rows) {
        // Nothing is drawn unless the bus marker is on the map. Null rows become an empty list,
        // which gives the single-column layout.
        if (this.busMarker == null) {
            return;
        }
        if (rows == null) {
            rows = new ArrayList<>();
        }
        final BitmapDescriptor image = this.createInfoWindow(context, header1, header2, rows);
        if (this.infoMarker == null) {
            // The first call creates the marker, anchored at its bottom center and drawn at zIndex
            // 8, above the icons at 3 and 3.1. Later calls only swap the bitmap; moveTo keeps the
            // marker's position current.
            this.infoMarker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .draggable(false)
                    .rotation(0.0f)
                    .icon(image)
                    .zIndex(8.0f)
                    .visible(true)
                    .position(this.position));
            if (this.infoMarker != null) {
                // The tag lets a Marker obtained from the map lead back to this item through
                // getTag.
                this.infoMarker.setTag(this);
            }
        } else {
            this.infoMarker.setIcon(image);
        }
    }

    @Override
    public void hideInfo() {
        if (this.infoMarker != null) {
            this.infoMarker.remove();
            this.infoMarker = null;
        }
    }

    @Override
    public void remove() {
        // Tags are cleared before removal so the removed Marker objects no longer reference this
        // item. A running animation is not cancelled here and keeps advancing position.
        if (this.busMarker != null) {
            this.busMarker.setTag(null);
            this.busMarker.remove();
            this.busMarker = null;
        }
        if (this.dropletMarker != null) {
            this.dropletMarker.setTag(null);
            this.dropletMarker.remove();
            this.dropletMarker = null;
        }
        hideInfo();
    }

    @Override
    public void setStops(@NonNull RoutePoint2 severalStops, List<NullSafePair<RoutePoint2, Long>> remainingStops) {
        // Replaces any motion: the running leg is cancelled and both queues are emptied before the
        // new stops are queued. The marker does not jump to severalStops; the first leg runs from
        // the current position to the first remaining stop, and with an empty remainingStops the
        // vehicle stays where it is.
        cancelAnimation();
        this.dirty = false;
        pendingStops.clear();
        pendingPath.clear();
        currentStop = severalStops;
        currentIndex = severalStops.getType();
        pendingStops.addAll(remainingStops);
        animateStops();
    }

    @Override
    public boolean isAtStop() {
        return this.currentStop != null;
    }

    @Override
    public void startSegment(int speed, int line) {
        cancelAnimation();
        this.dirty = false;
        this.pendingStops.clear();
        this.pendingPath.clear();
        currentStop = null;
        // The first leg always moves to startPoint over 1000 ms, and clearing currentStop above
        // lets animatePath run.
        pendingPath.add(NullSafePair.of(startPoint, 1000L));
        // A second leg is added only for positive speed and line and distinct endpoints. It
        // follows the bearing from endPoint to startPoint for speed times line meters (10 and 30
        // give 300 m). Its duration is 1000 times distanceBetween divided by getLineWidth, so 300
        // and 10 give 30000 ms.
        if (speed > 0 && line > 0 && !startPoint.equals(endPoint)) {
            float course = computeBearing(endPoint, startPoint, 0f);
            LatLng endPosition = offsetPoint(startPoint, speed * line, course);
            long tm = Math.round(1000f * Route.distanceBetween(startPoint, endPosition) / this.route.getLineWidth());
            pendingPath.add(NullSafePair.of(endPosition, tm));
        }
        animatePath();
    }

    @Override
    public void addMarkers(@NonNull GoogleMap map) {
        // Each marker is created only once, so repeated calls are harmless. The droplet takes the
        // current heading, and the bus glyph at zIndex 3.1 draws over the droplet at 3.0.
        if (this.dropletMarker == null) {
            this.dropletMarker = map.addMarker(new MarkerOptions()
                    .anchor(ICON_ANCHOR.x, ICON_ANCHOR.y)
                    .draggable(false)
                    .rotation(this.heading)
                    .icon(this.createDropletIcon())
                    .zIndex(3.0f)
                    .position(this.position));
            if (this.dropletMarker != null) {
                this.dropletMarker.setTag(this);
            }
        }

        if (this.busMarker == null) {
            this.busMarker = map.addMarker(new MarkerOptions()
                    .anchor(CENTER_ANCHOR.x, CENTER_ANCHOR.y)
                    .draggable(false)
                    .rotation(0f)
                    .icon(this.createBusIcon())
                    .zIndex(3.1f)
                    .position(this.position));
            if (this.busMarker != null) {
                this.busMarker.setTag(this);
            }
        }

    }

    @Override
    public int indexOfStop(TransportStop stop) {
        return 60;
    }

    @NonNull
    @Override
    public LatLng getEnd() {
        return this.endPoint;
    }

    @Override
    public void setEndpoints(@NonNull LatLng startPoint, @NonNull LatLng endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // Only records the new endpoints; position, heading and queues are unchanged until
        // startSegment uses them.
        this.dirty = true;
    }

    @Override
    public TransportStopList getStops() {
        // A stop list exists only while at a stop and only when the route returns pairs for this
        // item; those pairs are wrapped together with this item.
        if (!isAtStop() || this.getFirstPoint() == null) {
            return null;
        }

        final List<NullSafePair<TransportStop, Integer>> stopPairs = this.getState().getStopsFor(this);
        if (stopPairs == null) {
            return null;
        }

        return new RouteTripInfo(this, stopPairs);
    }

    @Override
    public LatLng getStart() {
        return startPoint;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public RoutePoint2 getFirstPoint() {
        return this.currentStop;
    }
}
