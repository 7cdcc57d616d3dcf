/*
 * Shows the buses of one route as a list and mirrors the row selection on a Google map. The
 * constructor draws the whole route of the first bus and recolours and freezes every bus. A row
 * click runs selectBus, which updates selectedBus, recolours buses, asks the listener to frame the
 * camera through focusNeighbours and redraws two polylines linking the chosen bus to its list
 * neighbours. The list is treated as a ring, so the first and last items are neighbours.
 * clearRoutes undoes the map and bus changes and is the only place here that unfreezes the buses.
 */
package app.train.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BusDispatchAdapter extends ArrayAdapter<Pair<Bus, RouteDto.Span>> {

    /**
     * Used by both the map polylines and the row arrows, so each line colour matches its marker in
     * the row: the selected colour for the full route, the other two for the links to the
     * neighbouring buses.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#8B93FF");
    private static final int COLOR_PREV     = Color.parseColor("#ECAC86");
    private static final int COLOR_NEXT     = Color.parseColor("#7AC953");

    private final BusFocusListener focusListener;
    private final GoogleMap mapHelper;
    private final ListView listView;

    /**
     * Bus whose row is selected, or null when none is; a second click on the same row returns it
     * to null.
     */
    private Bus selectedBus;
    /**
     * Polylines added by this adapter; each is removed from the map before being replaced, and
     * clearRoutes removes all three.
     */
    private Polyline prevRoute;
    private Polyline nextRoute;
    private Polyline allRoute;

    public interface BusFocusListener {
        void focusBus(Bus bus, LatLngBounds bounds);
    }

    /**
     * Constructs a new {@code BusDispatchAdapter}.
     */
    public BusDispatchAdapter(
            ListView listView,
            BusFocusListener focusListener,
            List<Pair<Bus, RouteDto.Span>> objects,
            GoogleMap mapHelper) {

        // objects must be non-empty, since the full route is taken from the first item's bus.
        super(listView.getContext(), R.layout.item_bus, objects);
        this.focusListener = focusListener;
        selectedBus = null;
        this.listView = listView;
        this.mapHelper = mapHelper;

        // Only the first item's route is drawn as the full route.
        this.allRoute = drawRoute(objects.get(0).first.route.points, COLOR_SELECTED, 1f);

        // Every bus starts in the selected colour and frozen; clearRoutes later clears the colour
        // and unfreezes them.
        for (Pair<Bus, RouteDto.Span> p : objects) {
            p.first.setColor(COLOR_SELECTED);
            p.first.setFreeze(true);
        }
    }

    /**
     * Builds a polyline through routePoints in order and adds it to the map. The width is five
     * density-independent pixels times 1.5, and scale becomes the z-index, so the neighbour links
     * (1.3) draw above the full route (1.0).
     */
    private Polyline drawRoute(List<RoutePoint> routePoints, int color, float scale) {
        final PolylineOptions routeOptions = new PolylineOptions();
        for (RoutePoint point : routePoints) {
            routeOptions.add(point.getLatLng());
        }
        routeOptions
                .clickable(false)
                .color(color)
                .jointType(1)
                .visible(true)
                .width(AppUtils.dpToPx(listView.getContext(), 5) * 1.5f)
                .zIndex(scale);
        return mapHelper.addPolyline(routeOptions);
    }

    /**
     * The first click selects, a click on the selected bus deselects, and a click on another bus
     * moves the selection. The selected bus has its colour cleared while the others keep
     * COLOR_SELECTED.
     */
    private void selectBus(Bus bus, int position) {
        if (selectedBus == null) {
            selectedBus = bus;
            bus.clearColor();
            focusNeighbours(bus, position);

        } else {
            if (bus.equals(selectedBus)) {
                bus.setColor(COLOR_SELECTED);
                selectedBus = null;
            } else {
                // Only rows attached to the ListView are searched, each tagged with the
                // BusViewHolder set in getView. If the previous selection has scrolled off, no row
                // changes here and getView hides its icon when that row is rebound.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    BusViewHolder item = (BusViewHolder) listView.getChildAt(i).getTag();
                    if (selectedBus.equals(item.bus)) {
                        item.setSelectionVisible(false);
                        break;
                    }
                }
                selectedBus.setColor(COLOR_SELECTED);
                bus.clearColor();
                selectedBus = bus;
                focusNeighbours(bus, position);
            }
        }

        // Both neighbour links are removed on every click, so after a deselect no link remains.
        if (prevRoute != null) {
            prevRoute.remove();
            prevRoute = null;

        }
        if (nextRoute != null) {
            nextRoute.remove();
            nextRoute = null;
        }

        // With a single item there is no neighbour to link to.
        if (selectedBus != null && getCount() > 1) {

            // Example with four items at position 3: index wraps to 0, the following item, and
            // prevIndex is 3 before the decrement and 2 after it, the preceding item. At position
            // 0, prevIndex starts at getCount() and ends at 3.
            int index = position == getCount() - 1 ? 0 : position + 1;
            int prevIndex = position == 0 ? getCount() : position;
            --prevIndex;

            // The link to the following item runs from that bus's live position, through its
            // current route point and the route points up to this bus, to this bus's live
            // position. The added RoutePoints carry only coordinates, with zero in their other
            // fields.
            final List<RoutePoint> toPrevPoints = bus.route.pointsBetween(getItem(index).first.getCurrentRoutePoint(), bus.getCurrentRoutePoint());
            toPrevPoints.add(0, getItem(index).first.getCurrentRoutePoint());
            toPrevPoints.add(0, new RoutePoint(0, 0, 0, getItem(index).first.posCurrent.latitude, getItem(index).first.posCurrent.longitude, 0, 0));
            toPrevPoints.add(new RoutePoint(0, 0, 0, bus.posCurrent.latitude, bus.posCurrent.longitude, 0, 0));
            prevRoute = drawRoute(toPrevPoints, COLOR_PREV, 1.3f);

            // The second link is built the same way, from this bus to the preceding item.
            final List<RoutePoint> toNextPoints = bus.route.pointsBetween(bus.getCurrentRoutePoint(), getItem(prevIndex).first.getCurrentRoutePoint());
            toNextPoints.add(0, bus.getCurrentRoutePoint());
            toNextPoints.add(0, new RoutePoint(0, 0, 0, bus.posCurrent.latitude, bus.posCurrent.longitude, 0, 0));
            toNextPoints.add(new RoutePoint(0, 0, 0, getItem(prevIndex).first.posCurrent.latitude, getItem(prevIndex).first.posCurrent.longitude, 0, 0));
            nextRoute = drawRoute(toNextPoints, COLOR_NEXT, 1.3f);
        }
    }

    /**
     * Asks the listener to frame the bus and both its neighbours, with indices wrapping at the
     * list ends; nothing happens without a listener. Example: if the three positions span 0.02 in
     * latitude and 0.01 in longitude, deltaLng becomes 0.015 and the bounds are extended 0.015
     * further south.
     */
    private void focusNeighbours(Bus bus, int position) {
        if (focusListener == null) {
            return;
        }

        int prevIndex = position == 0 ? getCount() - 1 : position - 1;
        int nextIndex = position == getCount() - 1 ? 0 : position + 1;
        LatLngBounds minBounds = new LatLngBounds.Builder()
                .include(getItem(prevIndex).first.posCurrent)
                .include(getItem(nextIndex).first.posCurrent)
                .include(bus.posCurrent)
                .build();
        double deltaLat = Math.abs(minBounds.northeast.latitude - minBounds.southwest.latitude);
        double deltaLng = Math.abs(minBounds.northeast.longitude - minBounds.southwest.longitude);
        if (deltaLat > deltaLng) {
            deltaLng *= 1.5;
        }
        // Extend the bounds below the buses so they are not covered at the bottom
        final LatLng v = new LatLng(minBounds.southwest.latitude - deltaLng, minBounds.northeast.longitude);
        minBounds = new LatLngBounds.Builder()
                .include(minBounds.northeast)
                .include(minBounds.southwest)
                .include(v)
                .build();

        focusListener.focusBus(bus, minBounds);
    }

    /**
     * Removes all three polylines and restores every bus's colour and unfrozen state. The fields
     * are nulled, so a repeated call removes nothing further from the map.
     */
    public void clearRoutes() {
        if (prevRoute != null) {
            prevRoute.remove();
            prevRoute = null;

        }
        if (nextRoute != null) {
            nextRoute.remove();
            nextRoute = null;

        }
        if (allRoute != null) {
            allRoute.remove();
            allRoute = null;
        }
        for (Bus bus : getBuses()) {
            bus.clearColor();
            bus.setFreeze(false);
        }
    }

    /**
     * Holds the views of one row plus the bus and position last bound, which onRowClick passes to
     * selectBus.
     */
    private class BusViewHolder {

        private final TextView prevTimeText;
        private final TextView prevDistanceText;

        private final TextView nextTimeText;
        private final TextView nextDistanceText;

        private final TextView numberText;
        private final ImageView selectionIcon;

        private int position;
        private Bus bus;

        /**
         * Constructs a new {@code BusViewHolder}.
         *
         * @param view The view to remember.
         */
        public BusViewHolder(View view) {
            ((ImageView) view.findViewById(R.id.item_bus_dispatch_arrow_prev)).setColorFilter(COLOR_PREV);
            ((ImageView) view.findViewById(R.id.item_bus_dispatch_arrow_next)).setColorFilter(COLOR_NEXT);

            // The row's arrows and lines take the same colours as the polylines drawn for the
            // previous and next links.
            view.findViewById(R.id.item_bus_dispatch_line_prev).setBackgroundColor(COLOR_PREV);
            view.findViewById(R.id.item_bus_dispatch_line_next).setBackgroundColor(COLOR_NEXT);

            prevTimeText = (TextView) view.findViewById(R.id.item_bus_dispatch_time_prev);
            prevDistanceText = (TextView) view.findViewById(R.id.item_bus_dispatch_distance_prev);

            nextTimeText = (TextView) view.findViewById(R.id.item_bus_dispatch_time_next);
            nextDistanceText = (TextView) view.findViewById(R.id.item_bus_dispatch_distance_next);

            numberText = (TextView) view.findViewById(R.id.item_bus_dispatch_number);

            selectionIcon = (ImageView) view.findViewById(R.id.item_bus_dispatch_selection);
            // Hidden at creation; bind and setSelectionVisible set its visibility afterwards.
            selectionIcon.setVisibility(View.INVISIBLE);

            ((LinearLayout) view.findViewById(R.id.item_bus_root)).setOnClickListener(this::onRowClick);
        }

        /**
         * The icon is updated after selectBus, so a click on the selected row hides it and a click
         * on any other row shows it.
         */
        private void onRowClick(View view) {
            selectBus(bus, position);
            setSelectionVisible(bus.equals(selectedBus));
        }

        /**
         * Hiding is immediate, while showing is animated.
         */
        private void setSelectionVisible(boolean visible) {
            if (!visible) {
                selectionIcon.setVisibility(View.INVISIBLE);
            } else {
                AppUtils.animateVisibility(selectionIcon, View.VISIBLE);
            }
        }

        /**
         * Distances arrive in metres and are divided by 1000 before formatting with one decimal;
         * for example, 2450 becomes 2.45 first.
         */
        public void bind(Bus bus, int timePrev, int distancePrev, int timeNext, int distanceNext) {
            this.bus = bus;

            numberText.setText(bus.getNumber());
            // The image is chosen only while the icon has no drawable, so a recycled row keeps the
            // image of the transport type it was first bound to.
            if (selectionIcon.getDrawable() == null) {
                if (AppSettings.getInstance().isSecondTransportType(bus.getType())) {
                    selectionIcon.setImageResource(R.mipmap.ic_trolley_white_128px);
                } else if (AppSettings.getInstance().isThirdTransportType(bus.getType())) {
                    selectionIcon.setImageResource(R.mipmap.ic_tram_white_128px);
                } else {
                    selectionIcon.setImageResource(R.mipmap.ic_bus_white_128px);
                }
            }
            // The selection is kept in the adapter, not the view, so rebinding restores the icon
            // state on recycled rows.
            setSelectionVisible(bus.equals(selectedBus));

            prevDistanceText.setText(prevDistanceText.getContext().getString(R.string.kilometers_template, LocaleFormats.formatDecimal(distancePrev / 1000d, 1)));
            prevTimeText.setText(prevTimeText.getContext().getString(R.string.munites_number_template, timePrev));
            nextDistanceText.setText(nextDistanceText.getContext().getString(R.string.kilometers_template, LocaleFormats.formatDecimal(distanceNext / 1000d, 1)));
            nextTimeText.setText(nextTimeText.getContext().getString(R.string.munites_number_template, timeNext));

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BusViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bus_dispatch, parent, false);
            holder = new BusViewHolder(convertView);

        } else {
            holder = (BusViewHolder) convertView.getTag();
        }
        final Bus bus = getItem(position).first;
        // Previous values come from the item's own span and next values from the span of the item
        // before it, wrapping from the first item to the last.
        holder.bind(
                bus,
                Math.round(getItem(position).second.getTime()),
                Math.round(getItem(position).second.getDistance()),
                Math.round(getItem(position == 0 ? getCount() - 1 : position - 1).second.getTime()),
                Math.round(getItem(position == 0 ? getCount() - 1 : position - 1).second.getDistance())
        );
        // position is stored on every bind so onRowClick reports the row currently shown, and the
        // tag is set on both paths so selectBus can find the holder.
        holder.position = position;
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Buses that are equal collapse into one entry.
     */
    public Set<Bus> getBuses() {
        final Set<Bus> buses = new HashSet<>();
        for (int i = 0; i < getCount(); i++) {
            buses.add(getItem(i).first);
        }
        return buses;
    }

    /**
     * Stops come from the first item's route only, so the list must be non-empty.
     */
    public Set<Stop> getStops() {
        return new HashSet<>(getItem(0).first.route.stops);
    }

}
