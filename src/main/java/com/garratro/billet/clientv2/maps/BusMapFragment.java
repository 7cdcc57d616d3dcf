/*
 * Shows a city's transit vehicles, routes and stops on a Google map, and keeps a header panel and
 * a list in step with the user's selection. Startup runs as a chain. onCreateView starts the map
 * and, after a short delay, route loading. The map-ready callback, onResume and the routes-loaded
 * callback each call requestAddressLookup, which goes on to initLocationAndCamera only once
 * mapReady, resumed and cityLoaded are all set, and that method loads the vehicles. Each completed
 * vehicle load reschedules a repeating timer that reloads them every five seconds until the
 * fragment pauses or detaches. Marker taps and list callbacks move the shared mode and selection
 * fields between BASE, SELECT_STOP, STOP_SELECTED and BUS_SELECTED, and each selection method
 * redraws markers, routes and stops so that only the chosen route stays visible.
 */
package com.garratro.billet.clientv2.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.map.ArrivalItem;
import app.map.RouteEntry;
import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteItem;
import app.route2.RoutePoint2;
import app.route2.TransportItemList;
import app.route2.TransportStop;
import app.route2.TransportStopList;
import app.transit.ui.MainView;
import app.util.AppUtils;
import app.util.NullSafePair;
import app.util.StringPair;
import view.StateFlag;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.utils.MapLocation;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Implements the listener interfaces of the list adapters it creates, so rows tapped in the list
 * feed the same selection methods as marker taps on the map.
 */
public class BusMapFragment extends Fragment implements
        StateFlag,
        ChoiceDialogFragment.ChoiceDialogListener,
        NestedRouteAdapter.NestedRouteListener,
        RouteStationAdapter.RouteClickListener,
        StopListAdapter.OnStopClickListener,
        BusStopAdapter.BusStopListener {

    /**
     * Bundle key under which onSaveInstanceState stores lastLocation and onCreateView reads it
     * back.
     */
    private static final String KEY_LOCATION = "keyLocation";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_CODE = 1;

    /**
     * Dialog id matched in onButtonSelected before the notice's skip checkbox is stored.
     */
    private static final int NOTICE_DLG_ID = 1;

    /**
     * Delay and period in milliseconds of the refresh timer; since every completed load
     * reschedules the timer, vehicles reload 5 seconds after the previous load finishes.
     */
    private static final int REFRESH_TIMEOUT = 5000;

    /**
     * Panel states: BASE and SELECT_STOP show the location label and button, while STOP_SELECTED
     * and BUS_SELECTED show the route name, a stop label and an arrival time (see updatePanel).
     */
    private enum MapMode {
        BASE,
        SELECT_STOP,
        STOP_SELECTED,
        BUS_SELECTED
    }

    /**
     * Set by resetToBase, selectStopGroup, selectStop and selectBus; read by the refresh helpers
     * and by onCenter.
     */
    private MapMode mode = MapMode.BASE;

    private ImageButton showTipsButton;
    private ProgressBar progressBar;
    private View searchPanel;
    private View busPanel;
    private TextView routeNameView;
    private ImageButtonColor locationButton;
    private LabeledTextView timingView;
    private LabeledTextView locationLabel;
    private ListView listView;
    private MainView callbacks;

    /**
     * UI language code from resources; when it is "ar", labels get Arabic-Indic digits.
     */
    private String language;
    /**
     * Text for the BASE panel label; starts as a resource default and is replaced when
     * AddressResolver returns a street.
     */
    private String locationText;

    private GoogleMap googleMap;
    /**
     * Last camera target and zoom: restored from saved state, seeded from the city location on
     * first camera setup, and updated each time the camera goes idle.
     */
    private MapLocation lastLocation = null;
    /**
     * These three flags gate initLocationAndCamera in requestAddressLookup: the map must be
     * configured, the fragment resumed and the city's routes loaded.
     */
    private boolean mapReady = false;
    private boolean resumed = false;
    private boolean cityLoaded = false;

    private MapView mapView;

    /**
     * Parsed from the city server id in onCreate; stays null when that id is missing or not a
     * number.
     */
    private Long cityId;

    /**
     * selectedStop is the highlighted stop, selectedStopItem the route shown in isolation (also
     * set when a bus is chosen), and selectedBus the bus whose info window is open. resetToBase
     * clears all three.
     */
    private TransportStop selectedStop;
    private Route selectedStopItem;
    private RouteItem selectedBus;

    /**
     * Created in the vehicle callback; cancelled in loadBusData, in onPause, and by its own task
     * when it fires after detach.
     */
    private Timer refreshTimer;

    /**
     * Posted after a selection so the panel shows the current route together with the given stop
     * and time.
     */
    private void refreshPanelForStop(TransportStop stop, int time) {
        updatePanel(mode, selectedStopItem, stop, time);
    }

    /**
     * Passes no route or stop; in SELECT_STOP, the mode selectStopGroup sets, this draws the
     * location layout.
     */
    private void refreshPanelNoSelection() {
        updatePanel(mode, null, null, 0);
    }

    private void refreshCurrentSelection(int time) {
        updatePanel(mode, selectedStopItem, selectedStop, time);
    }

    /**
     * Shared MapOverlays instance from getInstance, fetched on the first route load; holds the
     * routes, stops and vehicles that every redraw loop walks.
     */
    private MapOverlays busManager;

    /**
     * Stores the street and redraws only in BASE mode, because the other modes show stop names in
     * the label; a null street keeps the previous text.
     */
    private void onAddressResolved(Address address, String street) {
        if (getContext() != null) {
            if (street != null) {
                locationText = street;
                if (mode == MapMode.BASE) {
                    updatePanel(MapMode.BASE, null, null, 0);
                }
            }
        }
    }

    /**
     * Requires lastLocation to be set; initLocationAndCamera posts this right after seeding it.
     */
    private void moveCameraToLastLocation() {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation.getLocation(), lastLocation.getZoom()));
    }


    /**
     * Starts a vehicle load from index 0 and cancels the current timer; busTimerCallback creates a
     * new timer when the load completes, so the refresh interval restarts from each finished load.
     */
    private void loadBusData() {
        AppUtils.animateVisibility(progressBar, View.VISIBLE);

        busManager.loadItems(0, busTimerCallback);

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Loads the routes for cityId. On success it marks the city loaded and calls
     * requestAddressLookup, which may then start camera and vehicle setup.
     */
    private void loadCityBuses() {
        if (busManager == null) {
            busManager = MapOverlays.getInstance();
        }

        MapOverlays.RoutesCallback routeCallback = new MapOverlays.RoutesCallback() {
            @Override
            public Context getContext() {
                return BusMapFragment.this.getContext();
            }

            @Override
            public void onRoutesLoaded(MapOverlays manager,
                                       String error) {
                // The callback can arrive after the fragment has detached; without a context there
                // is nothing to update.
                if (getContext() == null) {
                    return;
                }

                AppUtils.animateVisibility(progressBar, View.INVISIBLE);

                // An error leaves cityLoaded false, so this path never leads on to
                // initLocationAndCamera.
                if (!TextUtils.isEmpty(error)) {
                    callbacks.showError(error);
                } else {
                    cityLoaded = true;
                    requestAddressLookup();
                }
            }
        };

        AppUtils.animateVisibility(progressBar, View.VISIBLE);

        busManager.loadRoutes(cityId, routeCallback);
    }

    /**
     * Animates to the last GPS fix over 500 ms; does nothing when the GPS provider has no fix.
     * Callers check the permission first.
     */
    private void moveToGpsLocation() {
        if (getContext() == null) {
            return;
        }

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        if (lm != null) {
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(pos), 500, null);
            }
        }
    }

    /**
     * Arguments are empty; setup reads app settings and preferences instead.
     */
    public static BusMapFragment newInstance() {
        BusMapFragment f = new BusMapFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Checks the fine location permission against the application context rather than the
     * fragment's.
     */
    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Restyles the header card for mode m: rounded corners and a 2 dp white border, filled with
     * the dark primary color in BASE and SELECT_STOP, or with the route color when a route is
     * given. In selected modes the label shows the stop name, and the text shows the stop that
     * stopItem.getTimeTo returns for the stop's first line on that route.
     */
    private void updatePanel(MapMode m, Route stopItem, TransportStop stop, int time) {
        if (null == getContext()) {
            return;
        }

        // The location listener is attached here if missing, so the button works whether this
        // method or the vehicle callback runs first.
        if (!locationButton.hasOnClickListeners()) {
            locationButton.setOnClickListener(locationClickListener);
        }

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(AppUtils.dpToPx(getContext(), 16));
        background.setStroke(AppUtils.dpToPx(locationButton.getContext(), 2), Color.WHITE);

        if (m == MapMode.BASE || m == MapMode.SELECT_STOP) {
            routeNameView.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);
            timingView.setVisibility(View.GONE);
            locationLabel.setVisibility(View.VISIBLE);
            locationLabel.setLabel(getString(R.string.f_map_txt_location_label));
            locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            locationLabel.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            locationLabel.setText(locationText);
            background.setColor(AppSettings.getInstance().getPrimaryDarkColor());
        } else if (m == MapMode.STOP_SELECTED || m == MapMode.BUS_SELECTED) {
            routeNameView.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.GONE);
            timingView.setVisibility(View.VISIBLE);
            locationLabel.setVisibility(View.VISIBLE);
            locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            locationLabel.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            if (stopItem != null) {
                routeNameView.setText(stopItem.getName());
                background.setColor(stopItem.getColor());

                if (stop != null) {
                    String name = stop.getLocalizedName(language);
                    if ("ar".equals(language)) {
                        name = AppUtils.toArabicIndicDigits(name);
                    }
                    locationLabel.setLabel(name);

                    // Takes the first element of the stop's line set for this route, so that set
                    // must be non-empty here for next() to return an element.
                    Long current = stopItem.getTimeTo(stop.getLinesFor(stopItem)
                            .iterator().next());
                    if (current != null) {
                        TransportStop next = busManager.getStop(current);
                        if (next != null) {
                            name = next.getLocalizedName(language);
                            if ("ar".equals(language)) {
                                name = AppUtils.toArabicIndicDigits(name);
                            }
                            locationLabel.setText(name);
                        }
                    }
                }
            }

            // Time is shown in whole minutes: values under 60 show "now", 150 shows 2 (150 / 60),
            // and 5940 or more (99 minutes) shows 99+.
            if (time < 60) {
                timingView.setLabel(getString(R.string.txt_now_lower_case));
                timingView.setText("");
            } else if (time >= 5940) {
                String hours = "99+";
                if ("ar".equals(language)) {
                    hours = AppUtils.toArabicIndicDigits(hours);
                }
                timingView.setLabel(hours);
                timingView.setText(getString(R.string.time_minutes_template, "").trim());
            } else {
                String hours = (time / 60) + "";
                if ("ar".equals(language)) {
                    hours = AppUtils.toArabicIndicDigits(hours);
                }
                timingView.setLabel(hours);
                timingView.setText(getString(R.string.time_minutes_template, "").trim());
            }
        }

        ((View) locationButton.getParent().getParent()).setBackground(background);
    }

    /**
     * Returns to BASE: clears every selection, rebuilds the nearby-routes list from the current
     * position, and restores all the vehicle markers, routes and stops that a selection had
     * filtered out.
     */
    private void resetToBase() {
        if (null == getContext()) {
            return;
        }

        mode = MapMode.BASE;

        AppUtils.animateVisibility(searchPanel, View.VISIBLE);
        AppUtils.animateVisibility(busPanel, View.INVISIBLE);

        if (selectedBus != null) {
            selectedBus.hideInfo();
            selectedBus = null;
        }
        if (selectedStop != null) {
            selectedStop.setState(TransportStop.StopState.NORMAL);

            selectedStop.hideInfo();
            selectedStop = null;
        }
        selectedStopItem = null;

        NestedRouteAdapter adapter = new NestedRouteAdapter(getContext(),
                buildAdapterItems(currentLatLng()),
                this);
        listView.setAdapter(adapter);

        for (RouteItem ri : busManager.getItems()) {
            ri.addMarkers(googleMap);
        }

        busManager.showRoutes(busManager.getRoutes(), googleMap);
        busManager.showStops(busManager.getRoutes(), googleMap);
        // Posted to the main thread; redraws the panel for BASE with no route or stop.
        AppUtils.runOnMainThread(this::refreshCurrentPanel);
    }

    /**
     * Makes the bus's route the selected route, lists the bus's upcoming stops, opens its info
     * window with up to three stop labels, centres the camera on it and filters the map to its
     * route.
     */
    private void selectBus(RouteItem busItem) {
        if (null == getContext()) {
            return;
        }

        mode = MapMode.BUS_SELECTED;

        AppUtils.animateVisibility(searchPanel, View.INVISIBLE);
        AppUtils.animateVisibility(busPanel, View.VISIBLE);

        if (selectedStop != null) {
            selectedStop.setState(TransportStop.StopState.NORMAL);
            selectedStop.hideInfo();
            selectedStop = null;
        }

        // getState() returns the bus's Route; the filter loops below compare against it so that
        // only this route stays visible.
        selectedStopItem = busItem.getState();

        if (selectedBus != null) {
            selectedBus.hideInfo();
        }
        selectedBus = busItem;

        List<StringPair> shortInfo = new ArrayList<>();
        TransportStopList stopsAvailable = busItem.getStops();
        if (stopsAvailable != null) {
            for (int i = 0; i < stopsAvailable.getCount(); ++i) {
                // Only the first three stops go into the info window; the adapter receives the
                // full list.
                if (i < 3) {
                    StringPair sp = stopsAvailable.buildLabel(getContext(), i, language);
                    if ("ar".equals(language)) {
                        // For Arabic the halves are swapped: the old second half comes first, and
                        // the old first half moves to second place with its digits converted.
                        sp = StringPair.of(sp.second, AppUtils.toArabicIndicDigits(sp.first));
                    }
                    shortInfo.add(sp);
                } else {
                    break;
                }
            }

            StopListAdapter stopsAdapter = new StopListAdapter(getContext(), stopsAvailable,
                    this, language);
            listView.setAdapter(stopsAdapter);
        }

        // With no stops, the panel gets a null stop and time 0, which updatePanel shows as "now".
        TransportStop stopById = stopsAvailable == null || stopsAvailable.getCount() == 0 ? null : stopsAvailable.get(0);
        int timeToStop = stopById == null ? 0 : stopsAvailable.positionOf(0);
        AppUtils.runOnMainThread(() -> refreshPanelForStop(stopById, timeToStop));

        busItem.showInfo(getContext(), googleMap,
                busItem.getState().getName(),
                getString(R.string.bus_name_template_2, busItem.getName()),
                shortInfo);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(busItem.getLatLng()), 500, null);

        // This filter pass is the same as in selectStop: markers, the drawn route and stops are
        // kept only for the selected route, and everything else is removed or hidden.
        for (RouteItem ri : busManager.getItems()) {
            if (ri.getState().equals(selectedStopItem)) {
                ri.addMarkers(googleMap);
            } else {
                ri.remove();
            }
        }

        for (Route rti : busManager.getRoutes()) {
            if (rti.equals(selectedStopItem)) {
                rti.drawOn(googleMap);
            } else {
                rti.clearSelection();
            }
        }

        for (TransportStop stop : busManager.getStops()) {
            if (stop.getRoutes().contains(selectedStopItem)) {
                stop.show(googleMap);
            } else {
                stop.hide();
            }
        }
    }

    /**
     * A StopListAdapter row returns a RouteItem, and the tap is handled like tapping that bus on
     * the map.
     */
    @Override
    public void onStopSelected(RouteItem item) {
        selectBus(item);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * For a stop served by several routes, lists one row per route so the user can pick one; the
     * choice comes back through onRouteTapped. Map markers are left unchanged until then.
     */
    private void selectStopGroup(TransportStop stop) {
        if (null == getContext()) {
            return;
        }

        mode = MapMode.SELECT_STOP;

        AppUtils.animateVisibility(searchPanel, View.INVISIBLE);
        AppUtils.animateVisibility(busPanel, View.VISIBLE);

        List<NullSafePair<TransportStop, Route>> stops = new ArrayList<>();
        for (Route rti : stop.getRoutes()) {
            stops.add(NullSafePair.of(stop, rti));
        }

        RouteStationAdapter adapter = new RouteStationAdapter(getContext(), stops,
                this, language);
        listView.setAdapter(adapter);

        AppUtils.runOnMainThread(this::refreshPanelNoSelection);
    }

    @Override
    public void onRouteTapped(TransportStop stop, Route item) {
        selectStop(stop, item);
    }

    /**
     * Highlights a stop for one route. A null stopItem means the stop's first route is used. It
     * lists that route's arrivals, opens the info window with up to three of them, and filters the
     * map to the route.
     */
    private void selectStop(TransportStop stop, Route stopItem) {
        if (null == getContext()) {
            return;
        }

        mode = MapMode.STOP_SELECTED;

        AppUtils.animateVisibility(searchPanel, View.INVISIBLE);
        AppUtils.animateVisibility(busPanel, View.VISIBLE);

        if (selectedBus != null) {
            selectedBus.hideInfo();
            selectedBus = null;
        }

        // When stopItem is null, stop.getRoutes() must be non-empty for next() to return an
        // element.
        selectedStopItem = stopItem == null ? stop.getRoutes().iterator().next() : stopItem;

        TransportItemList stopTimes = stop.buildRouteInfo(selectedStopItem);
        BusStopAdapter stopsAdapter = new BusStopAdapter(getContext(), stopTimes, this);
        listView.setAdapter(stopsAdapter);

        List<StringPair> shortInfo = new ArrayList<>();
        for (int i = 0; i < stopTimes.getCount(); ++i) {
            if (i < 3) {
                StringPair sp = stopTimes.buildLabel(getContext(), i, language);
                if ("ar".equals(language)) {
                    // Unlike selectBus, the Arabic case here only reorders the halves and converts
                    // no digits.
                    sp = StringPair.of(sp.second, sp.first);
                }
                shortInfo.add(sp);
            } else {
                break;
            }
        }

        // The previous stop is reset before selectedStop is replaced, so its highlight and info
        // window do not remain.
        if (selectedStop != null) {
            selectedStop.setState(TransportStop.StopState.NORMAL);
            selectedStop.hideInfo();
        }

        selectedStop = stop;

        // An empty arrival list gives 0, which updatePanel shows as "now"; otherwise the value of
        // positionOf(0) is used as the time.
        int timeToStop = stopTimes.getCount() == 0 ? 0 : stopTimes.positionOf(0);
        AppUtils.runOnMainThread(() -> refreshCurrentSelection(timeToStop));

        stop.setSelectedRoute(selectedStopItem);
        stop.setState(TransportStop.StopState.SELECTED);

        String label = stop.getLocalizedName(language);
        if ("ar".equals(language)) {
            label = AppUtils.toArabicIndicDigits(label);
        }

        stop.showInfo(getContext(), googleMap, selectedStopItem.getName(),
                label,
                shortInfo);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(stop.getLatLng()), 500, null);

        for (RouteItem ri : busManager.getItems()) {
            if (ri.getState().equals(selectedStopItem)) {
                ri.addMarkers(googleMap);
            } else {
                ri.remove();
            }
        }

        for (Route rti : busManager.getRoutes()) {
            if (rti.equals(selectedStopItem)) {
                rti.drawOn(googleMap);
            } else {
                rti.clearSelection();
            }
        }

        for (TransportStop s : busManager.getStops()) {
            if (s.getRoutes().contains(selectedStopItem)) {
                s.show(googleMap);
            } else {
                s.hide();
            }
        }
    }

    /**
     * Resolves the street for the current position on every call, then continues to camera and
     * vehicle setup only when all three readiness flags are set. setupGoogleMap, onResume and the
     * routes callback all call this, so whichever of them finishes last triggers setup, and a
     * later onResume after a pause triggers it again.
     */
    private void requestAddressLookup() {
        if (null == getContext()) {
            return;
        }

        new AddressResolver(getContext(), language).lookup(
                currentLatLng(),
                this::onAddressResolved);

        if (mapReady && resumed && cityLoaded) {
            AppUtils.postToMainDelayed(this::initLocationAndCamera, 400);
        }
    }

    /**
     * Turns on the my-location layer only when permission is granted. If no state was saved, it
     * seeds lastLocation at zoom 14 from the city location. It then hooks camera-idle updates,
     * applies the marker scale and starts the first vehicle load.
     */
    @SuppressLint("MissingPermission")
    private void initLocationAndCamera() {
        if (getContext() == null || getView() == null) {
            return;
        }

        googleMap.setMyLocationEnabled(hasLocationPermission());

        if (lastLocation == null) {
            lastLocation = new MapLocation(AppSettings.getInstance().getLocation(),
                    14);
            AppUtils.runOnMainThread(this::moveCameraToLastLocation);
        }
        AppUtils.animateVisibility(progressBar, View.VISIBLE);
        googleMap.setOnCameraIdleListener(cameraMoveListener);
        busManager.setZoom(zoomScale(googleMap.getCameraPosition().zoom));
        AppUtils.animateVisibility(searchPanel, View.VISIBLE);
        loadBusData();
    }

    /**
     * Marker scale by zoom band: above 13 gives 1.0, above 11.5 up to 13 gives 0.8, and 11.5 or
     * less gives 0.6. For example, zoom 12 yields 0.8.
     */
    private float zoomScale(float currentZoom) {
        float zoomScale = 0.6f;
        if (currentZoom > 13) {
            zoomScale = 1.0f;
        } else if (currentZoom > 11.5f) {
            zoomScale = 0.8f;
        }
        return zoomScale;
    }

    /**
     * Returns the last GPS fix when permission is granted and a fix exists; otherwise returns the
     * city location from settings.
     */
    private LatLng currentLatLng() {
        if (getContext() != null && hasLocationPermission()) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    return new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            }
        }
        return AppSettings.getInstance().getLocation();
    }

    /**
     * Receives each vehicle load. It draws the markers of every bus when nothing is selected, or
     * only the buses on the selected route. On the first load that finds a view, it inflates the
     * tips button and calls resetToBase. It then replaces the refresh timer so the next reload
     * comes 5 seconds later.
     */
    private final MapOverlays.RouteCallback busTimerCallback = new MapOverlays.RouteCallback() {

        @Override
        public Context getContext() {
            return BusMapFragment.this.getContext();
        }

        @Override
        public void onItemsLoaded(MapOverlays manager,
                                  Set<RouteItem> busItems,
                                  String error) {
            // callbacks is checked too, because onDetach clears it and errors are reported through
            // it.
            if (getContext() == null || callbacks == null) {
                return; // Method can be called after detaching
            }

            AppUtils.animateVisibility(progressBar, View.INVISIBLE);

            if (error != null) {
                callbacks.showError(error);
                return;
            }

            if (busItems != null) {
                for (RouteItem ri : busItems) {
                    // && binds tighter than ||, so this reads: the bus is on the selected route,
                    // or nothing is selected.
                    if (selectedStopItem != null && ri.getState().equals(selectedStopItem) ||
                            selectedStopItem == null) {
                        ri.addMarkers(googleMap);
                    }
                }
            }

            // showTipsButton is never set back to null, so this block runs only for the first load
            // that has a view.
            if (showTipsButton == null && getView() != null) {
                ViewStub stub = getView().findViewById(R.id.f_maps_btn_show_tips);
                showTipsButton = (ImageButton) stub.inflate();
                showTipsButton.setOnClickListener(v -> toggleRoutes(v));

                AppUtils.animateVisibility(showTipsButton, View.VISIBLE);
                resetToBase();
                locationButton.setVisibility(View.VISIBLE);
                locationButton.setOnClickListener(locationClickListener);
            }

            // Reset the timer
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            // The TimerTask runs on the timer thread, so its work is posted to the main thread;
            // there, a missing context stops the timer instead of reloading.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppUtils.runOnMainThread(() -> {
                        if (getContext() == null) {
                            if (refreshTimer != null) {
                                refreshTimer.cancel(); //stop when detached
                            }
                            return;
                        }
                        AppUtils.runOnMainThread(() -> loadBusData());
                    });
                }
            }, REFRESH_TIMEOUT, REFRESH_TIMEOUT);

            AppUtils.logDebug("----- BUS TIMER FIRED");
        }

        // The button's tag holds the on/off state, and a missing tag counts as off. The first tap
        // therefore opens info windows for all buses, and the next tap hides them.
        private void toggleRoutes(View v) {
            boolean enabled = !(v.getTag() != null && (boolean) v.getTag());

            for (RouteItem ri : busManager.getItems()) {
                if (enabled) {
                    ri.showInfo(getContext(), googleMap,
                            ri.getState().getName(),
                            getString(R.string.bus_name_template_2, ri.getName()),
                            null);
                } else {
                    ri.hideInfo();
                }
            }
            v.setTag(enabled);
        }
    };

    /**
     * Keeps lastLocation and the marker scale in step with the camera each time it stops moving.
     */
    private final GoogleMap.OnCameraIdleListener cameraMoveListener = this::onCameraMoved;

    /**
     * Posted 400 ms after the view is created; skips loading if the fragment detached in the
     * meantime.
     */
    private void loadCityBusesDelayed() {
        if (getContext() == null) {
            return;
        }

        AppUtils.animateVisibility(progressBar, View.VISIBLE);

        loadCityBuses();
    }

    /**
     * Pairs a stop with its distance from location, computed by Route.distanceBetween, so stops
     * can be sorted nearest first.
     */
    private static NullSafePair<TransportStop, Float> createNearbyEntry(LatLng location, TransportStop anchor) {
        return NullSafePair.of(anchor, Route.distanceBetween(anchor.getLatLng(), location));
    }

    private static Float extractStopDistance(NullSafePair<TransportStop, Float> item) {
        return item.second;
    }

    /**
     * A point group matches a direction when its first point has that type; an empty group never
     * matches.
     */
    private static boolean hasMatchingLine(int direction, List<RoutePoint2> group) {
        return group.size() > 0 && group.get(0).getType() == direction;
    }

    /**
     * Points already placed in the list during one buildAdapterItems pass; it is cleared at the
     * start of each pass so a point appears at most once per list.
     */
    private final Set<RoutePoint2> usedPoints = new HashSet<>();

    private boolean isNotShown(RoutePoint2 coords) {
        return !usedPoints.contains(coords);
    }

    private static NullSafePair<RoutePoint2, Float> createLinkEntry(RoutePoint2 source, RoutePoint2 candidate) {
        return NullSafePair.of(candidate, Route.distanceBetween(candidate.getLatLng(), source.getLatLng()));
    }

    private static Float extractLinkDistance(NullSafePair<RoutePoint2, Float> item) {
        return item.second;
    }

    /**
     * Takes the route's first point group whose type is dir, then returns the unused point in it
     * that is nearest to anchor. Returns null when no group matches or when all points in that
     * group are used.
     */
    private RoutePoint2 findNextStop(RoutePoint2 anchor, int dir) {
        Optional<List<RoutePoint2>> first = anchor.getRoute().getPointGroups().stream()
                .filter(nearby -> BusMapFragment.hasMatchingLine(dir, nearby))
                .findFirst();

        List<RoutePoint2> nearby = first.orElse(null);
        if (nearby == null) {
            return null;
        }

        List<NullSafePair<RoutePoint2, Float>> sorted = nearby.stream()
                .filter(this::isNotShown)
                .map(coords -> BusMapFragment.createLinkEntry(anchor, coords))
                .sorted(Comparator.comparing(BusMapFragment::extractLinkDistance))
                .collect(Collectors.toList());

        return sorted.size() > 0 ? sorted.get(0).first : null;
    }

    /**
     * Uses the first source entry whose getStopCount() equals the point's type and takes its bus
     * and time; with no match the arrival gets a null bus and time 0. The point is marked as used
     * in either case.
     */
    private ArrivalItem createRouteItem(List<NullSafePair<RouteItem, Integer>> source, RoutePoint2 coords) {
        RouteItem item = null;
        int time = 0;
        for (NullSafePair<RouteItem, Integer> info : source) {
            if (info.first.getStopCount() == coords.getType()) {
                item = info.first;
                time = info.second;
                break;
            }
        }
        usedPoints.add(coords);

        return new ArrivalItem(coords, item, time);
    }

    /**
     * Stops are sorted by distance from position, nearest first, and the nearest stop's name goes
     * into the location label. One RouteEntry is built for each stop and route pair that has
     * route points, up to MAX_ITEMS. A pair whose points were all used earlier still adds an empty
     * item, and that item counts toward the limit.
     */
    private List<RouteEntry> buildAdapterItems(LatLng position) {
        final int MAX_ITEMS = 10;

        // Clearing first matters: otherwise points used in an earlier rebuild would be skipped in
        // this one.
        usedPoints.clear();

        List<RouteEntry> nestedItems = new ArrayList<>();

        List<NullSafePair<TransportStop, Float>> byDistance = busManager.getStops().stream()
                .map(stop -> createNearbyEntry(position, stop))
                .sorted(Comparator.comparing(BusMapFragment::extractStopDistance))
                .collect(Collectors.toList());

        // With no stops the label keeps its previous text.
        if (byDistance.size() > 0) {
            locationLabel.setText(byDistance.get(0).first.getLocalizedName(language));
        }

        for (NullSafePair<TransportStop, Float> closest : byDistance) {

            for (Route routeItem : closest.first.getRoutes()) {

                Set<RoutePoint2> outgoingMarkers = closest.first.getLinesFor(routeItem);
                // A stop and route pair with no points adds no entry at all.
                if (outgoingMarkers.isEmpty()) {
                    continue;
                }

                RouteEntry nestedItem = new RouteEntry();
                List<NullSafePair<RouteItem, Integer>> times = routeItem.getItemsAt(closest.first);

                for (RoutePoint2 coords : outgoingMarkers) {
                    if (isNotShown(coords)) {
                        ArrivalItem item = createRouteItem(times, coords);
                        nestedItem.add(item);
                    }
                }

                // A single entry gets paired with the nearest stop of the opposite direction
                if (nestedItem.arrivals.size() == 1) {
                    RoutePoint2 incomingStop = nestedItem.arrivals.get(0).point;

                    // For types 0 and 1, 1 - type gives the other one. The opposite-direction
                    // point is added only if it has a time.
                    RoutePoint2 previousStop = findNextStop(incomingStop, 1 - incomingStop.getType());
                    if (previousStop != null && previousStop.getTime() != null) {
                        ArrivalItem item = createRouteItem(previousStop.getRoute().getItemsAt(previousStop.getStop()), previousStop);
                        nestedItem.add(item);
                    }
                }

                nestedItems.add(nestedItem);

                // The inner break stops at the limit, and the matching outer check then leaves the
                // stop loop as well.
                if (nestedItems.size() >= MAX_ITEMS) {
                    break;
                }
            }

            if (nestedItems.size() >= MAX_ITEMS) {
                break;
            }
        }

        return nestedItems;
    }

    private final GoogleMap.OnMarkerClickListener markerClickListener = this::onMarkerSelected;

    /**
     * Configures the map once it is ready: only pan and zoom gestures, no built-in buttons, a dark
     * or light style chosen from the theme preference, and marker taps routed to onMarkerSelected.
     * mapReady is set before requestAddressLookup, so setup proceeds at once if the routes are
     * loaded and the fragment is resumed.
     */
    private void setupGoogleMap(GoogleMap googleMap) {
        if (null == getContext()) {
            return;
        }

        this.googleMap = googleMap;

        googleMap.setPadding(0, 0, 0, 0);

        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),
                (SecurePrefs.isDarkTheme(getContext())
                        ? R.raw.gmap_style_dark : R.raw.gmap_style_light)));

        googleMap.setOnMarkerClickListener(markerClickListener);
        mapReady = true;
        requestAddressLookup();
    }

    private final OnMapReadyCallback mapReadyCallback = this::setupGoogleMap;

    /**
     * Without permission it asks for it, and onRequestPermissionsResult performs the GPS move once
     * the permission is granted.
     */
    @SuppressLint("MissingPermission")
    private final View.OnClickListener locationClickListener = view -> {
        if (!hasLocationPermission()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_CODE);
        } else {
            moveToGpsLocation();
        }
    };

    private void onCameraMoved() {
        if (getContext() == null) {
            return;
        }

        // lastLocation is created when missing and otherwise updated in place, so the saved state
        // follows the camera.
        if (lastLocation == null) {
            lastLocation = new MapLocation(googleMap.getCameraPosition().target,
                    googleMap.getCameraPosition().zoom);
        } else {
            lastLocation.setLocationAndZoom(googleMap.getCameraPosition().target,
                    googleMap.getCameraPosition().zoom);
        }

        busManager.setZoom(zoomScale(googleMap.getCameraPosition().zoom));
    }

    /**
     * Tapping the bus or stop that is already selected returns to BASE. A stop with more than one
     * route opens the route choice first. Returns true for buses, stops and a null marker.getTag(), and
     * false for anything else.
     */
    private boolean onMarkerSelected(Marker marker) {
        // A marker with no tag is consumed; returning true from this listener also suppresses the
        // map's default marker handling.
        if (marker.getTag() == null || getContext() == null) {
            return true;
        }

        if (marker.getTag() instanceof RouteItem) {
            RouteItem item = (RouteItem) marker.getTag();
            if (item.equals(selectedBus)) {
                resetToBase();
            } else {
                selectBus(item);
            }

            return true;
        } else if (marker.getTag() instanceof TransportStop) {
            TransportStop stop = (TransportStop) marker.getTag();
            if (stop.equals(selectedStop)) {
                resetToBase();
            } else if (stop.getRoutes().size() > 1) {
                selectStopGroup(stop);
            } else {
                selectStop(stop, null);
            }

            return true;
        }

        return false;
    }

    private void onHomeClick(View v) {
        resetToBase();
    }

    private void showDefaultPanel() {
        updatePanel(MapMode.BASE, null, null, 0);
    }

    /**
     * Uses the current mode with no route or stop.
     */
    private void refreshCurrentPanel() {
        updatePanel(mode, null, null, 0);
    }

    @Override
    public void onStopTapped(TransportStop stop, Route stopItem) {
        selectStop(stop, stopItem);
    }

    @Override
    public void onRouteSelected(TransportStop stop, Route stopItem) {
        selectStop(stop, stopItem);
    }

    /**
     * Only in BASE does the list's center action pan the camera to the bus of the tapped arrival.
     */
    @Override
    public void onCenter(ArrivalItem pointItem) {
        if (mode != MapMode.BASE) {
            return;
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLng(pointItem.routeItem.getLatLng()), 500, null);
    }

    @Override
    public void onDismissWithoutChoice(int id, boolean checked) {

    }

    @Override
    public void onButtonSelected(int id, int buttonId, boolean checked) {
        // Stores the notice dialog's checkbox state under mapNoticeSkip.
        if (id == NOTICE_DLG_ID) {
            SecurePrefs.putBooleanPref("mapNoticeSkip", checked);
        }
    }

    /**
     * Looks for a MainView host in the activity first and then in the parent fragment; any other
     * host throws, because callbacks is used for errors, the menu and navigation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            callbacks = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            callbacks = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the settings' city server id, falls back to a stored preference when that id is
        // empty, and records the result under mapLastCityId.
        String cityServerId = TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()) ? SecurePrefs.getStringPref("s11") : AppSettings.getInstance().getCityServerId();
        SecurePrefs.putStringPref("mapLastCityId", cityServerId);

        String cityIdStr = cityServerId == null ? "" : cityServerId;
        // A null, empty or non-numeric id, such as "abc", fails to parse and leaves cityId null.
        try {
            this.cityId = Long.parseLong(cityIdStr);
        } catch (Exception e) {
            this.cityId = null;
        }

        // Pops every child back stack entry, so the fragment starts without nested fragments on
        // its stack.
        int count = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            getChildFragmentManager().popBackStack();
        }

        language = getString(R.string.app_lang);

        locationText = getString(R.string.f_map_txt_location_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map_track, container, false);

        // Restores the camera position saved by onSaveInstanceState; when it is present,
        // initLocationAndCamera skips seeding it from settings.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        }

        new NavigationHeader((ViewGroup) root.findViewById(R.id.header_inner),
                getString(R.string.f_maps_title),
                () -> callbacks.onMenuClicked());
        progressBar = root.findViewById(R.id.f_map_progress);
        progressBar.setIndeterminateTintList(ColorStateList
                .valueOf(AppSettings.getInstance().getAccentColor()));

        mapView = root.findViewById(R.id.f_map_map);
        // MapView needs each lifecycle event forwarded: onCreate here, and the rest in the
        // matching fragment callbacks below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyCallback);

        listView = root.findViewById(R.id.debug_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        routeNameView = root.findViewById(R.id.f_maps_route_name);
        locationLabel = root.findViewById(R.id.f_maps_text_location);
        timingView = root.findViewById(R.id.f_maps_text_timing);

        locationButton = root.findViewById(R.id.f_maps_btn_show_location);
        locationButton.setColor(Color.WHITE);

        ImageButtonAccent button = root.findViewById(R.id.f_map_track_search);
        button.setOnClickListener(view -> {
            callbacks.onItemSelected(ItemType.TRIP_PLAN, false);
        });
        // The panels are the buttons' parent views; resetToBase and the select methods swap their
        // visibility.
        searchPanel = (View) button.getParent();

        button = root.findViewById(R.id.f_map_track_home);
        button.setOnClickListener(this::onHomeClick);
        busPanel = (View) button.getParent();

        // Route loading starts after 400 ms and the default panel is drawn after 100 ms, both
        // posted to run after this method returns.
        progressBar.postDelayed(this::loadCityBusesDelayed, 400);

        AppUtils.postToMainDelayed(this::showDefaultPanel, 100);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once callbacks is null, late vehicle callbacks return early.
        callbacks = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }

        // Clearing resumed and the timer stops refreshes while paused; onResume sets the flag
        // again and calls requestAddressLookup, which restarts loading.
        resumed = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // Any result other than a single grant, including a cancelled request with empty
            // results, centres the camera on the city location.
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                moveToGpsLocation();
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(AppSettings.getInstance().getLocation()),
                        500, null);
            }
        }
    }

    @Override
    public void onResume() {
        AppUtils.logDebug("ON RESUME");

        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
        resumed = true;
        requestAddressLookup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        // lastLocation is still null if the camera never settled and no earlier state was
        // restored.
        outState.putParcelable(KEY_LOCATION, lastLocation);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
