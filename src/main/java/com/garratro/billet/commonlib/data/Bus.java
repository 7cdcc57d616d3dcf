/*
 * Represents one vehicle on a Google Map and animates its markers along queued route points, one
 * leg at a time. fromRaw builds it from a server report. updatePositionFromServer either extends
 * the queue or, after a large backward jump, resets it. The animator's end listener pops the queue
 * and starts the next leg, while the update listener moves every marker to the interpolated
 * posCurrent on each frame. A rotated background marker, an upright icon marker and an optional
 * info-window bitmap (rendered from an offscreen view tree) draw their images from a static
 * per-type cache, or from a tinted per-bus set once setColor has run. Static debug overlays show
 * the raw report and the matched route segment for one focused bus.
 */
package com.garratro.billet.commonlib.data;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.util.Pair;

import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.TransportKind;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.core.RoutePath;
import app.core.RouteSegmentFinder;
import app.sync.RouteManager;

/**
 * Equality and hashing go by id alone, so two Bus objects built from reports for the same vehicle
 * id compare equal and collide in hashed collections.
 */
@Keep
public final class Bus {
    /**
     * Public and mutable. It fills the info window's top row and colours the vehicle number, and
     * it is read each time an info-window bitmap is built, so a change shows on the next
     * showInfoWindow refresh.
     */
    public static int colorInfoWindow = Color.parseColor("#1155B8");

    /**
     * Square edge, in dp, that the background image is scaled to before it becomes a marker
     * descriptor.
     */
    private static final int SIZE_BG_MARKER_DP = 32;
    /**
     * Square edge, in dp, of the icon image; it is 4 dp smaller than the background, and both are
     * centred horizontally on the same position.
     */
    private static final int SIZE_IC_MARKER_DP = 28;
    private static final int INFO_WINDOW_TEXT_SIZE_SP = 14;

    /**
     * Anchor fractions of the marker images: the icon is anchored at its exact centre, and the
     * background at its horizontal centre and this vertical fraction.
     */
    private static final PointF ANCHOR_BG_MARKER = new PointF(0.5f, 0.594f);
    private static final PointF ANCHOR_IC_MARKER = new PointF(0.5f, 0.5f);

    /**
     * Debug overlays for the focused bus. Because they are static, at most one raw set and one
     * point set exist across all buses. drawRawData and drawPointData replace them, and clearTmp
     * removes them.
     */
    public static Marker mTmpMarkerRawPrev = null;
    public static Marker mTmpMarkerRawCurrent = null;
    public static Polyline mTmpLineRaw = null;
    public static Marker mTmpMarkerPointPrev = null;
    public static Marker mTmpMarkerPointCurrent = null;
    public static Polyline mTmpLinePoints = null;

    /* Descriptors shared by all buses, keyed by transport type. */
    private final static Map<String, BitmapDescriptor> bitmapDescriptors = new HashMap<>();

    /**
     * Server id of the vehicle and the only input to equals and hashCode.
     */
    private final long id;
    private final String number;
    /**
     * Route points still to travel. getCurrentRoutePoint and getTimeToStop measure from the head.
     * onAnimationEnd polls the head and aims the next leg at the new head, so the queue drains as
     * legs finish.
     */
    public final RoutePath pointQueue;

    public final RouteDto route;
    /**
     * posStart and posEnd bound the running leg. posCurrent is the interpolated point between
     * them, written on each frame. Callers copy it into posStart before restarting, so a leg
     * restarted midway continues from where the marker is.
     */
    public LatLng posStart, posCurrent, posEnd;

    /**
     * Background marker, rotated to the heading. Like the other two markers it is null until
     * showOnMap or showInfoWindow creates it, and null again after removeFromMap.
     */
    private Marker bgMarker;
    private Marker icMarker;
    /**
     * Info-window marker, present only while showInfoWindow was last called with shouldShow true.
     */
    private Marker iwMarker;
    /**
     * A single animator reused for every leg. startAnimation creates it lazily and destroy drops
     * it.
     */
    private ValueAnimator animator;

    /**
     * Milliseconds of animation per unit returned by RouteDto.distanceBetween, so a larger value
     * means a slower leg. It is 180 by default, 120 while the queue is long, and is recomputed on
     * a path reset so the jump takes about one second.
     */
    private double speed;
    /**
     * Last heading in degrees clockwise from north. A zero-length leg keeps it unchanged.
     */
    private float markerBearing;

    /**
     * Wanted visibility. Markers get it when they are created and whenever setVisible changes it;
     * it starts false, so a new bus stays hidden until setVisible(true).
     */
    private boolean visible;
    /**
     * While true, frame updates neither move the markers nor write posCurrent. The animator keeps
     * running, and onAnimationEnd still advances the queue.
     */
    private boolean freeze;

    /**
     * Non-null only after setColor. It holds the same keys as the shared cache, and when present
     * both bitmap getters read it instead of the cache.
     */
    private Map<String, BitmapDescriptor> coloredDescriptors = null;

    /**
     * Tint last passed to setColor; clearColor resets it to 0.
     */
    public int color = 0;

    /**
     * The bus starts at startPoint snapped onto the route, and its first leg heads to the
     * unsnapped startPoint, so the first animation carries the marker from the route line onto the
     * reported point. The queue begins with the snapped point followed by startPoint.
     * markerBearing is still 0 here, so if both positions coincide the initial heading is 0.
     */
    private Bus(long id,
                RouteDto route,
                RoutePoint startPoint,
                String busNumber) {
        this.freeze = false;
        this.id = id;
        RoutePoint routePoint = route.snapToRoute(startPoint);
        this.posStart = routePoint.getLatLng();
        this.posCurrent = routePoint.getLatLng();
        this.posEnd = startPoint.getLatLng();
        this.visible = false;

        this.route = route;
        this.number = busNumber;
        this.speed = 180f;

        this.pointQueue = new RoutePath(routePoint);
        this.pointQueue.addLast(startPoint);

        this.markerBearing = getRotationDegrees(posStart, posEnd);
    }

    /**
     * Chains legs: when a leg ends normally, the listener advances the queue and starts the next
     * leg itself.
     */
    private final Animator.AnimatorListener listenerAnimation = new Animator.AnimatorListener() {
        // ValueAnimator.cancel reports onAnimationCancel and then onAnimationEnd. This flag turns
        // that end call into a no-op, so a restarted leg does not pop the queue; onAnimationStart
        // clears it for the next run.
        private boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (cancelled) {
                return;
            }

            // Lands exactly on the leg's end, discarding any gap left by the last frame, so the
            // next leg starts from posEnd.
            posStart = posEnd;
            posCurrent = posStart;

            // With one point or none left there is nothing to head toward. The chain stops until a
            // server update or showOnMap calls startAnimation again.
            if (pointQueue.size() <= 1) {
                return;
            }

            pointQueue.pollNext();

            posEnd = pointQueue.first().getLatLng();

            // With more than three points queued, legs use 120 instead of 180 ms per unit, a third
            // shorter, so a lagging marker catches up. For example, a leg of distance 2 takes 240
            // ms instead of 360.
            speed = pointQueue.size() > 3 ? 120.0 : 180.0;
            startAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Interpolates latitude and longitude linearly by the animated fraction. For example, fraction
     * 0.25 from (10, 20) to (14, 28) gives (11, 22). All three markers are moved to that point if
     * they exist.
     */
    private final ValueAnimator.AnimatorUpdateListener listenerAnimationUpdate = animation -> {
        if (freeze) return;

        float value = animation.getAnimatedFraction();
        posCurrent = new LatLng(
                posStart.latitude + (posEnd.latitude - posStart.latitude) * value,
                posStart.longitude + (posEnd.longitude - posStart.longitude) * value
        );
        if (bgMarker != null) bgMarker.setPosition(posCurrent);
        if (icMarker != null) icMarker.setPosition(posCurrent);
        if (iwMarker != null) iwMarker.setPosition(posCurrent);
    };

    /**
     * Duration is distance times speed, rounded and held to at least 10 ms. For example, distance
     * 0.05 at speed 180 gives round(9.0) = 9, which is raised to 10.
     */
    private long calculateDuration(LatLng start, LatLng end) {
        double dist = RouteDto.distanceBetween(start, end);
        long duration = Math.round(dist * speed);
        return duration <= 10 ? 10 : duration;
    }

    /**
     * Each flag clears one overlay group. Removing an overlay from the map and nulling its field
     * means a repeated call does nothing more.
     */
    public static void clearTmp(boolean clearRaw, boolean clearPoints) {
        if (clearRaw) {
            if (mTmpMarkerRawPrev != null) {
                mTmpMarkerRawPrev.remove();
                mTmpMarkerRawPrev = null;
            }
            if (mTmpMarkerRawCurrent != null) {
                mTmpMarkerRawCurrent.remove();
                mTmpMarkerRawCurrent = null;
            }
            if (mTmpLineRaw != null) {
                mTmpLineRaw.remove();
                mTmpLineRaw = null;
            }
        }

        if (clearPoints) {
            if (mTmpMarkerPointPrev != null) {
                mTmpMarkerPointPrev.remove();
                mTmpMarkerPointPrev = null;
            }
            if (mTmpMarkerPointCurrent != null) {
                mTmpMarkerPointCurrent.remove();
                mTmpMarkerPointCurrent = null;
            }
            if (mTmpLinePoints != null) {
                mTmpLinePoints.remove();
                mTmpLinePoints = null;
            }
        }
    }

    /**
     * Result length is at most size: a longer string keeps size - 1 characters plus an ellipsis.
     * For example, "Central Station" with size 8 becomes "Central…". str must not be null.
     */
    private String clipString(String str, int size) {
        if (str.length() > size) {
            return str.substring(0, size - 1) + "\u2026";
        }
        return str;
    }

    /**
     * Shows the route segment matched for the focused bus, replacing only the previous point
     * overlay. The casts require both icon drawables to be BitmapDrawable. The prev marker sits
     * above the current one, and the whole group sits above the raw overlay.
     */
    public static void drawPointData(GoogleMap controller, LatLng prev, LatLng current) {
        clearTmp(false, true);

        Bitmap bitmap = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(), TransportKind.POINT_PREV_ICON)).getBitmap();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        mTmpMarkerPointPrev = controller.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .position(prev)
                .zIndex(10201f));

        bitmap = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(), TransportKind.POINT_CURRENT_ICON)).getBitmap();
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        mTmpMarkerPointCurrent = controller.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .position(current)
                .zIndex(10200f));

        mTmpLinePoints = controller.addPolyline(new PolylineOptions()
                .add(
                        prev,
                        current
                )
                .color(Color.BLUE)
                .zIndex(10199f)
                .width(10));
    }

    /**
     * Shows the raw report for the focused bus, replacing only the previous raw overlay. Its
     * z-indexes (10099 to 10101) sit below the point overlay and far above every bus marker.
     */
    public static void drawRawData(GoogleMap controller, LatLng prev, LatLng current) {
        clearTmp(true, false);

        Bitmap bitmap = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(), TransportKind.RAW_PREV_ICON)).getBitmap();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        mTmpMarkerRawPrev = controller.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .position(prev)
                .zIndex(10100f));

        bitmap = ((BitmapDrawable) AppUtils.getDrawableCompat(App.getContext(), TransportKind.RAW_CURRENT_ICON)).getBitmap();
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        mTmpMarkerRawCurrent = controller.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .position(current)
                .zIndex(10101f));

        mTmpLineRaw = controller.addPolyline(new PolylineOptions()
                .add(
                        prev,
                        current
                )
                .color(Color.BLACK)
                .zIndex(10099f)
                .width(10));
    }

    /**
     * Returns null when the report is null, its route is unknown, the report lies over 300 from
     * its projection onto the route (as measured by distanceMeters), or no route segment matches
     * the previous and current raw positions.
     */
    public static Bus fromRaw(BusRaw busRaw, RouteManager routeManager) {
        if (busRaw == null) {
            return null;
        }
        RouteDto route = routeManager.getRoute(busRaw.routeId);
        if (route == null) return null;

        LatLng posSnapped = route.projectOntoRoute(busRaw.posCurrent);
        float dist = RouteDto.distanceMeters(
                posSnapped.latitude,
                posSnapped.longitude,
                busRaw.posCurrent.latitude,
                busRaw.posCurrent.longitude
        );

        if (dist > 300f) return null;

        NullSafePair<RoutePoint, RoutePoint> currentPoints;
        currentPoints = RouteSegmentFinder.findSegment(
                busRaw.posPrev,
                busRaw.posCurrent,
                route
        );

        if (currentPoints == null) return null;

        // The new bus starts from the end point of the matched segment.
        return new Bus(busRaw.id, route, currentPoints.second, busRaw.number);
    }

    /**
     * Rotation applied to the background marker; it equals markerBearing.
     */
    private float getBearing() {
        return markerBearing - 0f;
    }

    /**
     * Uses coloredDescriptors when setColor has filled it, otherwise the shared cache. On a cache
     * miss it loads one of three drawables by transport type, rasterises it if needed, scales it
     * to a 32 dp square and stores it under the bare type key.
     */
    private BitmapDescriptor getBgMarkerBitmap() {
        Map<String, BitmapDescriptor> map = coloredDescriptors;

        // Only the shared descriptors are filled lazily
        if (map == null) {
            map = bitmapDescriptors;
            if (map.get(getType()) == null) {
                Drawable drawable;
                // isSecondTransportType selects BG_FIRST_TYPE_ICON, and isThirdTransportType
                // selects BG_SECOND_TYPE_ICON. The same mapping is repeated in getIcMarkerBitmap
                // and twice in setColor, so a change must be made in all of them.
                if (AppSettings.getInstance().isSecondTransportType(getType())) {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_FIRST_TYPE_ICON);
                } else if (AppSettings.getInstance().isThirdTransportType(getType())) {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_SECOND_TYPE_ICON);
                } else {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_DEFAULT_ICON);
                }

                Bitmap source;
                // BitmapDescriptorFactory.fromBitmap needs a Bitmap, so a non-bitmap drawable is
                // drawn onto an ARGB_8888 canvas at its intrinsic size first.
                if (drawable instanceof BitmapDrawable) {
                    source = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    source = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(source);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                // Filtering is on so the downscaled image is smoothed.
                Bitmap bitmap = Bitmap.createScaledBitmap(
                        source,
                        AppUtils.dpToPx(App.getContext(), SIZE_BG_MARKER_DP),
                        AppUtils.dpToPx(App.getContext(), SIZE_BG_MARKER_DP),
                        true
                );
                map.put(getType(), BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
        return map.get(getType());
    }

    /**
     * Created with rotation 0. showOnMap and startAnimation then set the heading, and being
     * non-flat the marker keeps facing the camera as the map tilts.
     */
    private MarkerOptions getBgMarkerOptions() {
        return new MarkerOptions()
                .anchor(ANCHOR_BG_MARKER.x, ANCHOR_BG_MARKER.y)
                .flat(false)
                .rotation(0f)
                .icon(getBgMarkerBitmap())
                .zIndex(getZIndex())
                .position(posCurrent);
    }

    /**
     * Same lookup as getBgMarkerBitmap, but under the type key with the suffix "_ic" and at 28 dp,
     * so both images share one map without clashing.
     */
    private BitmapDescriptor getIcMarkerBitmap() {
        Map<String, BitmapDescriptor> map = coloredDescriptors;

        // Only the shared descriptors are filled lazily
        if (map == null) {
            map = bitmapDescriptors;
            if (map.get(getType() + "_ic") == null) {
                Drawable drawable;
                if (AppSettings.getInstance().isSecondTransportType(getType())) {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_FIRST_TYPE_ICON);
                } else if (AppSettings.getInstance().isThirdTransportType(getType())) {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_SECOND_TYPE_ICON);
                } else {
                    drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_DEFAULT_ICON);
                }

                Bitmap source;
                if (drawable instanceof BitmapDrawable) {
                    source = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    source = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(source);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                Bitmap bitmap = Bitmap.createScaledBitmap(
                        source,
                        AppUtils.dpToPx(App.getContext(), SIZE_IC_MARKER_DP),
                        AppUtils.dpToPx(App.getContext(), SIZE_IC_MARKER_DP),
                        true
                );
                map.put(getType() + "_ic", BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
        return map.get(getType() + "_ic");
    }

    /**
     * The extra 0.1 keeps the icon above its own background while staying below the next tier,
     * since tiers from getZIndex are 10 apart. No rotation is set later, so the icon stays
     * upright.
     */
    private MarkerOptions getIcMarkerOptions() {
        return new MarkerOptions()
                .anchor(ANCHOR_IC_MARKER.x, ANCHOR_IC_MARKER.y)
                .flat(false)
                .rotation(0f)
                .icon(getIcMarkerBitmap())
                .zIndex(getZIndex() + 0.1f)
                .position(posCurrent);
    }

    /**
     * Renders the info window offscreen as a TableLayout with five rows: route name, number with
     * mark icon and time to next stop, stop description, time icon, and bottom spacer. The table
     * is sized to the widest of the three text rows and drawn into a bitmap. It is rebuilt on
     * every call, so the time shown is current as of that call.
     */
    private BitmapDescriptor getInfoWindowBitmapDescriptor(Context context) {
        TableLayout tl = new TableLayout(context);

        tl.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // A stretchable column 0 lets every row's single cell fill the final width, so rows with
        // shorter content still span the whole window.
        tl.setColumnStretchable(0, true);

        // Отступ между краем и текстом (over infowindow!)
        int iwPadding = AppUtils.dpToPx(context, 4);
        // Отступ скругления (over infowindow!)
        int iwRoundPadding = AppUtils.dpToPx(context, 4);
        // Horizontal padding of the text rows, also used as the margins around the mark icon.
        // iconSize is the 16 dp edge of the small icons.
        int sidePadding = AppUtils.dpToPx(context, 12);
        int iconSize = AppUtils.dpToPx(context, 16);


        int infoWindowPaddingTop = iwPadding;
        int infoWindowPaddingBottom = iwPadding;
        // Размеры иконки метки
        int iconInfoSize = AppUtils.dpToPx(context, 32);
        // Подпись времени до остановки
        int textTimeSize = 14;
        int textSize = 14;


        GradientDrawable topDrawable = new GradientDrawable();
        topDrawable.setShape(GradientDrawable.RECTANGLE);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // top corners are rounded here and only the bottom ones in bottomDrawable, so the stacked
        // rows read as one rounded card.
        topDrawable.setCornerRadii(new float[]{
                iwRoundPadding, iwRoundPadding,
                iwRoundPadding, iwRoundPadding,
                0, 0,
                0, 0
        });
        topDrawable.setColor(colorInfoWindow);

        GradientDrawable bottomDrawable = new GradientDrawable();
        bottomDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomDrawable.setCornerRadii(new float[]{
                0, 0,
                0, 0,
                iwRoundPadding, iwRoundPadding,
                iwRoundPadding, iwRoundPadding
        });
        bottomDrawable.setColor(Color.WHITE);


        // Верхний статический блок с названием маршрута
        TableRow figureRow = new TableRow(context);

        figureRow.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        figureRow.setBackground(topDrawable);

        TextView txtRoute = new TextView(context);
        txtRoute.setText(clipString(route.name, 25));
        txtRoute.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        txtRoute.setTypeface(txtRoute.getTypeface(), Typeface.BOLD);
        txtRoute.setMaxLines(1);
        txtRoute.setTextColor(Color.WHITE);

        TableRow.LayoutParams routeTextParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        txtRoute.setLayoutParams(routeTextParams);
        txtRoute.setPadding(sidePadding, infoWindowPaddingTop, sidePadding, infoWindowPaddingBottom);
        // Natural width including padding, measured before the view joins the table. The widest of
        // the three measured parts sets the table width.
        int w1 = measureViewWidth(txtRoute);

        figureRow.addView(txtRoute);
        tl.addView(figureRow);





        // Верхний динамический блок с номером маршрута и временем до остановки
        TableRow tableRow = new TableRow(context);

        tableRow.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        tableRow.setBackgroundColor(Color.WHITE);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        infoLayout.setPadding(sidePadding, infoWindowPaddingTop, sidePadding, infoWindowPaddingBottom);
        infoLayout.setLayoutParams(rowParams);
        TextView txtNumber = new TextView(context);
        txtNumber.setText(clipString(number, 20));
        txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        txtNumber.setTypeface(txtNumber.getTypeface(), Typeface.BOLD);
        txtNumber.setMaxLines(1);
        txtNumber.setTextColor(colorInfoWindow);

        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        txtNumber.setLayoutParams(txtParams);
        infoLayout.addView(txtNumber);


        ImageView markIcon = new ImageView(context);

        markIcon.setImageResource(TransportKind.INFO_MARK_ICON);
        markIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        markIcon.setLayoutParams(
                new LinearLayout.LayoutParams(iconSize, iconSize)
        );

        // The margins separate the icon from the number on one side and the time text on the
        // other.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) markIcon.getLayoutParams();
        iconParams.setMargins(sidePadding, 0, sidePadding, 0);
        infoLayout.addView(markIcon);


        // Информация до остановки
        List<Pair<Stop, RouteDto.Span>> stopSpanList =
                route.stopsAhead(getCurrentRoutePoint(), 1);

        // Only the first stop ahead is used. stopsAhead must return at least one entry, because
        // get(0) throws on an empty list. The span time is rounded to the nearest integer and
        // passed to the format string as text.
        String stopDescription = stopSpanList.get(0).first.description;
        int infowindowTimeMinutes = Math.round(stopSpanList.get(0).second.getTime());

        String infowindowTimeToStop =
                context.getString(
                        StringIds.TIME_TO_STOP_FORMAT,
                        infowindowTimeMinutes + ""
                );

        TextView txtDist = new TextView(context);
        txtDist.setText(infowindowTimeToStop);
        txtDist.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTimeSize);
        txtDist.setMaxLines(1);
        txtDist.setTextColor(Color.DKGRAY);

        LinearLayout.LayoutParams distParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        txtDist.setLayoutParams(distParams);
        infoLayout.addView(txtDist);


        // Measures the whole row, so the icon and its margins count toward the width.
        int w2 = measureViewWidth(infoLayout);
        int w_diff = Math.max(w1, w2);

        tableRow.addView(infoLayout);
        tl.addView(tableRow);





        // Нижний динамический блок с описанием остановки
        TableRow.LayoutParams stopTextParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow stopDistRow = new TableRow(context);

        stopDistRow.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        stopDistRow.setBackground(bottomDrawable);

        TextView txtStopDist = new TextView(context);
        txtStopDist.setText(clipString(stopDescription, 30));
        txtStopDist.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        txtStopDist.setMaxLines(1);
        txtStopDist.setTextColor(Color.DKGRAY);

        txtStopDist.setLayoutParams(stopTextParams);
        txtStopDist.setPadding(sidePadding, infoWindowPaddingTop, sidePadding, infoWindowPaddingBottom);
        int w3 = measureViewWidth(txtStopDist);
        w_diff = Math.max(w_diff, w3);
        stopDistRow.addView(txtStopDist);
        tl.addView(stopDistRow);


        TableRow tableRow2 = new TableRow(context);

        tableRow2.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));

        // A 32 by 16 dp time icon, centred horizontally in its own row.
        ImageView markIcon2 = new ImageView(context);

        markIcon2.setImageResource(TransportKind.INFO_TIME_ICON);
        markIcon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        markIcon2.setLayoutParams(
                new TableRow.LayoutParams(iconInfoSize, iconSize)
        );

        TableRow.LayoutParams iconBottomParams = (TableRow.LayoutParams) markIcon2.getLayoutParams();
        iconBottomParams.gravity = Gravity.CENTER_HORIZONTAL;
        markIcon2.setLayoutParams(iconBottomParams);
        tableRow2.addView(markIcon2);
        tl.addView(tableRow2);


        // The last row holds an empty 14 dp square view, which adds that much space under the
        // content.
        int padding = AppUtils.dpToPx(context, 14);
        TableRow last = new TableRow(context);

        TableLayout.LayoutParams l_params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
        last.setLayoutParams(l_params);

        TableRow.LayoutParams ll_params = new TableRow.LayoutParams(padding, padding);
        View v = new View(context);
        v.setLayoutParams(ll_params);

        last.addView(v);
        tl.addView(last);


        // Width is exactly the widest natural width and height is free. For example, w1 = 180, w2
        // = 240 and w3 = 210 px give a 240 px wide table.
        tl.measure(
                View.MeasureSpec.makeMeasureSpec(w_diff, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        int resultWidth = tl.getMeasuredWidth();
        int resultHeight = tl.getMeasuredHeight();

        // The table is never attached to a window, so layout must be called by hand; without it
        // the children have no positions when draw runs.
        tl.layout(
                0,
                0,
                resultWidth,
                resultHeight
        );


        // ARGB_8888 keeps the areas outside the rounded backgrounds transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        tl.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * A bottom-centre anchor places the bitmap above the bus position. A z-index of 100 puts it
     * above every bus marker (at most 30.1) and below the debug overlays (10099 and up).
     */
    private MarkerOptions getIwMarkerOptions(Context context) {
        return new MarkerOptions()
                .anchor(0.5f, 1f)
                .flat(false)
                .rotation(0f)
                .icon(getInfoWindowBitmapDescriptor(context))
                .zIndex(100f)
                .visible(visible)
                .position(posCurrent);
    }

    /**
     * Returns the heading in degrees clockwise from north, in the range -180 to 180, taking the
     * latitude difference as north and the longitude difference as east. For example, deltaX = 1
     * and deltaY = 1 gives 90 - 45 = 45, while deltaX = -1 and deltaY = -1 gives -45 - 90 = -135.
     * Equal points return the previous heading.
     */
    private float getRotationDegrees(LatLng pointA, LatLng pointB) {
        double deltaY = pointB.longitude - pointA.longitude;
        double deltaX = pointB.latitude - pointA.latitude;
        double radians = 0.0;

        if (deltaY == 0.0 && deltaX == 0.0) {
            return markerBearing;
        } else if (deltaY == 0.0) {
            radians = deltaX > 0.0 ? 0.0 : Math.PI;
        } else if (deltaX == 0.0) {
            radians = deltaY > 0.0 ? Math.PI / 2.0 : -Math.PI / 2.0;
        } else if (deltaX > 0.0 && deltaY > 0.0) {
            radians = Math.PI / 2.0 - Math.atan(deltaX / deltaY);
        } else if (deltaX < 0.0 && deltaY > 0.0) {
            radians = Math.PI / 2.0 - Math.atan(deltaX / deltaY);
        } else if (deltaX > 0.0 && deltaY < 0.0) {
            radians = Math.atan(deltaX / -deltaY) - Math.PI / 2.0;
        } else if (deltaX < 0.0 && deltaY < 0.0) {
            radians = -Math.atan(deltaX / deltaY) - Math.PI / 2.0;
        }

        return (float) (radians * 180.0 / Math.PI);
    }

    /**
     * The first type draws at 30, the second at 20 and any other at 10, so when markers overlap,
     * vehicles of a higher tier cover those of a lower one.
     */
    private float getZIndex() {
        float result = 10f;
        if (AppSettings.getInstance().isFirstTransportType(getType())) {
            result = 30f;
        } else if (AppSettings.getInstance().isSecondTransportType(getType())) {
            result = 20f;
        }
        return result;
    }

    /**
     * Measures with both dimensions unconstrained, which yields the view's natural width and also
     * leaves the view measured.
     */
    private int measureViewWidth(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return view.getMeasuredWidth();
    }

    /**
     * Fields are nulled after removal so that showOnMap and showInfoWindow create fresh markers
     * later.
     */
    private void removeFromMap() {
        if (iwMarker != null) {
            iwMarker.remove();
            iwMarker = null;
        }
        if (bgMarker != null) {
            bgMarker.remove();
            bgMarker = null;
        }
        if (icMarker != null) {
            icMarker.remove();
            icMarker = null;
        }
    }

    /**
     * Reuses the one animator: a restart first cancels the running leg, which the listener's
     * cancelled flag keeps from popping the queue. Duration counts from posCurrent, so callers set
     * posStart to posCurrent first to make the leg and its timing agree. Only the background
     * marker is rotated to the new heading.
     */
    private void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(listenerAnimation);
            animator.addUpdateListener(listenerAnimationUpdate);
        } else {
            animator.cancel();
            animator.setFloatValues(0, 1);
        }

        markerBearing = getRotationDegrees(posStart, posEnd);
        if (bgMarker != null) {
            bgMarker.setRotation(getBearing());
        }

        animator.setDuration(calculateDuration(posCurrent, posEnd));
        animator.start();
    }

    /**
     * Drops the tint so both getters fall back to the shared cache, then swaps the shared images
     * onto any existing markers.
     */
    public void clearColor() {
        if (coloredDescriptors != null) {
            coloredDescriptors.clear();
        }
        coloredDescriptors = null;
        color = 0;
        if (icMarker != null) {
            icMarker.setIcon(getIcMarkerBitmap());
        }
        if (bgMarker != null) {
            bgMarker.setIcon(getBgMarkerBitmap());
        }
    }

    /**
     * Stops the animation chain and removes all three markers. A later showOnMap would create a
     * new animator and new markers.
     */
    public void destroy() {
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        removeFromMap();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bus && id == ((Bus) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, matching equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Head of the queue, which the info window and getTimeToStop measure from.
     */
    public RoutePoint getCurrentRoutePoint() {
        return pointQueue.first();
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public long getRouteId() {
        return route.id;
    }

    public int getRouteTypeIconRes() {
        return route.getTransportIconType();
    }

    /**
     * Delegates to the route to compute the span from the queue head to the given stop.
     */
    public RouteDto.Span getTimeToStop(Stop stop) {
        RoutePoint current = pointQueue.first();
        return route.computeSpanToStop(current, stop);
    }

    public String getType() {
        return route.transportType;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Builds tinted copies of both images for this bus only; the shared cache is left alone.
     * clearColor runs first, so existing markers briefly get the untinted images before the tinted
     * ones replace them.
     */
    public void setColor(int color) {
        clearColor();
        this.coloredDescriptors = new HashMap<>();
        this.color = color;

        Drawable drawable;
        if (AppSettings.getInstance().isSecondTransportType(getType())) {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_FIRST_TYPE_ICON);
        } else if (AppSettings.getInstance().isThirdTransportType(getType())) {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_SECOND_TYPE_ICON);
        } else {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.BG_DEFAULT_ICON);
        }

        Bitmap source;
        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            source = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(
                source,
                AppUtils.dpToPx(App.getContext(), SIZE_BG_MARKER_DP),
                AppUtils.dpToPx(App.getContext(), SIZE_BG_MARKER_DP),
                true
        );
        // Every pixel takes the tint's RGB and keeps its own alpha, turning the background into a
        // solid silhouette. For example, a pixel with alpha 128 and tint 0xFF0000 becomes (128,
        // 255, 0, 0).
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                bitmap.setPixel(x, y, Color.argb(Color.alpha(pixel), Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
        BitmapDescriptor bgBitmap = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (bgMarker != null) {
            bgMarker.setIcon(bgBitmap);
        }

        // Stored under the key the getters look up, so later getBgMarkerBitmap calls return the
        // tinted image.
        coloredDescriptors.put(getType(), bgBitmap);


        if (AppSettings.getInstance().isSecondTransportType(getType())) {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_FIRST_TYPE_ICON);
        } else if (AppSettings.getInstance().isThirdTransportType(getType())) {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_SECOND_TYPE_ICON);
        } else {
            drawable = AppUtils.getDrawableCompat(App.getContext(), TransportKind.IC_DEFAULT_ICON);
        }

        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            source = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        bitmap = Bitmap.createScaledBitmap(
                source,
                AppUtils.dpToPx(App.getContext(), SIZE_IC_MARKER_DP),
                AppUtils.dpToPx(App.getContext(), SIZE_IC_MARKER_DP),
                true
        );
        // Recolor everything except pure white pixels
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // The channel sum is 765 only when red, green and blue are all 255. A near-white
                // pixel such as (255, 255, 254) is still tinted.
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) != 765) {
                    bitmap.setPixel(x, y, Color.argb(Color.alpha(pixel), Color.red(color), Color.green(color), Color.blue(color)));
                }
            }
        }
        BitmapDescriptor icBitmap = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (icMarker != null) {
            icMarker.setIcon(icBitmap);
        }

        // Stored under the "_ic" key that getIcMarkerBitmap looks up.
        coloredDescriptors.put(getType() + "_ic", icBitmap);
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /**
     * The test is true only when the new value differs from the stored one; only then are the
     * existing markers updated.
     */
    public void setVisible(boolean visible) {
        if (!this.visible == visible) {
            this.visible = visible;
            if (bgMarker != null) {
                bgMarker.setVisible(visible);
            }
            if (icMarker != null) {
                icMarker.setVisible(visible);
            }
            if (iwMarker != null) {
                iwMarker.setVisible(visible);
            }
        }
    }

    /**
     * Handles three cases. shouldShow false removes the marker if it exists. shouldShow true with
     * no marker adds one tagged with this bus. shouldShow true with a marker replaces its image,
     * which refreshes the time to the stop.
     */
    public void showInfoWindow(Context context, GoogleMap controller, boolean shouldShow) {
        if (iwMarker != null && !shouldShow) {
            iwMarker.remove();
            iwMarker = null;
        } else if (shouldShow) {
            if (iwMarker == null) {
                iwMarker = controller.addMarker(getIwMarkerOptions(context));
                iwMarker.setTag(this);
            } else {
                iwMarker.setIcon(getInfoWindowBitmapDescriptor(context));
            }
        }
    }

    /**
     * Creates each marker once and tags it with this bus. It then applies the current heading and
     * visibility and restarts the leg from wherever the marker now is, so calling it again does
     * not jump the marker.
     */
    public void showOnMap(GoogleMap controller) {

        if (bgMarker == null) {
            bgMarker = controller.addMarker(getBgMarkerOptions());
            bgMarker.setTag(this);
        }
        bgMarker.setRotation(getBearing());
        bgMarker.setVisible(visible);

        if (icMarker == null) {
            icMarker = controller.addMarker(getIcMarkerOptions());
            icMarker.setTag(this);
        }
        icMarker.setVisible(visible);

        posStart = posCurrent;
        startAnimation();
    }

    /**
     * Merges a new server report. For the focused bus it first redraws the raw overlay and clears
     * the stale point overlay. The report's segment end is then appended with its intermediate
     * points, ignored if already queued, or used to reset the path after a backward jump of over
     * 500. Unless an early return fires, the leg restarts from the current marker position.
     */
    public void updatePositionFromServer(GoogleMap controller, LatLng prevRaw, LatLng currentRaw, long focusedBusId) {
        if (this.id == focusedBusId) {
            drawRawData(controller, prevRaw, currentRaw);
            clearTmp(false, true);
        }

        // An exact match with the running leg's end means nothing changed, so the animation is
        // left alone.
        if (this.posEnd.latitude == currentRaw.latitude && this.posEnd.longitude == currentRaw.longitude) {
            return;
        }


        NullSafePair<RoutePoint, RoutePoint> currentPoints;
        currentPoints = RouteSegmentFinder.findSegment(prevRaw, currentRaw, this.route);

        if (currentPoints == null) {
            return;
        }

        if (this.id == focusedBusId) {
            drawPointData(
                    controller,
                    currentPoints.first.getLatLng(),
                    currentPoints.second.getLatLng()
            );
        }

        // A segment end that is already queued adds nothing, but control still reaches the restart
        // at the end.
        boolean isPointAlreadyInQueue = this.pointQueue.contains(currentPoints.second);

        boolean replacePath = false;
        if (!isPointAlreadyInQueue) {

            float distance = this.route.computeDistanceBetweenPoints(
                    this.pointQueue.last(),
                    currentPoints.second
            );

            if (((Bus)this).getId() == focusedBusId) {
                AppUtils.logDebug("\n--- DISTANCE TO NEXT FINAL TARGET: " + distance + "\n");
            }

            // A forward distance under 1000 from the queue tail appends the route points in
            // between and then the new point.
            if (distance < 1000f) {
                List<RoutePoint> path = this.route.pointsBetween(
                        this.pointQueue.last(),
                        currentPoints.second
                );

                if (path.size() > 0) {
                    this.pointQueue.addAll(path);
                }
                this.pointQueue.addLast(currentPoints.second);
            } else {
                // A forward distance of 1000 or more is checked backward, from the new point to
                // the tail. Only a backward distance above 500 resets the path; between these
                // limits the queue stays unchanged.
                float backDistance = this.route.computeDistanceBetweenPoints(
                        currentPoints.second,
                        this.pointQueue.last()
                );

                if (backDistance > 500f) {
                    replacePath = true;
                }
            }
        }

        if (replacePath) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            RoutePoint validLocation = route.snapToRoute(currentPoints.second);

            this.posEnd = validLocation.getLatLng();
            this.pointQueue.reset(validLocation);
            this.pointQueue.addLast(currentPoints.second);
            // Speed is chosen so that distance times speed is about 1000 ms. For example, a
            // distance of 4 gives speed 250 and a one-second jump to the snapped point.
            this.speed = 1000d / RouteDto.distanceBetween(this.posCurrent, this.posEnd);
        }

        // Restarts from where the marker currently is, so the marker continues without a visible
        // jump.
        this.posStart = this.posCurrent;
        startAnimation();
    }
}
