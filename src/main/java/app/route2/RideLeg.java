/*
 * Represents one ride along a single transit line between two stops, built from a ride edge of the
 * route graph. It renders the ride three ways: as a polyline on a Google map, as a compact bubble
 * with the line name and minutes, and as a detail card listing the boarding stop, any intermediate
 * stops and the alighting stop with times. Consecutive ride legs can be merged into one, and the
 * stop that joined them becomes an intermediate stop. The polyline drawn by draw is kept in
 * overlay until hide removes it, while addToMap and show2 forward to every stop of the leg,
 * intermediates included. The detail card's intermediate section expands and collapses with an
 * animated height through toggleStops.
 */
package app.route2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.commonlib.App;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class RideLeg extends RouteSegment {

    /**
     * The stop objects at each end supply names, positions and map markers, while the matching
     * route points tie those ends to positions on the line's route.
     */
    final TransportStop fromPoint;
    final RoutePoint2 fromStation;
    final TransportStop toPoint;
    final RoutePoint2 toStation;
    /**
     * The line is the route of the starting route point, so a merged leg takes its line from its
     * first part.
     */
    final Route line;
    /**
     * The constructor leaves this list empty and merge fills it, keeping the stops in travel order
     * between the two ends.
     */
    final List<TransportStop> intermediateStops;

    /**
     * Both ends are copied from the edge's nodes, and the edge itself goes to the superclass
     * constructor.
     */
    RideLeg(GraphEdge edge) {
        super(SegmentType.RIDE, edge);
        this.fromPoint = edge.from.stop;
        this.fromStation = edge.from.point;
        this.toPoint = edge.to.stop;
        this.toStation = edge.to.point;
        this.line = fromStation.getRoute();
        this.intermediateStops = new ArrayList<>();
    }

    /**
     * The polyline currently on the map for this leg, or null before draw and after hide.
     */
    Polyline overlay;

    @Override
    public void draw(GoogleMap map, boolean active) {
        int lineWidth = AppUtils.dpToPx(App.getContext(), 8);
        // The two ends are added around the list returned by pathBetween so the polyline begins at
        // fromStation and ends at toStation.
        List<RoutePoint2> path = fromStation.getRoute().pathBetween(fromStation, toStation);
        path.add(0, fromStation);
        path.add(toStation);

        PolylineOptions opts = new PolylineOptions();
        for (RoutePoint2 point : path) {
            opts.add(point.getLatLng());
        }
        // Inactive legs are drawn in grayColor instead of the line color, and the width is 8 dp
        // converted to pixels.
        opts.color(active ? line.getColor() : grayColor)
                .width(lineWidth)
                .clickable(false)
                .visible(true);

        // The new polyline replaces any earlier one held in overlay, so hide removes only the most
        // recently drawn one.
        overlay = map.addPolyline(opts);
    }

    @Override
    public void addToMap(GoogleMap map) {
        fromPoint.addToMap(map);
        toPoint.addToMap(map);
        for (TransportStop p : intermediateStops) {
            p.addToMap(map);
        }
    }

    @Override
    public LatLngBounds getBounds() {
        // The box spans only the two end stops, and neither the intermediate stops nor the drawn
        // path are added to it.
        return new LatLngBounds.Builder()
                .include(fromPoint.getLatLng())
                .include(toPoint.getLatLng())
                .build();
    }

    @Override
    public View getView(Context context, boolean active) {

        // This is 8 dp in pixels, used for the badge's side padding and its corner radius.
        int lineWidth = AppUtils.dpToPx(context, 8);

        LinearLayout bubbleLayout = new LinearLayout(context);
        LayoutParams bubbleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleLayout.setLayoutParams(bubbleLayoutParams);
        bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);

        {           //Name
            // Names longer than two characters let the badge grow to fit, while shorter ones get a
            // square badge of startPadding by startPadding; for example, "7" and "12" are square
            // and "101" is wider.
            LayoutParams lineLayoutParams = new LayoutParams(
                    line.getName().length() > 2 ? LayoutParams.WRAP_CONTENT : startPadding,
                    startPadding
            );
            TextView lineNumber = new TextView(context);
            lineNumber.setLayoutParams(lineLayoutParams);
            lineNumber.setPadding(lineWidth, 0, lineWidth, 0);
            lineNumber.setText(line.getName());
            lineNumber.setTextColor(Color.WHITE);
            lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            lineNumber.setGravity(Gravity.CENTER);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            // The badge fill follows the same active or gray rule as the polyline.
            gd.setColor(active ? line.getColor() : grayColor);
            gd.setCornerRadius(lineWidth);

            lineNumber.setBackground(gd);
            bubbleLayout.addView(lineNumber);
        }

        {           // Time
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            // The number from getMinutes is passed as a string into the localized minutes
            // template.
            textView.setText(context.getString(R.string.time_minutes_template, "" + getMinutes()));
            bubbleLayout.addView(textView);
        }

        return bubbleLayout;
    }

    @Override
    public long getDurationSeconds() {
        // Ride time is the leg's cost divided by the value its route's getLineWidth returns,
        // rounded, plus 60 seconds for each intermediate stop; for example, a quotient of 300 with
        // two intermediate stops gives 300 + 120 = 420 seconds. Because merge sums the parts'
        // costs and adds the joining stop, a merged leg gets one extra minute for each joint
        // compared with its parts.
        return Math.round(this.cost / fromStation.getRoute().getLineWidth()) + (this.intermediateStops.size() * 60L);
    }

    @Override
    public LatLng getStart() {
        return fromPoint.getLatLng();
    }

    @Override
    public RoutePoint2 getFromPoint() {
        return fromStation;
    }

    @Override
    public View getDetailView(Context context, boolean active) {
        // This is 8 dp in pixels, used for the outer padding, the header's bottom gap, and doubled
        // for the card's corner radius.
        int p = AppUtils.dpToPx(context, 8);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        {
            LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            LinearLayout detailsLayoutHeader = new LinearLayout(context);
            detailsLayoutHeader.setLayoutParams(headerLayoutParams);
            detailsLayoutHeader.setOrientation(LinearLayout.HORIZONTAL);
            detailsLayoutHeader.setGravity(Gravity.CENTER_VERTICAL);
            detailsLayoutHeader.setPadding(0, 0, 0, p);
            {
                LayoutParams lineImageLayoutParams = new LayoutParams(
                        AppUtils.dpToPx(context, 32),
                        AppUtils.dpToPx(context, 32)
                );
                // The header icon is always the bus drawable tinted dark gray, and the line name
                // keeps the line color even when the leg is inactive.
                ImageView lineIcon = new ImageView(context);
                lineIcon.setLayoutParams(lineImageLayoutParams);
                lineIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lineIcon.setColorFilter(Color.DKGRAY);
                lineIcon.setImageResource(R.drawable.ic_transport_bus_black);
                detailsLayoutHeader.addView(lineIcon);

                LayoutParams lineLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                );
                TextView lineNumber = new TextView(context);
                lineNumber.setLayoutParams(lineLayoutParams);
                lineNumber.setPadding(p, 0, 0, 0);
                lineNumber.setText(line.getName());
                lineNumber.setTextColor(line.getColor());
                lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                detailsLayoutHeader.addView(lineNumber);
                mainLayout.addView(detailsLayoutHeader);
            }

            // The start row has a dot with its connector below it, the boarding stop's name in the
            // language given by the app_lang string, and the start time.
            LinearLayout detailsLayoutStart = new LinearLayout(context);
            {
                detailsLayoutStart.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                detailsLayoutStart.setOrientation(LinearLayout.HORIZONTAL);
                detailsLayoutStart.setGravity(Gravity.CENTER_VERTICAL);
                {
                    TripPointDot tripPointDot = new TripPointDot(context);
                    tripPointDot.setLayoutParams(new LayoutParams(
                            AppUtils.dpToPx(context, 24),
                            AppUtils.dpToPx(context, 48)
                    ));
                    tripPointDot.setColor(active ? line.getColor() : grayColor);
                    tripPointDot.setLinePlace(TripPointDot.LinePlace.BOTTOM);
                    tripPointDot.setSize(AppUtils.dpToPx(context, 16));
                    detailsLayoutStart.addView(tripPointDot);
                }
                LayoutParams startNameParams = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT
                );
                // Zero width with weight 1 lets the name take whatever space the dot and the time
                // leave, wrapping to at most two lines.
                startNameParams.weight = 1;
                TextView startName = new TextView(context);
                startName.setLayoutParams(startNameParams);
                startName.setText(fromPoint.getName(context.getString(R.string.app_lang)));
                startName.setMaxLines(2);
                detailsLayoutStart.addView(startName);

                LayoutParams timeLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                );
                TextView startTimeView = new TextView(context);
                startTimeView.setLayoutParams(timeLayoutParams);
                // startTime and endTime are read as milliseconds, as new Date expects.
                startTimeView.setText(LocaleFormats.formatTime(new Date(startTime)));
                detailsLayoutStart.addView(startTimeView);

            }
            mainLayout.addView(detailsLayoutStart);

            // The collapsible section exists only when the leg passes through stops, and its
            // Boolean tag records whether it is expanded, starting as false (collapsed).
            if (intermediateStops.size() > 0) {
                final int rowHeight = AppUtils.dpToPx(context, 48);
                final int width = AppUtils.dpToPx(context, 24);
                LinearLayout innerIntermediateLayout = new LinearLayout(context);
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                innerIntermediateLayout.setLayoutParams(params);
                innerIntermediateLayout.setTag(false);
                innerIntermediateLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout innerIntermediateHeader = new LinearLayout(context);
                innerIntermediateHeader.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                innerIntermediateHeader.setOrientation(LinearLayout.HORIZONTAL);
                innerIntermediateHeader.setGravity(Gravity.CENTER_VERTICAL);
                // These numeric IDs are lookup keys shared with toggleStops, so the header row,
                // its dot and the stop rows must keep exactly these values for the toggle to find
                // them.
                innerIntermediateHeader.setId(3072016);
                innerIntermediateLayout.addView(innerIntermediateHeader);
                {
                    TripPointDot tripPointDot = new TripPointDot(context);
                    tripPointDot.setId(8111975);
                    tripPointDot.setLayoutParams(new LayoutParams(
                            AppUtils.dpToPx(context, 24),
                            rowHeight
                    ));
                    tripPointDot.setColor(active ? line.getColor() : grayColor);

                    tripPointDot.setLinePlace(TripPointDot.LinePlace.BOTH);
                    tripPointDot.setSize(AppUtils.dpToPx(context, 16));
                    // The header dot draws only its connector on both sides, with no center dot,
                    // standing for the collapsed run of stops.
                    tripPointDot.setShowCenterDot(false);
                    innerIntermediateHeader.addView(tripPointDot);

                    LayoutParams intermediateStopsLabelParams = new LayoutParams(
                            0, LayoutParams.WRAP_CONTENT
                    );
                    intermediateStopsLabelParams.weight = 1;
                    TextView intermediateStopHeaderName = new TextView(context);
                    intermediateStopHeaderName.setLayoutParams(intermediateStopsLabelParams);
                    intermediateStopHeaderName.setMaxLines(2);
                    // The label shows the count; for example, three intermediate stops give "+3
                    // stops".
                    intermediateStopHeaderName.setText("+" + intermediateStops.size() + " stops");
                    innerIntermediateHeader.addView(intermediateStopHeaderName);

                    for (TransportStop stop : intermediateStops) {
                        LinearLayout innerIntermediateRowLayout = new LinearLayout(context);
                        innerIntermediateRowLayout.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        innerIntermediateRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        innerIntermediateRowLayout.setGravity(Gravity.CENTER_VERTICAL);
                        // Every stop row shares one ID, which works because toggleStops scans the
                        // section's direct children by ID instead of looking a single view up; the
                        // rows start hidden.
                        innerIntermediateRowLayout.setId(1061997);
                        innerIntermediateRowLayout.setVisibility(View.GONE);
                        innerIntermediateLayout.addView(innerIntermediateRowLayout);

                        TripPointDot innerIntermediateRowDot = new TripPointDot(context);
                        innerIntermediateRowDot.setLayoutParams(new LayoutParams(
                                AppUtils.dpToPx(context, 24),
                                AppUtils.dpToPx(context, 48)
                        ));
                        innerIntermediateRowDot.setColor(active ? line.getColor() : grayColor);

                        innerIntermediateRowDot.setLinePlace(TripPointDot.LinePlace.BOTH);
                        innerIntermediateRowDot.setSize(AppUtils.dpToPx(context, 16));
                        innerIntermediateRowLayout.addView(innerIntermediateRowDot);

                        LayoutParams intermediateStopsParams = new LayoutParams(
                                0, LayoutParams.WRAP_CONTENT
                        );
                        intermediateStopsParams.weight = 1;
                        TextView intermediateStopName = new TextView(context);
                        intermediateStopName.setLayoutParams(intermediateStopsParams);
                        intermediateStopName.setMaxLines(2);
                        intermediateStopName.setText(stop.getName(context.getString(R.string.app_lang)));
                        innerIntermediateRowLayout.addView(intermediateStopName);
                    }

                    // The listener sits on the whole section, so tapping the header or an expanded
                    // stop row toggles it. The width is passed so the header dot keeps its 24 dp
                    // width while its height animates.
                    innerIntermediateLayout.setOnClickListener(v -> toggleStops(innerIntermediateLayout, width, v));

                    mainLayout.addView(innerIntermediateLayout);
                }
            }

            // The end row mirrors the start row, with the connector above the dot, the alighting
            // stop's name and the end time.
            LinearLayout detailsLayoutEnd = new LinearLayout(context);
            {
                detailsLayoutEnd.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                detailsLayoutEnd.setOrientation(LinearLayout.HORIZONTAL);
                detailsLayoutEnd.setGravity(Gravity.CENTER_VERTICAL);
                {
                    TripPointDot tripPointDot = new TripPointDot(context);
                    tripPointDot.setLayoutParams(new LayoutParams(
                            AppUtils.dpToPx(context, 24),
                            AppUtils.dpToPx(context, 48)));
                    tripPointDot.setColor(active ? line.getColor() : grayColor);

                    tripPointDot.setLinePlace(TripPointDot.LinePlace.TOP);
                    tripPointDot.setSize(AppUtils.dpToPx(context, 16));
                    detailsLayoutEnd.addView(tripPointDot);
                }

                LayoutParams endNameParams = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT
                );
                endNameParams.weight = 1;
                TextView endName = new TextView(context);
                endName.setLayoutParams(endNameParams);
                endName.setMaxLines(2);
                endName.setText(toPoint.getName(context.getString(R.string.app_lang)));
                detailsLayoutEnd.addView(endName);

                LayoutParams timeLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                );
                TextView endTimeView = new TextView(context);
                endTimeView.setLayoutParams(timeLayoutParams);
                endTimeView.setText(LocaleFormats.formatTime(new Date(endTime)));
                detailsLayoutEnd.addView(endTimeView);

            }
            mainLayout.addView(detailsLayoutEnd);
        }

        // The card gets a 1 dp gray outline with corners of twice p.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(AppUtils.dpToPx(context, 1), grayColor);
        gd.setCornerRadius(p * 2);
        mainLayout.setBackground(gd);

        mainLayout.setPadding(p, p, p, p);

        return mainLayout;
    }

    @Override
    public LatLng getEnd() {
        return toPoint.getLatLng();
    }

    @Override
    public RoutePoint2 getToPoint() {
        return toStation;
    }

    @Override
    public RouteSegment merge(RouteSegment another) {
        // Only two rides merge, and any other segment type yields null. The cast relies on every
        // RIDE segment being a RideLeg.
        if (another.type != SegmentType.RIDE) {
            return null;
        }

        RideLeg other = (RideLeg) another;
        // The merged leg runs from this leg's start to the other's end with the sum of both costs,
        // and this leg's end stop becomes an intermediate stop between the two lists; for example,
        // A→B with [x] merged with B→C with [y] gives A→C with [x, B, y].
        GraphNode newNodeFrom = new GraphNode(this.fromPoint, this.fromStation);
        GraphNode newNodeTo = new GraphNode(other.toPoint, other.toStation);
        GraphEdge newEdge = new GraphEdge(newNodeFrom, newNodeTo, 1, GraphEdge.EdgeType.RIDE, this.cost + other.cost);

        RideLeg newObj = new RideLeg(newEdge);
        newObj.intermediateStops.addAll(this.intermediateStops);
        newObj.intermediateStops.add(this.toPoint);
        newObj.intermediateStops.addAll(other.intermediateStops);
        return newObj;
    }

    @Override
    public void hide() {
        // The polyline is removed only if one was drawn, and the reference is cleared so repeated
        // calls do nothing.
        if (overlay != null) {
            overlay.remove();
        }
        overlay = null;
    }

    @Override
    public void show2() {
        // The end stops are shown first, then each intermediate stop.
        fromPoint.show();
        toPoint.show();
        for (TransportStop intermediateStop : intermediateStops) {
            intermediateStop.show();
        }
    }

    /**
     * Flips the intermediate section between collapsed and expanded, then animates its height from
     * the current value to the height the new content needs.
     */
    private static void toggleStops(LinearLayout layout, int width, View v) {

        int initialHeight = layout.getHeight();

        // A missing or non-Boolean tag counts as collapsed.
        boolean show = false;
        if (layout.getTag() instanceof Boolean) {
            show = (boolean) layout.getTag();
        }
        // Show or hide layouts: the header row (3072016) and the stop rows (1061997) swap visibility
        show = !show;
        layout.setTag(show);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == 3072016) {
                child.setVisibility(!show ? View.VISIBLE : View.GONE);
                continue;
            }
            if (child.getId() == 1061997) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        // Measuring at the current exact width with an unconstrained height gives the height
        // needed after the visibility swap, which becomes the animation target; initialHeight was
        // read before the swap.
        layout.measure(
                View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int desiredHeight = layout.getMeasuredHeight();

        // Animate the height change
        ValueAnimator animation = ValueAnimator.ofInt(initialHeight, desiredHeight);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        final boolean finalShow = show;
        animation.addUpdateListener(valueAnimator -> {
            // Each frame replaces the section's layout params with a fixed pixel height, so once
            // the animation ends the section keeps the final measured height instead of
            // wrap-content. findViewById searches descendants, so it reaches the dot inside the
            // header row.
            layout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, (Integer) valueAnimator.getAnimatedValue()));
            // While collapsing, the header dot follows the animated height
            if (!finalShow) {
                View icon = layout.findViewById(8111975);
                icon.setLayoutParams(new LayoutParams(
                        width,
                        (Integer) valueAnimator.getAnimatedValue()));
            }
        });

        animation.start();
    }
}
