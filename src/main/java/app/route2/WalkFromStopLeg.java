/*
 * Builds one walking leg of a trip, running from `stop` to the position of the `from` stop. It
 * supplies three things for that leg: a polyline on a GoogleMap, a compact pill view, and a detail
 * card with start and end rows. `getStart` returns `stop`, and `getEnd` and the chevron's
 * destination use `origin`. The polyline and the bounds, however, span `place` and `origin`.
 * `draw` stores the polyline it adds in `overlay`, and `hide` removes it, so each `draw` must be
 * paired with a later `hide`. This leg never merges with a neighbour.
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
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import java.util.Arrays;
import java.util.Date;

import static app.util.AppUtils.dpToPx;

public class WalkFromStopLeg extends RouteSegment {
    /**
     * The route of `place` supplies the highlight colour when the leg is selected. Its position is
     * one end of the straight fallback line and of the bounds, and `getFromPoint` returns it.
     */
    final RoutePoint2 place;
    /**
     * `getStart` reports this stop's position, and `addToMap` puts it on the map. Its name heads
     * the first row of the detail card, and `show2` deselects it.
     */
    final TransportStop stop;
    /**
     * Position of the `from` stop, captured once in the constructor. It serves as `getEnd`, the
     * chevron destination and the second corner of the bounds.
     */
    final LatLng origin;
    /**
     * Name of the `from` stop, or the empty string when `getNameOr("")` finds none. It labels the
     * last detail row.
     */
    final String stopName;

    public WalkFromStopLeg(TransportStop stop, RoutePoint2 place, TransportStop from) {
        // Walking time is measured from `from` to `place`, not from `stop`. If `walkMinutes`
        // yields a fractional value, `intValue` drops the fraction, so 4.8 becomes 4.
        super(SegmentType.TO_FIRST_STOP, RouteUtils.walkMinutes(from.getLatLng(), place.getLatLng()).intValue());
        this.origin = from.getLatLng();
        this.stopName = from.getNameOr("");
        this.stop = stop;
        this.place = place;
    }



    /**
     * Passes `stop` first and `origin` second, the same order that `getStart` and `getEnd` report.
     */
    private void onChevronClick(View view) {
        openInMaps(stop.getLatLng(), origin);
    }

    /**
     * Holds the polyline most recently added by `draw`. `draw` overwrites this field without
     * removing the earlier polyline, so `hide` must run before each redraw or the old line stays
     * on the map with no reference left to remove it.
     */
    Polyline overlay;

    @Override
    public void draw(GoogleMap map, boolean selected) {
        // Both sizes are converted from dp through the application context. `len` is used twice:
        // as the stroke width and, in the fallback branch, as the dash length.
        float gapLen = AppUtils.dpToPx(App.getContext(), 5);
        int len = AppUtils.dpToPx(App.getContext(), 8);

        PolylineOptions options = new PolylineOptions();
        // A routed path needs at least two points. With `points` null or holding one LatLng,
        // control goes to the else branch and draws a single straight segment instead.
        if (points != null && points.size() > 1) {
            for (LatLng p : points) options.add(p);

            // A dotted pattern marks the routed geometry, while the dashed pattern below marks the
            // straight fallback, so the two cases look different on the map.
            options.pattern(Arrays.asList(new PatternItem[]{new Dot(), new Gap(gapLen)}));
        } else {
            // The fallback runs from `place` to `origin` and ignores `stop`, matching the pair
            // used in `getBounds`.
            options.add(place.getLatLng(), origin).pattern(Arrays.asList(new PatternItem[]{new Dash(len), new Gap(gapLen)}));
        }

        // The route colour is used only when `selected`; otherwise the line is gray.
        // `geodesic(true)` bends long lines along the earth's curve, and `clickable(false)` keeps
        // the line from receiving click events.
        options.color(selected ? place.getRoute().getColor() : grayColor)
                .width(len)
                .clickable(false)
                .geodesic(true);
        overlay = map.addPolyline(options);
    }

    @Override
    public void addToMap(GoogleMap map) {
        // Only the stop marker is added here. The walking line itself is added by `draw`.
        stop.addToMap(map);
    }

    @Override
    public LatLngBounds getBounds() {
        // The box spans only `origin` and `place`. Routed `points` and `stop` are not included, so
        // parts of a curved path can fall outside it.
        final LatLngBounds.Builder b = new LatLngBounds.Builder()
                .include(origin)
                .include(place.getLatLng());
        return b.build();
    }

    @Override
    public View getView(Context context, boolean selected) {
        // The same 8 dp value serves as the pill's inner padding and its corner radius.
        final int xpad = AppUtils.dpToPx(context, 8);

        LinearLayout.LayoutParams lpcontainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout vgroot = new LinearLayout(context);
        vgroot.setLayoutParams(lpcontainer);
        vgroot.setGravity(Gravity.CENTER_HORIZONTAL);
        vgroot.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams hglp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout hgroot = new LinearLayout(context);
        hgroot.setOrientation(LinearLayout.HORIZONTAL);
        hgroot.setGravity(Gravity.CENTER_VERTICAL);
        hgroot.setLayoutParams(hglp);
        hgroot.setPadding(xpad, xpad, xpad, xpad);

        // Left to right, the gradient runs from the route colour, when selected, to gray. When not
        // selected both stops are gray, so the pill is flat gray.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{selected ? place.getRoute().getColor() : this.grayColor, this.grayColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(xpad);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        hgroot.setBackground(drawable);
        vgroot.addView(hgroot);

        // The walk icon is a square whose side comes from the inherited `startPadding`.
        final int startSize = this.startPadding;
        LinearLayout.LayoutParams walkIconLp = new LinearLayout.LayoutParams(startSize, startSize);
        ImageView walkIcon = new ImageView(context);
        walkIcon.setLayoutParams(walkIconLp);
        walkIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        walkIcon.setColorFilter(Color.WHITE);
        walkIcon.setImageResource(R.drawable.ic_walk_24);
        hgroot.addView(walkIcon);

        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView label = new TextView(context);
        label.setLayoutParams(labelLp);
        // `getMinutes()` is turned into a string and passed as the single format argument of the
        // minutes template.
        label.setText(context.getString(R.string.time_minutes_template, "" + this.getMinutes()));
        // The label is added to `vgroot`, not to the pill, so it sits centred underneath it.
        vgroot.addView(label);

        return vgroot;
    }

    @Override
    public long getDurationSeconds() {
        // Returns the inherited `cost` field unchanged. No unit conversion happens here.
        return cost;
    }

    @Override
    public LatLng getStart() {
        return stop.getLatLng();
    }

    @Override
    public RoutePoint2 getFromPoint() {
        return place;
    }

    @Override
    public View getDetailView(Context context, boolean selected) {
        // The card stacks three rows inside a rounded, outlined box: a header with the duration
        // and a chevron, the `stop` row with `startTime`, and the `from` row with `endTime`.
        final int xpad = AppUtils.dpToPx(context, 8);

        LinearLayout rootV = new LinearLayout(context);
        rootV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootV.setOrientation(LinearLayout.VERTICAL);

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout root2H = new LinearLayout(context);
            root2H.setLayoutParams(lp);
            root2H.setOrientation(LinearLayout.HORIZONTAL);
            root2H.setGravity(Gravity.CENTER_VERTICAL);

            // `pad2` is assigned in the icon block and reused for the chevron button. The icon
            // block must stay first, or Java's definite-assignment check fails.
            int pad2;
            {
                LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(dpToPx(context, 32), dpToPx(context, 32));
                ImageView iconIV = new ImageView(context);
                pad2 = dpToPx(context, 4);
                iconIV.setPadding(pad2, pad2, pad2, pad2);
                iconIV.setLayoutParams(lpIcon);
                iconIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconIV.setColorFilter(Color.DKGRAY);
                iconIV.setImageResource(R.drawable.ic_walk_24);
                root2H.addView(iconIV);
            }
            {
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView labelTV = new TextView(context);
                labelTV.setLayoutParams(lp3);
                labelTV.setPadding(xpad, 0, 0, 0);
                labelTV.setText(context.getString(R.string.time_minutes_template, "" + this.getMinutes()));
                labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                root2H.addView(labelTV);
            }

            {
                // A zero-width spacer with weight 1 takes all leftover width, which pushes the
                // chevron to the right edge.
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0, 1);
                lp5.weight = 1.0f;
                View placeholder = new View(context);
                placeholder.setLayoutParams(lp5);
                root2H.addView(placeholder);
            }
            {
                LinearLayout.LayoutParams lp88 = new LinearLayout.LayoutParams(dpToPx(context, 32), dpToPx(context, 32));
                ImageButtonAccent buttonIV = new ImageButtonAccent(context);
                buttonIV.setLayoutParams(lp88);
                buttonIV.setPadding(pad2, pad2, pad2, pad2);
                buttonIV.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                // Each tap calls `onChevronClick`, which opens directions from `stop` to `origin`.
                buttonIV.setOnClickListener(this::onChevronClick);
                root2H.addView(buttonIV);
            }
            rootV.addView(root2H);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout hg = new LinearLayout(context);
            hg.setLayoutParams(lp);
            hg.setOrientation(LinearLayout.HORIZONTAL);
            hg.setGravity(Gravity.CENTER_VERTICAL);
            {
                TripPointDot dotV = new TripPointDot(context);
                dotV.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 24), dpToPx(context, 48)));
                // The top dot takes the route colour when selected. Its line sits at the bottom
                // and joins the gray dot in the row below.
                dotV.setColor(selected ? place.getRoute().getColor() : grayColor);
                dotV.setLinePlace(TripPointDot.LinePlace.BOTTOM);
                dotV.setSize(dpToPx(context, 16));
                hg.addView(dotV);
            }

            {
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.weight = 1.0f;
                TextView labelTV = new TextView(context);
                labelTV.setLayoutParams(lp1);
                // When the stop has no name, the text of `R.string.app_lang` is shown instead.
                labelTV.setText(stop.getNameOr(context.getString(R.string.app_lang)));
                labelTV.setMaxLines(2);
                hg.addView(labelTV);
            }
            {
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView labelTV2 = new TextView(context);
                labelTV2.setLayoutParams(lp2);
                // `startTime` from the base class is read as epoch milliseconds by `Date`.
                labelTV2.setText(LocaleFormats.formatTime(new Date(startTime)));
                hg.addView(labelTV2);
            }
            rootV.addView(hg);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout hg = new LinearLayout(context);
            hg.setLayoutParams(lp);
            hg.setOrientation(LinearLayout.HORIZONTAL);
            hg.setGravity(Gravity.CENTER_VERTICAL);
            {
                TripPointDot dotV = new TripPointDot(context);
                LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(dpToPx(context, 24), dpToPx(context, 48));
                dotV.setLayoutParams(lpDot);
                // The lower dot is always gray, and its line is placed at the top so it meets the
                // dot above.
                dotV.setColor(grayColor);
                dotV.setLinePlace(TripPointDot.LinePlace.TOP);
                dotV.setSize(dpToPx(context, 16));
                hg.addView(dotV);
            }

            {
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                lp1.weight = 1.0f;
                TextView labelTV = new TextView(context);
                labelTV.setLayoutParams(lp1);
                labelTV.setText(stopName);
                labelTV.setMaxLines(2);
                hg.addView(labelTV);
            }
            {
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                TextView labelTV2 = new TextView(context);
                labelTV2.setLayoutParams(lp2);
                // `endTime` is formatted the same way as `startTime` above, as epoch milliseconds.
                labelTV2.setText(LocaleFormats.formatTime(new Date(endTime)));
                hg.addView(labelTV2);
            }
            rootV.addView(hg);
        }

        // The card is outlined with a 1 dp gray stroke, and its corners are twice as round as the
        // pill's.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(dpToPx(context, 1), grayColor);
        drawable.setCornerRadius(xpad * 2);
        rootV.setBackground(drawable);

        rootV.setPadding(xpad, xpad, xpad, xpad);
        return rootV;
    }


    @Override
    public LatLng getEnd() {
        return origin;
    }

    @Override
    public RouteSegment merge(RouteSegment other) {
        // Always returns null for any `other`, so this leg is never combined with a neighbour.
        return null;
    }

    @Override
    public void hide() {
        // The null check lets `hide` run before any `draw` or twice in a row. Clearing the field
        // afterwards makes the next `hide` a no-op.
        if (null != overlay) {
            overlay.remove();
        }
        overlay = null;
    }

    @Override
    public void show2() {
        // Only deselects the stop marker. The polyline is neither redrawn nor recoloured here.
        stop.deselect();
    }
}
