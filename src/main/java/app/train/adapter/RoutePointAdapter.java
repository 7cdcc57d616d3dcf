/*
 * Lists RoutePoint rows and, on construction, draws the same points on a GoogleMap as a red
 * polyline with a stop marker at each point. The adapter keeps the polyline and the markers so
 * clearRoute can remove them from the map. Each row's RoutePointViewHolder shows the point's
 * sequence number and its rounded distance to the next point. A tap on a row reports the bound
 * point through RoutePointListener.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RoutePoint;

import enr.transit.maf.R;

import java.util.LinkedList;
import java.util.List;

public final class RoutePointAdapter extends ArrayAdapter<RoutePoint> {
    private final RoutePointListener listener;
    /**
     * The same list the ArrayAdapter holds; drawRoute reads it for the map drawing.
     */
    private final List<RoutePoint> routePoints;
    /**
     * Markers added to the map, kept so they can be removed later.
     */
    private final List<Marker> markers = new LinkedList<>();
    private Polyline routeLine;

    public RoutePointAdapter(Context context, RoutePointListener listener, List<RoutePoint> routePoints, GoogleMap mapController) {
        super(context, R.layout.item_route_point, routePoints);

        this.listener = listener;
        this.routePoints = routePoints;

        // Drawing starts right away, so the map must be ready when the adapter is built.
        drawRoute(context, mapController);
    }

    private void drawRoute(Context context, GoogleMap mapController) {
        // Any earlier line is removed before a new one is added.
        if (routeLine != null) {
            routeLine.remove();
        }

        final int width = AppUtils.dpToPx(context, 4);
        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline follows the order of the points in the list.
        for (RoutePoint point : routePoints) {
            polylineOptions.add(point.getLatLng());
        }

        int color = Color.RED;
        // The line sits at z-index 10000, below the markers at 11000.
        polylineOptions.clickable(false)
                .color(color)
                .jointType(1)
                .visible(true)
                .width(width)
                .zIndex(10000.0f);

        routeLine = mapController.addPolyline(polylineOptions);

        for (Marker marker : markers) {
            marker.remove();
        }

        // Precondition: this resource must load as a BitmapDrawable, or the cast throws
        // ClassCastException.
        Drawable drawable = AppUtils.getDrawableCompat(context, R.mipmap.marker_stop_normal_dot_red);
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

        int dpSize = AppUtils.dpToPx(context, 12);
        // The icon is scaled to a 12dp square with filtering, and one descriptor is shared by all
        // markers.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bmp, dpSize, dpSize, true));

        for (RoutePoint point : routePoints) {
            // Anchoring at the center puts each marker's middle on its point.
            final MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .rotation(0f)
                    .icon(descriptor)
                    .zIndex(11000.0f)
                    .position(point.getLatLng());

            Marker marker = mapController.addMarker(markerOptions);
            markers.add(marker);
        }
    }

    private void notifyPointClicked(RoutePoint point) {
        if (listener != null) {
            listener.onPointClicked(point);
        }
    }

    public void clearRoute() {
        if (routeLine != null) {
            routeLine.remove();
        }

        for (Marker marker : markers) {
            marker.remove();
        }

        // Also calls Bus.clearTmp with both flags true after the map objects are removed.
        Bus.clearTmp(true, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        RoutePointViewHolder holder;
        // A new row gets a fresh holder; a recycled row reuses the one stored in its tag.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_route_point, parent, false);
            holder = new RoutePointViewHolder(rootView);
        } else {
            holder = (RoutePointViewHolder) rootView.getTag();
        }

        final RoutePoint point = getItem(position);
        holder.bind(point);

        // The tag is set on every bind, which also attaches the holder to newly inflated views.
        rootView.setTag(holder);
        return rootView;
    }

    public interface RoutePointListener {
        void onPointClicked(RoutePoint point);
    }

    private class RoutePointViewHolder {
        private final TextView seqnoView;
        private final TextView distanceView;
        /**
         * Point from the last bind; the click handler reports it, so a recycled row reports its
         * current point.
         */
        private RoutePoint selectedPoint;

        public RoutePointViewHolder(View rootView) {
            seqnoView = rootView.findViewById(R.id.item_route_point_seqno);
            distanceView = rootView.findViewById(R.id.item_route_point_distance);

            final LinearLayout rootContainer = rootView.findViewById(R.id.item_bus_root);
            // The click listener is set once per holder and reads selectedPoint at click time.
            rootContainer.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            notifyPointClicked(selectedPoint);
        }

        public void bind(RoutePoint point) {
            selectedPoint = point;

            seqnoView.setText(String.valueOf(point.seqno));

            // The distance is rounded to the nearest whole number, so 12.5 becomes 13 and 12.4
            // becomes 12, and then formatted by LocaleFormats.
            long distance = Math.round(point.distanceToNext);
            distanceView.setText(LocaleFormats.formatInteger(distance));
        }
    }
}
