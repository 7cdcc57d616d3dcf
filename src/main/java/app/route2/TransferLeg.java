/*
 * Represents a change between two routes at one stop, where the traveller stays put and switches
 * from the route of fromStation to the route of toStation. It draws nothing on the map and holds
 * no overlay to hide, adds only the stop's marker, and never merges with another segment. The
 * change is shown as a bubble with an hourglass on a gradient of the two route colors, and as a
 * detail card with one row for each route at that stop. Its start and end positions are the same
 * point.
 */
package app.route2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import com.google.android.gms.maps.GoogleMap;

import java.util.Date;

public class TransferLeg extends RouteSegment {

    /**
     * The stop comes from the edge's start node, and the end node's stop is not read; the two
     * route points belong to the routes being left and joined.
     */
    final TransportStop point;
    final RoutePoint2 fromStation;
    final RoutePoint2 toStation;

    TransferLeg(GraphEdge edge) {
        super(SegmentType.TRANSFER_SAME_STOP, edge);
        this.point = edge.from.stop;
        this.fromStation = edge.from.point;
        this.toStation = edge.to.point;
    }

    @Override
    public void draw(GoogleMap map, boolean active) {
        // Nothing to draw for a transfer at the same stop
    }

    @Override
    public void addToMap(GoogleMap map) {
        point.addToMap(map);
    }

    @Override
    public LatLngBounds getBounds() {
        // The bounds cover a single point, a box of zero size at the stop.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        b.include(point.getLatLng());
        return b.build();
    }

    @Override
    public View getView(Context context, boolean active) {

        // This is 8 dp in pixels, used for the badge's padding on all sides and for its corner
        // radius.
        int lineWidth = AppUtils.dpToPx(context, 8);

        LinearLayout bubbleLayout = new LinearLayout(context);
        LayoutParams bubbleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleLayout.setLayoutParams(bubbleLayoutParams);
        bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);

        {
            LayoutParams lineLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout lineNumber = new LinearLayout(context);
            lineNumber.setOrientation(LinearLayout.HORIZONTAL);
            lineNumber.setGravity(Gravity.CENTER_VERTICAL);
            lineNumber.setLayoutParams(lineLayoutParams);
            lineNumber.setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

            // The gradient runs left to right from the route being left to the route being joined,
            // and when inactive both colors are grayColor, giving a flat gray badge.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{active ? fromStation.getRoute().getColor() : grayColor,
                            active ? toStation.getRoute().getColor() : grayColor
                    });
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(lineWidth);
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            lineNumber.setBackground(gd);

            // iconSize is inherited and sets both the icon's width and its height in pixels.
            LayoutParams lineTypeIconParams = new LayoutParams(
                    iconSize,
                    iconSize
            );
            ImageView lineTypeIcon = new ImageView(context);
            lineTypeIcon.setLayoutParams(lineTypeIconParams);
            lineTypeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lineTypeIcon.setColorFilter(Color.WHITE);
            lineTypeIcon.setImageResource(R.drawable.ic_hourglass_empty_black_24);
            lineNumber.addView(lineTypeIcon);

            bubbleLayout.addView(lineNumber);
        }
        {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            TextView textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            // The number from getMinutes is passed as a string into the same minutes template the
            // ride bubble uses.
            textView.setText(context.getString(R.string.time_minutes_template, "" + getMinutes()));
            bubbleLayout.addView(textView);
        }

        return bubbleLayout;
    }

    @Override
    public long getDurationSeconds() {
        // Transfer time is half of the value the joining route's getPointCount returns; for
        // example, 40 gives 20 seconds. It depends only on the route being joined, not on the stop
        // or the route being left.
        return this.toStation.getRoute().getPointCount() / 2;
    }

    @Override
    public LatLng getStart() {
        // Start and end both return the stop's position, since the leg does not move.
        return point.getLatLng();
    }

    @Override
    public RoutePoint2 getFromPoint() {
        return fromStation;
    }

    @Override
    public View getDetailView(Context context, boolean active) {
        // This is 8 dp in pixels, used for the card padding, the time label's left gap, and
        // doubled for the corner radius.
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
            {
                LayoutParams lineImageLayoutParams = new LayoutParams(
                        AppUtils.dpToPx(context, 32),
                        AppUtils.dpToPx(context, 32)
                );
                ImageView lineIcon = new ImageView(context);
                // The hourglass gets 4 dp of inner padding inside its 32 dp box, so it draws
                // smaller than the ride card's bus icon.
                int iconPadding = AppUtils.dpToPx(context, 4);
                lineIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                lineIcon.setLayoutParams(lineImageLayoutParams);
                lineIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lineIcon.setColorFilter(Color.DKGRAY);
                lineIcon.setImageResource(R.drawable.ic_hourglass_empty_black_24);
                detailsLayoutHeader.addView(lineIcon);

                LayoutParams lineLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                );

                TextView timeTextView = new TextView(context);
                timeTextView.setLayoutParams(lineLayoutParams);
                timeTextView.setPadding(p, 0, 0, 0);
                // Where a ride card's header shows the line name, this header shows the waiting
                // minutes.
                timeTextView.setText(context.getString(R.string.time_minutes_template, "" + getMinutes()));
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                detailsLayoutHeader.addView(timeTextView);
                mainLayout.addView(detailsLayoutHeader);
            }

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
                    // Each row's dot takes its own route's color, the start row using the route
                    // being left and the end row using the route being joined.
                    tripPointDot.setColor(active ? fromStation.getRoute().getColor() : grayColor);
                    tripPointDot.setLinePlace(TripPointDot.LinePlace.BOTTOM);
                    tripPointDot.setSize(AppUtils.dpToPx(context, 16));
                    detailsLayoutStart.addView(tripPointDot);
                }
                LayoutParams startNameParams = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT
                );
                startNameParams.weight = 1;
                TextView startName = new TextView(context);
                startName.setLayoutParams(startNameParams);
                // Both rows name the same stop, prefixed by the route name and three spaces, so
                // the rows differ only in route, dot color and time.
                startName.setText(fromStation.getRoute().getName() + "   " + point.getName(context.getString(R.string.app_lang)));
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
                    tripPointDot.setColor(active ? toStation.getRoute().getColor() : grayColor);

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
                endName.setText(toStation.getRoute().getName() + "   " + point.getName(context.getString(R.string.app_lang)));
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

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The card's 1 dp gray outline and rounded corners match the ride card.
        gd.setStroke(AppUtils.dpToPx(context, 1), grayColor);
        gd.setCornerRadius(p * 2);
        mainLayout.setBackground(gd);

        mainLayout.setPadding(p, p, p, p);

        return mainLayout;
    }

    @Override
    public LatLng getEnd() {
        return point.getLatLng();
    }

    @Override
    public RoutePoint2 getToPoint() {
        return toStation;
    }

    @Override
    public RouteSegment merge(RouteSegment another) {
        // A transfer never combines with a neighbour, and null signals that no merge happened, the
        // same value RideLeg.merge returns for non-ride segments.
        return null;
    }

    /**
     * There is nothing to remove, since draw puts no overlay on the map.
     */
    @Override
    public void hide() {
    }

    @Override
    public void show2() {
        // Only the single stop needs showing.
        point.show();
    }
}
