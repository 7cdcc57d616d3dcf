/*
 * Shows a trip's route segments on a map with a list in which each segment can be toggled to
 * highlight it. The host supplies the segments in onCreateView. Once the map is ready, setupMap
 * adds them to the map and posts populateList to the main thread. populateList fills the list
 * through TransitRouteAdapter, chains segment times, fits the camera and adds the host's compact
 * summary view. The adapter calls back onRouteSelected and isRouteSelected, which share
 * selectedIndices. onDismiss resets the segments, and lifecycle calls are forwarded to the
 * MapView.
 */
package com.garratro.billet.clientv2.maps;

import com.google.android.gms.maps.OnMapReadyCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.route.PathCollection;
import app.route2.RouteSegment;
import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripMapDialog extends DialogFragment implements TransitRouteAdapter.TransitRouteListener {

    /**
     * Only the first camera target; fitBoundsToStops later refits the camera to the segments.
     */
    private LatLng        centerPosition;
    private TripMapHost  host;
    /**
     * Captured from the host in onCreateView; setupMap reads the host again into a local variable
     * of the same name, which shadows this field.
     */
    private List<RouteSegment> stops;
    private MapView             mapView;
    private GoogleMap                 googleMap;
    private ListView            listView;
    private ViewGroup           searchResultContainer;

    private final OnMapReadyCallback mapReadyListener = this::setupMap;

    /**
     * Positions in stops that are currently highlighted; onRouteSelected toggles them and the
     * adapter queries them through isRouteSelected.
     */
    private final Set<Integer> selectedIndices = new HashSet<>();

    // Chains the segment start times, draws every segment and fits the camera to all of them
    private void fitBoundsToStops()
    {
        if (getContext() == null || stops == null)
        {
            return;
        }
        // The first segment's bounds seed the box, so this relies on the list holding at least one
        // segment.
        LatLngBounds latLngBounds = stops.get(0).getBounds();
        // The first segment starts at the current wall-clock time, and each later one starts at
        // whatever getEndTime returns for the one before it.
        long startTime = new Date().getTime();
        for (RouteSegment r2 : stops)
        {
            r2.setStartTime(startTime);
            startTime = r2.getEndTime();
            r2.draw(googleMap, false);
            latLngBounds = latLngBounds.including(r2.getBounds().northeast).including(r2.getBounds().southwest);
        }
        // The padded box is framed with a 29dp margin converted to pixels.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(padBounds(latLngBounds), AppUtils.dpToPx(App.getContext(), 29)), 500, null);
    }

    private void setupMap(GoogleMap map)
    {
        if (getContext() == null || getView() == null)
        {
            return;
        }
        // When the host reports its map is not ready, the dismiss is posted to the main thread and
        // googleMap stays null.
        if(!host.isMapReady())
        {
            AppUtils.runOnMainThread(this::dismiss);
            return;
        }
        googleMap = map;
        googleMap.setPadding(0, 0, 0, 0);

        // Map UI settings
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), SecurePrefs.isDarkTheme(getContext()) ? R.raw.gmap_style_dark : R.raw.gmap_style_light));
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(centerPosition), 500, null);

        List<RouteSegment> stops = this.host.getStops();
        if (stops != null)
        {
            for (RouteSegment leg : stops)
            {
                leg.addToMap(googleMap);
            }
        }
        // Posted rather than called directly, so the list is built after this callback returns and
        // googleMap is already set for fitBoundsToStops.
        AppUtils.runOnMainThread(this::populateList);
    }

    private void onCloseClicked(View view)
    {
        dismiss();
    }

    public static TripMapDialog newInstance(LatLng location)
    {
        TripMapDialog dialog = new TripMapDialog();
        Bundle args = new Bundle();
        args.putParcelable("argPosition", location);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Needs the view, a context and the segments captured in onCreateView; otherwise nothing is
     * added.
     */
    private void populateList()
    {
        if (getContext() != null && stops != null && getView() != null)
        {
            TransitRouteAdapter adapter = new TransitRouteAdapter(getContext(), stops, TripMapDialog.this);
            listView.setAdapter(adapter);
            fitBoundsToStops();
            PathCollection stopBtn = host.getStopMarkerView();
            if (stopBtn != null)
            {
                View v = stopBtn.inflateCompactView(getContext(), stops, null);
                View containerHolder = v.findViewById(R.id.container_icon_holder);
                // The left and right padding both become the start padding, and the top and bottom
                // both become the top padding.
                int mp = containerHolder.getPaddingTop();
                int mp2 = containerHolder.getPaddingStart();
                containerHolder.setPadding(mp2, mp, mp2, mp);
                View clickTarget = v.findViewById(R.id.click_target);
                // The compact view is shown without its click target or its time interval and
                // minutes texts.
                clickTarget.setVisibility(View.GONE);
                View intervalText = v.findViewById(R.id.time_interval);
                intervalText.setVisibility(View.GONE);
                View minutesText = v.findViewById(R.id.time_minutes);
                minutesText.setVisibility(View.GONE);
                searchResultContainer.addView(v);
            }
        }
    }

    // Extends the bounds southwards by their own height and widens them to a minimum longitude span
    private LatLngBounds padBounds(LatLngBounds latLngBounds)
    {
        // Worked example: latitudes 10.00 to 10.01 give a span of 0.01, so the southern edge moves
        // to 9.99 and the segments fill the upper half of the box.
        double latSpan = latLngBounds.northeast.latitude - latLngBounds.southwest.latitude;
        latLngBounds = latLngBounds.including(new LatLng(latLngBounds.southwest.latitude - latSpan, latLngBounds.southwest.longitude));
        // The minimum width is 0.0036 degrees of longitude. A span of 0.001 leaves 0.0026 missing,
        // so each side is widened by 0.0013.
        double missingLngSpan = 0.0036 - Math.abs(latLngBounds.northeast.longitude - latLngBounds.southwest.longitude);
        if (missingLngSpan > 0.0d)
        {
            // extend west
            latLngBounds = latLngBounds.including(new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude - (missingLngSpan/2)));
            // extend east
            latLngBounds = latLngBounds.including(new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude + (missingLngSpan/2)));
        }
        return latLngBounds;
    }

    @Override
    public void onRouteSelected(int index)
    {
        if (stops == null || getContext() == null)
        {
            return;
        }
        // wasEmpty is true when the index was already selected, so a tap removes it; otherwise the
        // tap adds it.
        boolean wasEmpty = selectedIndices.contains(index);
        if (!wasEmpty)
        {
            selectedIndices.add(index);
        }
        else
        {
            selectedIndices.remove(index);
        }
        // The segment is redrawn highlighted only when it was just selected, and only then does
        // the camera zoom to its padded bounds.
        RouteSegment s = stops.get(index);
        s.hide();
        s.draw(googleMap, !wasEmpty);
        if (!wasEmpty)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(padBounds(s.getBounds()), AppUtils.dpToPx(App.getContext(), 29)), 500, null);
        }
    }

    @Override
    public boolean isRouteSelected(int index)
    {
        return selectedIndices.contains(index);
    }

    /**
     * The segment list and compact view come from the host, and isMapReady gates whether setupMap
     * draws anything.
     */
    interface TripMapHost {
        boolean isMapReady();
        List<RouteSegment> getStops();
        @Nullable
        PathCollection getStopMarkerView();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The activity is tried before the parent fragment; if neither implements the host
        // interface, attaching fails.
        if (context instanceof TripMapHost)
        {
            host = (TripMapHost) context;
        }
        else if (getParentFragment() instanceof TripMapHost)
        {
            host = (TripMapHost) getParentFragment();
        }
        else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + TripMapHost.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            centerPosition = getArguments().getParcelable("argPosition");
        }
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        // The dialog is not retained across configuration changes, so it is recreated and the host
        // is read again.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_trip_map, container, false);

        stops = host.getStops();

        ImageButtonColor closeBtn = rootView.findViewById(R.id.btn_close);
        closeBtn.setColor(AppSettings.getInstance().getAccentColor());
        closeBtn.setOnClickListener(this::onCloseClicked);

        mapView = rootView.findViewById(R.id.f_map_map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyListener);

        listView = rootView.findViewById(R.id.d_map_list);
        listView.setDivider(null);
        // The default divider is removed but its height is kept at 16dp, which leaves blank gaps
        // between rows.
        listView.setDividerHeight(AppUtils.dpToPx(App.getContext(), 16));

        searchResultContainer = rootView.findViewById(R.id.d_trip_map_search_result_container);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mapView != null)
        {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Resets every segment captured in onCreateView, including any that are still highlighted,
        // so the host's segments are not left changed after the dialog closes.
        if (stops != null)
        {
            for (RouteSegment r : stops)
            {
                r.show2();
                r.hide();
            }
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mapView != null)
        {
            mapView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        AppUtils.logDebug("ON RESUME");
        super.onResume();
        if (mapView != null)
        {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mapView != null)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (mapView != null)
        {
            mapView.onStart();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mapView != null)
        {
            mapView.onStop();
        }
    }

    @NonNull
    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
