/*
 * Builds one walking leg of a trip, running from the position of the `from` stop to `stop`, and
 * the way into `place`. It supplies three things for that leg: a polyline on a GoogleMap, a
 * compact pill view, and a detail card with start and end rows. `getStart`, `getEnd`, the bounds,
 * the fallback line and the chevron all use the same pair, `origin` then `stop`. `draw` stores the
 * polyline it adds in `overlay`, and `hide` removes it. `merge` absorbs a following transfer walk
 * by building a new leg from this leg's origin to the other leg's stop.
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

public class WalkToStopLeg extends RouteSegment {
    /**
     * The route of `place` supplies the highlight colour when selected, and `getToPoint` returns
     * it. `place` is also passed on unchanged when merging.
     */
    final RoutePoint2 place;
    /**
     * This stop is where the walk ends: `getEnd`, the far corner of the bounds, the `addToMap`
     * marker, the last detail row and the target of `show2`.
     */
    final TransportStop stop;
    /**
     * Position of the `from` stop, captured once. It is the start for `getStart`, the line, the
     * bounds and directions, and it is reused as the start point by `merge`.
     */
    final LatLng origin;
    /**
     * Name of the `from` stop, or the empty string when it has none. It labels the first detail
     * row, and `merge` reuses it to name the rebuilt start point.
     */
    final String stopName;

    public WalkToStopLeg(TransportStop from, TransportStop stop, RoutePoint2 place) {
        // Walking time is measured from `from` to `stop`. If `walkMinutes` yields a fractional
        // value, `intValue` truncates it, so 6.9 becomes 6.
        super(SegmentType.TO_FIRST_STOP, RouteUtils.walkMinutes(from.getLatLng(), stop.getLatLng()).intValue());
        this.origin = from.getLatLng();
        this.stopName = from.getNameOr("");
        this.stop = stop;
        this.place = place;
    }



    private void onChevronClick(View view) {
        // Directions run from `origin` to `stop`, the same order as `getStart` and `getEnd`.
        openInMaps(origin, stop.getLatLng());
    }

    /**
     * Holds the polyline from the latest `draw`. A second `draw` without a `hide` in between
     * overwrites this reference and leaves the earlier polyline on the map.
     */
    Polyline overlay;

    @Override
    public void draw(GoogleMap map, boolean selected) {
        // Sizes are converted from dp via the application context. `len` is both the stroke width
        // and the dash length in the fallback pattern.
        float gapLen = AppUtils.dpToPx(App.getContext(), 5);
        int len = AppUtils.dpToPx(App.getContext(), 8);

        PolylineOptions options = new PolylineOptions();
        // At least two points are needed for a routed path. With `points` null or holding one
        // LatLng, control takes the else branch.
        if (points != null && points.size() > 1) {
            for (LatLng p : points) options.add(p);

            // Dotted for the routed geometry, dashed for the straight fallback below, so the two
            // cases stay visually distinct.
            options.pattern(Arrays.asList(new PatternItem[]{new Dot(), new Gap(gapLen)}));
        } else {
            // The straight fallback connects `origin` to `stop`, the same two corners used by
            // `getBounds`.
            options.add(origin, stop.getLatLng()).pattern(Arrays.asList(new PatternItem[]{new Dash(len), new Gap(gapLen)}));
        }

        // The line takes the route colour only when `selected`, and gray otherwise. It is geodesic
        // and does not receive click events.
        options.color(selected ? place.getRoute().getColor() : grayColor)
                .width(len)
                .clickable(false)
                .geodesic(true);
        overlay = map.addPolyline(options);
    }

    @Override
    public void addToMap(GoogleMap map) {
        // Only the stop marker is added here. The walking line comes from `draw`.
        stop.addToMap(map);
    }

    @Override
    public LatLngBounds getBounds() {
        // The box spans `origin` and `stop` only, so routed `points` that bend outside them are
        // not covered.
        final LatLngBounds.Builder b = new LatLngBounds.Builder()
                .include(origin)
                .include(stop.getLatLng());
        return b.build();
    }

    @Override
    public View getView(Context context, boolean selected) {
        // The 8 dp value doubles as the pill's padding and corner radius.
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

        // The colour order is reversed from the leg that leaves a stop: gray on the left, fading
        // to the route colour on the right when selected. Unselected, the pill is flat gray.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{this.grayColor, selected ? place.getRoute().getColor() : this.grayColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(xpad);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        hgroot.setBackground(drawable);
        vgroot.addView(hgroot);

        // The walk icon is square, its side taken from the inherited `startPadding`.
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
        // The minutes value is converted to a string and passed as the template's format argument.
        label.setText(context.getString(R.string.time_minutes_template, "" + this.getMinutes()));
        // Added to the vertical root, so the duration text sits centred below the pill.
        vgroot.addView(label);

        return vgroot;
    }

    @Override
    public long getDurationSeconds() {
        // Returns the inherited `cost` without conversion.
        return cost;
    }

    @Override
    public LatLng getStart() {
        // The walk starts at the `from` stop's position.
        return origin;
    }

    @Override
    public View getDetailView(Context context, boolean selected) {
        // The card stacks three rows: a header with the duration and a chevron, the `from` row
        // with `startTime`, and the `stop` row with `endTime`.
        final int xpad = AppUtils.dpToPx(context, 8);

        LinearLayout rootV = new LinearLayout(context);
        rootV.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        rootV.setOrientation(LinearLayout.VERTICAL);

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            LinearLayout root2H = new LinearLayout(context);
            root2H.setLayoutParams(lp);
            root2H.setOrientation(LinearLayout.HORIZONTAL);
            root2H.setGravity(Gravity.CENTER_VERTICAL);

            // `pad2` is set in the icon block and reused for the chevron button. Keeping the icon
            // block first is required for definite assignment.
            int pad2;
            {
                LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
                        dpToPx(context, 32),
                        dpToPx(context, 32)
                );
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
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                TextView labelTV = new TextView(context);
                labelTV.setLayoutParams(lp3);
                labelTV.setPadding(xpad, 0, 0, 0);
                labelTV.setText(context.getString(R.string.time_minutes_template, "" + this.getMinutes()));
                labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                root2H.addView(labelTV);
            }

            {
                // A weighted zero-width spacer absorbs the remaining width and pins the chevron to
                // the right.
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0, 1);
                lp5.weight = 1.0f;
                View placeholder = new View(context);
                placeholder.setLayoutParams(lp5);
                root2H.addView(placeholder);
            }
            {
                LinearLayout.LayoutParams lp88 = new LinearLayout.LayoutParams(
                        dpToPx(context, 32),
                        dpToPx(context, 32)
                );
                ImageButtonAccent buttonIV = new ImageButtonAccent(context);
                buttonIV.setLayoutParams(lp88);
                buttonIV.setPadding(pad2, pad2, pad2, pad2);
                buttonIV.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                buttonIV.setOnClickListener(this::onChevronClick);
                root2H.addView(buttonIV);
            }
            rootV.addView(root2H);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            LinearLayout hg = new LinearLayout(context);
            hg.setLayoutParams(lp);
            hg.setOrientation(LinearLayout.HORIZONTAL);
            hg.setGravity(Gravity.CENTER_VERTICAL);
            {
                TripPointDot dotV = new TripPointDot(context);
                dotV.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 24), dpToPx(context, 48)));
                // The starting dot is always gray, with its line at the bottom leading down to the
                // destination row.
                dotV.setColor(grayColor);
                dotV.setLinePlace(TripPointDot.LinePlace.BOTTOM);
                dotV.setSize(dpToPx(context, 16));
                hg.addView(dotV);
            }

            {
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.weight = 1.0f;
                TextView labelTV = new TextView(context);
                labelTV.setLayoutParams(lp1);
                // The start row is labelled with the `from` stop's name, which is empty when it
                // had none.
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
                // `startTime` is read as epoch milliseconds.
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
                // The destination dot takes the route colour when selected, mirroring how the pill
                // fades to that colour on the right.
                dotV.setColor(selected ? place.getRoute().getColor() : grayColor);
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
                // When the stop has no name, the text of `R.string.app_lang` is shown instead.
                labelTV.setText(stop.getNameOr(context.getString(R.string.app_lang)));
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
                // `endTime` is formatted the same way, as epoch milliseconds.
                labelTV2.setText(LocaleFormats.formatTime(new Date(endTime)));
                hg.addView(labelTV2);
            }
            rootV.addView(hg);
        }

        // The card has a 1 dp gray outline and corners of twice `xpad`.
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
        return stop.getLatLng();
    }

    @Override
    public RoutePoint2 getToPoint() {
        // Returns the place this walk leads into, and no from-point.
        return place;
    }

    @Override
    public RouteSegment merge(RouteSegment other) {
        // Returns null for every type except TRANSFER_WALK. `other` must be non-null, because its
        // `type` is read first.
        if (other.type != SegmentType.TRANSFER_WALK) return null;

        // Every segment typed TRANSFER_WALK must be a WalkLeg, or this cast throws
        // ClassCastException.
        WalkLeg other2 = (WalkLeg) other;
        // The merged leg runs from a stop rebuilt out of `origin` and `stopName` to the other
        // leg's stop and place. Its minutes are recomputed by the constructor for that direct
        // distance rather than summed. Routed `points`, `startTime` and `endTime` are not copied
        // by this call.
        return new WalkToStopLeg(TransportStop.fromLatLng(origin, stopName), other2.stop, other2.place);
    }

    @Override
    public void hide() {
        // The null check tolerates `hide` before any `draw` or repeated calls. Clearing the field
        // afterwards makes a further `hide` do nothing.
        if (null != overlay) {
            overlay.remove();
        }
        overlay = null;
    }

    @Override
    public void show2() {
        // Only deselects the stop marker and leaves the polyline as drawn.
        stop.deselect();
    }
}
