/*
 * Drives a Google Map screen that shows a city's routes, stops and live buses, with a bottom sheet
 * list and an A-to-B trip search panel. Setup is gated: onMapReady, onResume, the routes-loaded
 * callback and the permission result each call scheduleMapSetup. That method posts setupMap only
 * once the map is ready, the fragment is resumed, routes are loaded and location permission was
 * answered or is held. setupMap fixes the camera position and then staggers the panel wiring,
 * sheet peek, route list and first bus refresh. Bus positions are polled through a Timer re-armed
 * after each load. Trip searches run on a worker thread that posts results to the main thread and
 * can be interrupted from the cancel button.
 */
package com.garratro.billet.clientv2.maps;

import app.ui.binding.MapExFragmentBinding;
import app.core.SecurePrefs;
import enr.transit.maf.R;
import app.route.PathCollection;
import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteGraph;
import app.route2.RouteItem;
import app.route2.RouteSegment;
import app.route2.TransportItemList;
import app.route2.TransportStop;
import app.route2.TransportStopList;
import app.transit.ui.MainView;
import app.util.AppUtils;
import view.StateFlag;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.control.BottomSheetListView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.utils.MapLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/** Main fragment for displaying bus routes, stops and navigation on Google Map */
public class BusMapFragment2 extends Fragment
        implements RouteItemAdapter.RouteActionListener,
        StopListAdapter2.StopClickListener,
        BusItemAdapter.OnBusItemListener,
        RouteStopAdapter.OnRouteClickListener,
        StopScheduleAdapter.ScheduleListener,
        StateFlag,
        ChoiceDialogFragment.ChoiceDialogListener {

    /** Host activity or parent fragment handling navigation actions and messages */
    private MainView listener;

    /** Current operating mode of the map view */
    private MapMode mode;

    /** Whether the routes for the city have finished loading */
    private boolean routesLoaded = false;

    /** Whether the map is ready for interaction */
    private boolean mapReady = false;

    /** Whether the location permission request has been answered */
    private boolean permissionGranted = false;

    /** Whether the fragment is resumed and UI is active */
    private boolean resumed = false;

    /** Whether the map notice dialog has already been displayed this session */
    private boolean noticeShown = false;

    /** Cached map camera position used for restoring view after configuration change */
    private MapLocation location = null;

    /** Routes, stops and buses of the current city */
    private MapOverlays transitData;

    /** Progress overlay shown while data is loading */
    private View root;

    /** Sheet header title view */
    private TextView titleText;

    /** Label shown when there are no stops or routes in the list */
    private TextViewPrimaryDark emptyText;

    /** Toggle button for showing/hiding the navigation panel */
    private ImageView toggleArrow;

    /** Back button in the sheet header */
    private ImageButtonAccent backButton;

    /** List of routes, stops or buses in the bottom sheet */
    private BottomSheetListView listView;

    /** Bottom sheet view containing the routes/stops list */
    private RelativeLayout sheetView;

    /** Title container of the bottom sheet */
    private LinearLayout sheetHeader;

    /** Container for the navigation points view */
    private LinearLayout navigationPanel;

    /** Control holding the starting point */
    private PathStopEditEx startEdit;

    /** Control holding the end point */
    private PathStopEditEx endEdit;

    /** Timer for periodically refreshing the location of route buses */
    private Timer busTimer;

    /** Bottom sheet behavior controller for the sliding panel */
    private BottomSheetBehavior<RelativeLayout> bottomSheet;

    /** Google Maps view */
    private MapView mapView;

    /** Google Map instance */
    private GoogleMap map;

    /** Identifier of the city for which routes are displayed */
    private Long cityId;

    /** Current interface language */
    private String language;

    /** Switch component controlling visibility of route name labels for buses */
    private SwitchAccent busLabelsSwitch;

    /** Switch component controlling visibility of bus markers */
    private SwitchAccent busesSwitch;

    /** Switch component to de/activate all routes' visibility on the map */
    private SwitchAccent routesSwitch;

    /** Switch component controlling the labels of stops on the map */
    private SwitchAccent stopsSwitch;

    /** Routes picked in the routes list */
    private final List<Route> selectedRoutes = new ArrayList<>();

    /** Currently selected bus on the map */
    private RouteItem selectedBus;

    /** Currently selected route on the map */
    private Route selectedRoute;

    /** Currently selected stop on the map */
    private TransportStop selectedStop;

    // LISTENERS

    /** Listener for periodic bus position refresh callbacks */
    private final MapOverlays.RouteCallback busTimerListener = new MapOverlays.RouteCallback() {
        // Forwards to the fragment's context, which is null once the fragment is detached;
        // onItemsLoaded checks it through this same method before touching any view.
        @Override
        public Context getContext() {
            return BusMapFragment2.this.getContext();
        }

        // Runs when a bus load started by refreshBuses finishes. It hides the progress overlay,
        // then either shows the error or redraws bus markers, may open the notice dialog, and
        // finally arms a fresh timer so the next refresh comes five seconds after this one.
        @Override
        public void onItemsLoaded(
                final MapOverlays data,
                final Set<RouteItem> items,
                final String error) {

            // These checks drop results that arrive after the fragment was detached; onDetach
            // clears listener, so a late callback ends here without touching views.
            if (getContext() == null) return;
            if (listener == null) return;

            // The overlay is hidden before the error branch, so it goes away whether the load
            // failed or not.
            AppUtils.animateVisibility(
                    root,
                    View.INVISIBLE);

            // On error no new timer is armed, so polling stays stopped until setupMap posts
            // refreshBuses again, for example after the next onResume.
            if (error != null) {
                listener.showError(error);
                return;
            }

            // A bus is drawn if it belongs to selectedRoute or if busesSwitch is on. Every other
            // bus has its selection cleared.
            if (items != null)
                for (final RouteItem item : items)
                    if ((selectedRoute != null
                            && item.getState().equals(selectedRoute))
                            || busesSwitch.isChecked()) {

                        item.addMarkers(map);

                    } else {

                        item.remove();
                    }

            // The notice appears at most once per fragment instance, and never again once the user
            // has ticked "do not show again". onButtonSelected stores that checkbox under the same
            // key. Request code 1 identifies this dialog. While the state is saved (the app is in
            // the background) it waits for the first load after the fragment resumes.
            if (!SecurePrefs.getBooleanPref("mapNoticeSkip")
                    && !noticeShown
                    && !getChildFragmentManager().isStateSaved()) {

                // Built with a single close button at index 0; whatever the checkbox holds when
                // that button is pressed is stored by onButtonSelected.
                ChoiceDialogFragment.newInstance(
                        1,
                        getString(R.string.f_map_notice_header),
                        getString(R.string.f_map_notice_message),
                        getString(R.string.txt_do_not_show_again),
                        true,
                        new String[]{
                                getString(R.string.btn_close)
                        },
                        0)
                        .show(
                                getChildFragmentManager(),
                                ChoiceDialogFragment
                                        .class
                                        .getSimpleName());

                // Set at once so the next poll, five seconds later, does not open a second dialog
                // while this one may still be on screen.
                noticeShown = true;
            }

            // Cancelling the earlier timer keeps at most one polling timer alive; a cancelled
            // java.util.Timer cannot take new tasks, so a new one is built each time.
            if (busTimer != null)
                busTimer.cancel();

            busTimer = new Timer();
            // First run after 5000 ms, then every 5000 ms; each run calls refreshBuses, which
            // starts the next load and cancels this timer, and that load's callback creates the
            // following one.
            busTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // TimerTask.run executes on the Timer's own background thread, so the checks
                    // and the refresh are moved to the main thread where fragment fields and views
                    // may be used.
                    AppUtils.runOnMainThread(() -> {

                        // A null context means the fragment has been detached, and a cleared
                        // resumed flag that it is paused or its view is gone. The timer is stopped
                        // here so it does not keep polling for a dead view; onResume starts the
                        // polling again through scheduleMapSetup.
                        if (getContext() == null || !resumed) {

                            if (busTimer != null)
                                busTimer.cancel();
                            return;
                        }

                        // refreshBuses shows the progress overlay and asks transitData for fresh
                        // bus positions, whose result comes back to this same listener.
                        AppUtils.runOnMainThread(BusMapFragment2.this::refreshBuses);
                    });
                }
            }, 5000, 5000);

            // Logged when the timer is armed, not when a tick fires.
            AppUtils.logDebug("----- BUS TIMER FIRED");
        }
    };

    /** Bottom sheet callback resizing the list and the map padding when the sheet state changes */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
                    // not used
                }

                // Resizes the list to fill the visible sheet below its header whenever the sheet
                // opens, and sets bottom map padding so the map's centering and controls stay
                // clear of the sheet.
                @Override
                public void onStateChanged(@NonNull final View bottomSheet, final int newState) {

                    if ((newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                            || newState == BottomSheetBehavior.STATE_EXPANDED)) {

                        // sheetView.getTop() is the sheet's top edge, so mapHeight is the visible
                        // sheet height; e.g. a 1800 px map with the sheet top at 900 gives 900,
                        // and a 150 px header leaves the list 750 px.
                        final int titleHeight = sheetHeader.getHeight();
                        final int mapHeight = mapView.getHeight() - sheetView.getTop();

                        listView
                                .getLayoutParams().height =
                                (mapHeight - titleHeight);
                        // Changing LayoutParams.height alone does not start a new layout pass, so
                        // one is requested.
                        listView.requestLayout();

                        // A true arrow tag means the navigation panel is open; opening the sheet
                        // closes it.
                        if (toggleArrow.getTag() != null
                                && (boolean) toggleArrow.getTag())
                            toggleNavigationPanel(toggleArrow);

                        // Only the half-expanded state pads the map by the sheet height; in the
                        // fully expanded state the previous padding is kept, and collapsing resets
                        // it to the peek height.
                        if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED)
                            map.setPadding(0, 0, 0, mapHeight);

                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                        map.setPadding(0, 0, 0, BusMapFragment2.this.bottomSheet.getPeekHeight());
                }
            };

    /** Listener handling stop edits within the navigation panel */
    private final PathStopEditEx.OnEditListener stopEditListener = new PathStopEditEx.OnEditListener() {
        @Override
        public void onCleared() {
            // not used
        }

        // Picking a stop in either the A or the B editor pans the camera to it over 500 ms without
        // changing zoom.
        @Override
        public void onStopSelected(final TransportStop stop) {

            map.animateCamera(
                    CameraUpdateFactory.newLatLng(
                            stop.getLatLng()),
                    500,
                    null);
        }
    };


    // === CAMERA & MAP INITIALIZATION METHODS ===

    private final GoogleMap.OnCameraIdleListener cameraIdleListener = this::moveToInitialZoom;
    /**
     * The click listener's return value decides whether Google Maps runs its default marker
     * behavior, opening the info window and centering on the marker.
     */
    private final GoogleMap.OnMarkerClickListener mapReadyListener = this::onMarkerClicked;
    /**
     * Passed to MapView.getMapAsync in onCreateView; the map arrives later in onMapReady.
     */
    private final OnMapReadyCallback mapCallback = this::onMapReady;
    /**
     * Lint's permission check is suppressed here; onLocationButtonClicked checks the permission
     * itself before reading any location.
     */
    @SuppressLint("MissingPermission")
    private final View.OnClickListener locationClickListener = this::onLocationButtonClicked;

    /**
     * Runs each time cameraIdleListener fires. location is rebuilt from map.getCameraPosition(), and this is the
     * value onSaveInstanceState stores, so a recreated fragment reopens at the last view.
     */
    private void moveToInitialZoom() {
        location = new MapLocation(map.getCameraPosition().target, map.getCameraPosition().zoom);
        // Marker sizes follow the zoom after every camera move; see updateMarkersForZoom for the
        // steps.
        updateMarkersForZoom(location.getZoom());
    }

    /**
     * Each switch handler is kept in a field and attached in onCreateView after setChecked, so
     * restoring the saved switch values does not fire the handlers.
     */
    private final CompoundButton.OnCheckedChangeListener busLabelsListener =
            this::onBusLabelsToggled;
    private final CompoundButton.OnCheckedChangeListener busesListener = this::onBusesToggled;
    private final CompoundButton.OnCheckedChangeListener routesListener = this::onRoutesToggled;
    private final CompoundButton.OnCheckedChangeListener stopLabelsListener =
            this::onStopLabelsToggled;

    /**
     * Shows or hides the route-and-bus-name label on every bus currently shown; buses that are not
     * on the map are skipped in both directions.
     */
    private void onBusLabelsToggled(
            final CompoundButton button,
            final boolean isChecked) {

        // The three guards return early when a switch flips before routes load, before onMapReady,
        // or after detach.
        if (transitData == null) return;
        if (map == null) return;
        if (getContext() == null) return;

        for (final RouteItem item : transitData.getItems())
            if (isChecked && item.isShown())

                item.showInfo(
                        getContext(),
                        map,
                        item.getState().getName(),
                        item.getName(),
                        null);

            else if (item.isShown())

                item.hideInfo();
    }

    /**
     * With the switch on, buses are drawn for selectedRoute only, or for every route when none is
     * selected; with it off, every bus marker is removed, those of selectedRoute included.
     */
    private void onBusesToggled(
            final CompoundButton button,
            final boolean isChecked) {

        if (transitData == null) return;
        if (map == null) return;
        if (getContext() == null) return;

        for (final RouteItem item : transitData.getItems())

            if ((isChecked && selectedRoute != null
                    && item.getState().equals(selectedRoute))
                    ||

                    (isChecked && selectedRoute == null))

                item.addMarkers(map);

            else

                item.remove();
    }

    /**
     * On draws every route; off clears every route except selectedRoute, so the route whose buses
     * or stops the sheet lists stays on the map.
     */
    private void onRoutesToggled(
            final CompoundButton button,
            final boolean isChecked) {

        if (transitData == null) return;
        if (map == null) return;
        if (getContext() == null) return;

        for (final Route item : transitData.getRoutes())

            if (isChecked)

                item.drawOn(map);

            else if (!item.equals(selectedRoute))

                item.clearSelection();
    }

    /**
     * Only stops flagged as selected get their localized-name label toggled; all others are left
     * as they are.
     */
    private void onStopLabelsToggled(
            final CompoundButton button,
            final boolean isChecked) {

        if (transitData == null) return;
        if (map == null) return;
        if (getContext() == null) return;

        for (final TransportStop item : transitData.getStops())
            if (isChecked && item.isSelected())

                item.showInfo(
                        getContext(),
                        map,
                        null,
                        item.getLocalizedName(language),
                        null);

            else if (item.isSelected())

                item.hideInfo();
    }

    /**
     * Returning true consumes the click, so Google Maps neither opens its default info window nor
     * recenters; false lets that default run.
     */
    private boolean onMarkerClicked(final Marker marker) {

        // Markers without a tag are not transit objects, and their clicks are swallowed.
        if (marker.getTag() == null)
            return true;

        // While the navigation panel is open (arrow tag true), tapping a stop fills or clears the
        // A and B fields; when it is closed the click falls through to the default marker
        // behavior.
        if ((toggleArrow != null
                && toggleArrow.getTag() != null
                && (boolean) toggleArrow.getTag())) {

            // Tagged markers that are not stops, such as buses, are ignored while the panel is
            // open.
            if (!(marker.getTag() instanceof TransportStop))
                return true;

            final TransportStop stop = (TransportStop) marker.getTag();

            // Checks run in order: fill an empty A unless the stop is B, clear A if it is A, fill
            // an empty B unless it is A, clear B if it is B. E.g. with A empty and B set to X,
            // tapping X skips the first three and clears B; with both set to other stops, a tap
            // changes nothing.
            if (startEdit != null
                    && startEdit.getStop() == null
                    && !stop.equals(endEdit.getStop()))

                startEdit.setStop(stop);

            else if (startEdit != null
                    && stop.equals(startEdit.getStop()))

                startEdit.setStop(null);

            else if (endEdit != null
                    && endEdit.getStop() == null
                    && !stop.equals(startEdit.getStop()))

                endEdit.setStop(stop);

            else if (endEdit != null
                    && endEdit.getStop().equals(stop))

                endEdit.setStop(null);

            // Consumed even when no branch matched, so the default marker popup never opens in
            // navigation mode.
            return true;

        } else

            return false;
    }

    /**
     * Called by getMapAsync. It stores the map, turns off rotation, tilt, compass, toolbar and the
     * built-in location button, picks the style by theme, then marks the map ready and tries the
     * gated setup.
     */
    private void onMapReady(final GoogleMap map) {
        // A detached fragment ignores the late map callback and never sets mapReady.
        if (getContext() == null) return;

        this.map = map;

        // Padding starts at zero; expandSheet and the sheet callback raise the bottom padding
        // later.
        map.setPadding(0, 0, 0, 0);

        this.map.getUiSettings().setAllGesturesEnabled(true);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        // setupMap wires the fragment's own location button to onLocationButtonClicked in place of
        // this one.
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setRotateGesturesEnabled(false);
        this.map.getUiSettings().setTiltGesturesEnabled(false);

        this.map.getUiSettings().setZoomGesturesEnabled(true);
        this.map.getUiSettings().setScrollGesturesEnabled(true);

        // The raw JSON style is chosen from the dark-theme preference at the moment the map
        // becomes ready.
        this.map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        getContext(),
                        SecurePrefs.isDarkTheme(getContext())
                                ? R.raw.gmap_style_dark
                                : R.raw.gmap_style_light));

        this.map.setOnMarkerClickListener(mapReadyListener);

        // mapReady is one of the conditions scheduleMapSetup waits for, and it is set only after
        // map is assigned, which setupMap relies on.
        mapReady = true;

        scheduleMapSetup();
    }

    /**
     * Pans to the last fix reported by the GPS provider; with no permission, no location service
     * or no cached fix, the click does nothing.
     */
    private void onLocationButtonClicked(final View v) {

        if (hasLocationPermission() && getContext() != null) {

            // Animate the camera to the last known location of the user
            @SuppressLint("MissingPermission") final LocationManager manager = (android.location.LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) return;
            @SuppressLint("MissingPermission") final Location lastLocation = manager.getLastKnownLocation("gps");

            if (lastLocation != null) {

                final LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                map.animateCamera(
                        CameraUpdateFactory.newLatLng(latLng),
                        500,
                        null);
            }
        }
    }

    // === EVENT HANDLER METHODS ===

    private void onRoutesBackClicked(final View v) {

        // Back handler set by showBusSchedule: returns to the buses of selectedRoute, or to the
        // full route list when no route is selected.
        if (selectedRoute == null)
            showRoutes();

        else

            showRouteBuses(selectedRoute);
    }

    /**
     * Back handler set by showRouteBuses.
     */
    private void onBackToRoutes(final View v) {
        showRoutes();
    }

    /**
     * Back handler set by showRouteStops; it does the same as onBackToRoutes.
     */
    private void onBackToRoutesAlt(final View v) {
        showRoutes();
    }

    /**
     * Builds a fresh RouteItemAdapter over all of transitData each time the route list is shown,
     * with this fragment as the adapter's listener.
     */
    private void populateRouteList() {

        listView.setAdapter(new RouteItemAdapter(
                titleText
                        .getContext(),
                BusMapFragment2.this,
                transitData));
    }

    /**
     * Back handler set by showStopSchedule: returns to the stop list of selectedRoute, or to all
     * routes when none is selected.
     */
    private void onBackToRouteStops(final View v) {
        if (selectedRoute == null)
            showRoutes();
        else
            showRouteStops(selectedRoute);
    }

    // === UI UPDATE METHODS ===

    private void registerCameraListener() {
        // From here on every camera idle event rewrites location, so the saved state follows the
        // user's panning and zooming.
        map.setOnCameraIdleListener(cameraIdleListener);
    }

    /**
     * Sets the peek height to the header's measured height, animated, so the collapsed sheet shows
     * just its header, and pads the map bottom by the same amount.
     */
    private void expandSheet() {
        if (getContext() == null) return;
        bottomSheet.setPeekHeight(sheetHeader.getHeight(), true);
        map.setPadding(0, 0, 0, bottomSheet.getPeekHeight());
    }

    // === LOCATION MANAGEMENT METHODS ===

    private void moveCameraToLocation() {
        // location must be non-null here; setupMap fills it before posting this step.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location.getLocation(), location.getZoom()));
    }

    /**
     * Applies one animation frame: the panel height follows the animated int and the arrow turns.
     * When closing (showing true) it goes from 180 to 0 degrees, when opening from 0 to 180;
     * halfway through either it is at 90.
     */
    private void onSheetAnimation(final boolean showing, final ValueAnimator valueAnimator) {
        // Update the height of the panel
        navigationPanel.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
        navigationPanel.requestLayout();

        // Update the arrow animation
        if (showing)
            toggleArrow.setRotation(180 * (1 - valueAnimator.getAnimatedFraction()));
        else
            toggleArrow.setRotation(180 * valueAnimator.getAnimatedFraction());
    }

    /**
     * Hides the soft keyboard through AppUtils, passing toggleArrow as the view.
     */
    private void hideToggleArrow() {
        AppUtils.hideKeyboard(toggleArrow);
    }

    // === DATA LOADING METHODS ===

    private void refreshBuses() {
        // Shows the progress overlay, starts a bus load whose result arrives in busTimerListener,
        // and drops the current timer; onItemsLoaded creates the next one.
        AppUtils.animateVisibility(root, View.VISIBLE);
        transitData.loadItems(0, busTimerListener);

        if (busTimer != null) {
            busTimer.cancel();
            busTimer = null;
        }
    }

    /**
     * Loads the city's routes into transitData and, on success, sets routesLoaded and tries the
     * gated setup; onCreateView starts it 400 ms after the view is built.
     */
    private void loadRoutes() {
        if (getContext() == null) return;

        AppUtils.animateVisibility(root, View.VISIBLE);

        // transitData is a fragment field, so it is created once per fragment instance and kept
        // across view recreation.
        if (transitData == null)
            transitData = MapOverlays.create();

        final MapOverlays.RoutesCallback routesCallback = new MapOverlays.RoutesCallback() {

            @Override
            public Context getContext() {
                return BusMapFragment2.this.getContext();
            }

            @Override
            public void onRoutesLoaded(
                    final MapOverlays data,
                    final String error) {

                // Results that arrive after detach are dropped without touching views.
                if (BusMapFragment2.this.getContext() == null) return;

                AppUtils.animateVisibility(
                        root,
                        View.INVISIBLE);

                // TextUtils.isEmpty treats both null and an empty string as success.
                if (!TextUtils.isEmpty(error)) {
                    listener.showError(error);
                    return;
                }

                // routesLoaded stays false after an error, so scheduleMapSetup never posts
                // setupMap until a load succeeds.
                routesLoaded = true;

                scheduleMapSetup();
            }
        };

        AppUtils.animateVisibility(
                root,
                View.VISIBLE);

        // A null cityId, left by onCreate when the stored id does not parse, is passed to
        // loadRoutes as is.
        transitData.loadRoutes(
                cityId,
                routesCallback);
    }

    /**
     * Creates the fragment with an empty arguments bundle; the city comes from settings in
     * onCreate, not from arguments.
     */
    public static BusMapFragment2 newInstance() {
        final Bundle b = new Bundle();
        final BusMapFragment2 f = new BusMapFragment2();
        f.setArguments(b);
        return f;
    }

    /**
     * Only ACCESS_FINE_LOCATION counts, so coarse location alone reads as not granted.
     */
    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat
                .checkSelfPermission(
                        App.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the main thread with the paths found by computeRoutes. It drops too-long paths, then
     * either shows a no-route toast or lists and draws the first path group, and it re-enables the
     * start button in both cases.
     */
    private void showNavigationResult(PathCollection paths) {

        if (getContext() == null) return;

        if (getView() == null) return;

        final LinearLayout navigationContainer =

                getView().findViewById(R.id.f_trip_plan_search_result_container);

        // Old results are removed from the container before anything new is added.
        navigationContainer.removeAllViews();

        // A null result is treated as an empty collection and ends in the no-route message.
        if (paths == null) paths = new PathCollection();

        paths.removeLongPaths();

        if (paths.pathGroups.size() == 0) {

            listener.showToast(
                    getString(
                            R.string.f_maps_err_no_route));

            ((CommonButtonLight) getView()
                    .findViewById(R.id.f_maps_navigation_btn_start))
                    .setEnabled(true);

            return;
        }

        // pathList is only used for the walking-leg request below; the display uses
        // pathGroups.get(0).
        final List pathList = paths.getBestPaths();

        // The best trip is listed under the A/B fields and its legs drawn on the map; the start
        // button takes clicks again.
        final List<RouteSegment> best = paths.pathGroups.get(0);
        paths.inflateCompactView(getContext(), best, navigationContainer);
        for (final RouteSegment segment : best) {
            segment.draw(map, false);
            segment.addToMap(map);
        }
        ((CommonButtonLight) getView()
                .findViewById(R.id.f_maps_navigation_btn_start))
                .setEnabled(true);

        // Walking legs are requested only when settings allow it; noOp is the completion callback,
        // so nothing here reacts when they arrive.
        if (AppSettings
                .getInstance()
                .isWalkDirectionsAllowed())

            paths.fetchWalkLegs(pathList, BusMapFragment2::noOp);
    }

    /**
     * Maps zoom to a marker size factor in steps with strict thresholds: zoom 16 gives 0.8, 14
     * gives 0.6, the 13.7 default used by setupMap gives 0.6, and anything 10 or below gives 0.2.
     */
    private void updateMarkersForZoom(final float zoom) {

        final float sizeFactor;

        if (zoom > 16) {

            sizeFactor = 1f;

        } else if (zoom > 14)
            sizeFactor = 0.8f;
        else if (zoom > 12)
            sizeFactor = 0.6f;
        else if (zoom > 11)
            sizeFactor = 0.4f;
        else if (zoom > 10)
            sizeFactor = 0.3f;
        else
            sizeFactor = 0.2f;

        // transitData must be non-null; callers are setupMap and the camera listener it registers,
        // both after routes have loaded.
        transitData.setZoom(sizeFactor);
    }

    /**
     * Focuses the map on one route: draws it and clears the others, shows only its stops and keeps
     * only its buses. With null, every route is cleared, every stop hidden and every bus removed,
     * and showRoutes then redraws them according to the switches.
     */
    private void selectRoute(final Route route) {

        for (final Route item : transitData.getRoutes())
            if (item.equals(route))
                item.drawOn(map);
            else item.clearSelection();

        final List<TransportStop> allStops = transitData.getStops();
        // For null the list is empty, so the loop below hides every stop.
        final List<TransportStop> stops = route == null
                ? new ArrayList<>()
                : new ArrayList<>(transitData.getStopsForRoute(route));

        for (final TransportStop item : allStops)
            if (stops.contains(item))
                item.show(map);
            else item.hide();

        // Buses here follow only the route, whatever busesSwitch says.
        for (final RouteItem item : transitData.getItems())
            if (item.getState().equals(route))
                item.addMarkers(map);
            else item.remove();
    }

    /**
     * Shows the stops of one bus: focuses its route, removes every other bus marker and lists the
     * bus's stops; with no stop list it sets an empty bus list so the empty text appears.
     */
    private void showBusSchedule(final RouteItem busItem) {
        if (getContext() == null) return;
        selectRoute(busItem.getState());

        for (final RouteItem item : transitData.getItems())
            if (!item.equals(busItem))
                item.remove();

        final TransportStopList stops = busItem.getStops();
        if (stops == null)
            listView.setAdapter(new BusItemAdapter(getContext(), BusMapFragment2.this, new ArrayList<>()));
        else
            listView.setAdapter(new RouteStopAdapter(getContext(), BusMapFragment2.this, stops, language));

        mode = MapMode.BUS_SCHEDULE;

        AppUtils.animateVisibility(backButton, View.VISIBLE);
        // Back leads to the route's buses, or to all routes, through onRoutesBackClicked.
        backButton.setOnClickListener(BusMapFragment2.this::onRoutesBackClicked);

        emptyText.setText(R.string.msg_no_stops_found);
        titleText.setText(getString(R.string.txt_header_bus_schedule, busItem.getName()));
    }

    /**
     * Lists the buses whose state equals route, then focuses the map on that route.
     */
    private void showRouteBuses(final Route route) {
        final List<RouteItem> buses = new ArrayList<>();
        for (final RouteItem item : transitData.getItems())
            if (item.getState().equals(route))
                buses.add(item);
        listView.setAdapter(new BusItemAdapter(listView.getContext(), BusMapFragment2.this, buses));
        mode = MapMode.ROUTE_BUSES;
        // selectRoute reads only its argument, not selectedRoute, so whether selectedRoute is set
        // before or after it makes no difference.
        selectedRoute = route;
        selectRoute(route);

        AppUtils.animateVisibility(backButton, View.VISIBLE);
        backButton.setOnClickListener(BusMapFragment2.this::onBackToRoutes);

        emptyText.setText(R.string.msg_no_buses_for_route);
        titleText.setText(getString(R.string.txt_header_route_buses, route.getName()));
    }

    /**
     * Lists route's stops in the current language and focuses the map on that route.
     */
    private void showRouteStops(final Route route) {
        listView.setAdapter(new StopListAdapter2(listView.getContext(), BusMapFragment2.this, route, language));
        mode = MapMode.ROUTE_STOPS;
        selectRoute(route);
        selectedRoute = route;

        AppUtils.animateVisibility(backButton, View.VISIBLE);
        backButton.setOnClickListener(BusMapFragment2.this::onBackToRoutesAlt);

        emptyText.setText(R.string.msg_no_stops_found);
        titleText.setText(getString(R.string.txt_header_route_stops, route.getName()));
    }

    /**
     * Returns to the top-level list: clears the route focus, redraws routes, stops and buses
     * according to selectedRoutes and the switches, and rebuilds the adapter.
     */
    private void showRoutes() {
        if (getContext() == null) return;

        mode = MapMode.ROUTES;
        selectedRoute = null;
        selectRoute(null);

        final List<Route> routes = transitData.getRoutes();
        // Routes to draw are the rows picked in the list if any, else all routes when routesSwitch
        // is on, else none; e.g. with two picked rows and the switch on, only those two are drawn.
        final List<Route> checked = selectedRoutes.size() > 0
                ? selectedRoutes
                : routesSwitch.isChecked()
                ? transitData.getRoutes()
                : new ArrayList<>();

        for (final Route item : routes)
            if (checked.contains(item))
                item.drawOn(map);
            else
                item.clearSelection();

        // Every stop is shown, not only those of drawn routes; stopsSwitch decides whether each
        // gets its name label.
        for (final TransportStop item : transitData.getStops()) {

            item.show(map);

            if (stopsSwitch.isChecked())
                item.showInfo(getContext(), map, null, item.getLocalizedName(language), null);
            else
                item.hideInfo();
        }

        // Buses are drawn only when busesSwitch is on; otherwise every bus marker is removed.
        for (final RouteItem item : transitData.getItems())
            if (busesSwitch.isChecked()) {

                item.addMarkers(map);

                if (stopsSwitch.isChecked())

                    item.showInfo(getContext(),
                            map,
                            item.getState().getName(),
                            item.getName(),
                            null);

                else

                    item.hideInfo();

            } else

                item.remove();

        titleText.setText(R.string.f_maps_title);

        AppUtils.animateVisibility(backButton, View.INVISIBLE);

        AppUtils.runOnMainThread(BusMapFragment2.this::populateRouteList);

        emptyText.setText(R.string.msg_no_routes_loaded);
    }

    /**
     * Shows the buses serving one stop on one route: focuses the route, hides every other stop so
     * only port stays on the map, and lists port.buildRouteInfo(route).
     */
    private void showStopSchedule(final TransportStop port, final Route route) {
        if (getContext() == null) return;

        selectRoute(route);
        for (final TransportStop item : transitData.getStops())
            if (!item.equals(port))
                item.hide();

        final TransportItemList items = port.buildRouteInfo(route);
        listView.setAdapter(new StopScheduleAdapter(getContext(), BusMapFragment2.this, items, language));
        mode = MapMode.STOP_SCHEDULE;

        AppUtils.animateVisibility(backButton, View.VISIBLE);
        // Back returns to the route's stop list.
        backButton.setOnClickListener(BusMapFragment2.this::onBackToRouteStops);

        emptyText.setText(R.string.msg_no_buses_for_route);
        titleText.setText(getString(R.string.txt_header_stop_schedule, port.getLocalizedName(language)));
    }

    /** Coordinates final setup of the map once all required dependencies are ready */
    private void scheduleMapSetup() {
        // Several callbacks call this and any of them may come first, so each call re-checks every
        // condition.
        if (getContext() == null) return;

        // All five conditions must hold; e.g. with the map ready, the fragment resumed and routes
        // loaded but the permission prompt still open, nothing is posted until
        // onRequestPermissionsResult. Each call that passes posts setupMap again, so it can run
        // more than once, for instance on every onResume.
        if (mapReady
                && resumed
                && transitData != null
                && routesLoaded
                && (permissionGranted || hasLocationPermission()))

            AppUtils.postToMainDelayed(this::setupMap, 400);
    }

    /** Sets up the location button, the initial camera position and the route overlays */
    @SuppressLint("MissingPermission")
    private void setupMap() {
        // Skips the work when the fragment detached or its view was destroyed during the 400 ms
        // delay.
        if (getContext() == null) return;
        if (getView() == null) return;

        // The my-location layer and the location button follow the permission as it is now,
        // checked again because it can change between posting and running.
        if (hasLocationPermission()) {

            map.setMyLocationEnabled(true);

            final ImageButton locationButton = getView().findViewById(R.id.f_maps_btn_show_location);

            locationButton.setOnClickListener(locationClickListener);

            AppUtils.animateVisibility(
                    locationButton,
                    View.VISIBLE);

        } else

            map.setMyLocationEnabled(false);

        // Fall back to the last known location or the default location from the settings
        if (location == null) {

            // A cached GPS fix is preferred over the settings location, and both use zoom 13.7. A
            // location restored from saved state or set by an earlier camera idle is kept, so a
            // recreated fragment reopens where it was.
            if (hasLocationPermission()) {

                @SuppressLint("MissingPermission") final LocationManager manager = (android.location.LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    @SuppressLint("MissingPermission") final Location lastLocation = manager.getLastKnownLocation("gps");

                    if (lastLocation != null)

                        location = new MapLocation(
                                new LatLng(
                                        lastLocation.getLatitude(),
                                        lastLocation.getLongitude()),

                                13.7f);
                }
            }

            if (location == null)

                location = new MapLocation(
                        AppSettings
                                .getInstance()
                                .getLocation(),

                        13.7f);
        }


        // Sizes markers for the starting zoom up front, since the idle listener only updates them
        // after a camera move.
        updateMarkersForZoom(location.getZoom());

        AppUtils.runOnMainThread(this::registerCameraListener);

        // With no routes, the arrow, navigation panel, sheet, route list and bus polling all stay
        // unset, and only the camera moves.
        if (transitData.getRoutes().size() > 0) {

            AppUtils.animateVisibility(
                    ((View) toggleArrow
                            .getParent()),
                    View.VISIBLE);

            // The delays order the steps: navigation panel at 200 ms, route list at 250 ms, first
            // bus refresh at 300 ms, while the sheet peek and the camera move go through
            // runOnMainThread without a delay.
            AppUtils.postToMainDelayed(this::setupNavigationPanel, 200);

            AppUtils.runOnMainThread(this::expandSheet);

            AppUtils.postToMainDelayed(this::showRoutes, 250);

            AppUtils.postToMainDelayed(this::refreshBuses, 300);
        }

        // Moves the camera without animation to location.
        AppUtils.runOnMainThread(this::moveCameraToLocation);

    }

    // === UTILITY METHODS ===

    private void toggleNavigationPanel(final View v) {

        // Opens or closes the navigation panel by animating its height; the full height is
        // measured on the first call and cached in the panel's tag.
        final int fullHeight;

        if (navigationPanel.getTag() == null) {

            // Measuring at the map's exact width with unbounded height gives the panel's natural
            // content height even while its current height is 0.
            final int width = View.MeasureSpec.makeMeasureSpec(
                    mapView.getWidth(),
                    View.MeasureSpec.EXACTLY);

            final int height = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED);

            navigationPanel.measure(width, height);

            fullHeight = navigationPanel.getMeasuredHeight();

            navigationPanel.setTag(fullHeight);

        } else

            fullHeight = (int) navigationPanel.getTag();

        final boolean showing;

        // The arrow tag holds whether the panel is open; a missing or non-boolean tag counts as
        // closed.
        if (toggleArrow.getTag() instanceof Boolean
                && (boolean) toggleArrow.getTag())

            showing = true;
        else
            showing = false;

        toggleArrow.setTag(showing);

        // Animate the panel height over 250ms
        final ValueAnimator animator;
        if (showing) {
            // Closing shrinks from full height to 0 with acceleration; opening grows from 0 to
            // full height with deceleration.
            animator = ValueAnimator.ofInt(fullHeight, 0);
            animator.setInterpolator(new AccelerateInterpolator());
        } else {
            animator = ValueAnimator.ofInt(0, fullHeight);
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.setDuration(250);
        animator.addUpdateListener(
                (v1) -> onSheetAnimation(showing, v1));

        // Collapse the sheet when opening the panel, hide the keyboard when closing it
        animator.start();
        if (!showing)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            AppUtils.runOnMainThread(this::hideToggleArrow);

        // The new state is stored right away, before the 250 ms animation ends, so isReady,
        // onMarkerClicked and the sheet callback see it at once.
        toggleArrow.setTag(!showing);
    }

    /**
     * Shows or hides one route with its stops and buses. When showing, stop labels follow
     * stopsSwitch, buses need busesSwitch, and their labels need busLabelsSwitch. Hiding removes
     * the route's buses and stops without checking any switch.
     */
    private void setRouteVisible(final Route route, final boolean visible) {

        if (getContext() == null) return;

        if (visible) {

            route.drawOn(map);

            for (final TransportStop port : transitData.getStopsForRoute(route)) {

                port.show(map);

                if (stopsSwitch.isChecked())

                    port.showInfo(
                            getContext(),
                            map,
                            null,
                            port.getLocalizedName(language),
                            null);
            }

            for (final RouteItem bus : transitData.getItems())
                if (busesSwitch.isChecked()
                        && bus.getState().equals(route)) {

                    bus.addMarkers(map);

                    if (busLabelsSwitch.isChecked())

                        bus.showInfo(
                                getContext(),
                                map,
                                route.getName(),
                                bus.getName(),
                                null);
                }

        } else {

            route.clearSelection();

            // A stop shared with a route that is still shown is hidden here too; onRowTapped runs
            // its hiding pass before its showing pass so shared stops come back.
            for (final TransportStop port : transitData.getStopsForRoute(route))

                port.hide();

            for (final RouteItem bus : transitData.getItems())
                if (bus.getState().equals(route))

                    bus.remove();
        }
    }

    /** Handles the back action: collapses the sheet or closes the navigation panel */
    @Override
    public boolean isReady() {
        // Returns true when the press was consumed: an open sheet collapses first, then an open
        // navigation panel closes, and a press during a drag or settle is swallowed; otherwise it
        // returns false.
        if (bottomSheet == null || toggleArrow == null)
            return false;
        final int state = bottomSheet.getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else if (toggleArrow.getTag() != null
                && (boolean) toggleArrow.getTag()) {
            toggleNavigationPanel(toggleArrow);
            return true;
        } else
            return state == BottomSheetBehavior.STATE_DRAGGING
                    || state == BottomSheetBehavior.STATE_SETTLING;
    }

    /**
     * Adapter callback that opens the bus list of route.
     */
    @Override
    public void onBusClicked(final Route route) {

        showRouteBuses(route);
    }

    /**
     * Stores the dialog's checkbox under mapNoticeSkip for any button and request code; the notice
     * built in onItemsLoaded has only its close button.
     */
    @Override
    public void onButtonSelected(
            final int requestCode,
            final int btnId,
            final boolean checked) {

        SecurePrefs.putBooleanPref("mapNoticeSkip", checked);
    }

    /**
     * Adapter callback that opens the stop list of route.
     */
    @Override
    public void onStopClicked(final Route route) {

        showRouteStops(route);
    }

    /**
     * Tapping a bus row opens that bus's stop schedule.
     */
    @Override
    public void onItemClick(final RouteItem item) {

        showBusSchedule(item);
    }

    /**
     * Highlights one stop in a bus schedule: hides the previously selected stop if it differs,
     * pans to port over 300 ms, and shows its label with the route name.
     */
    @Override
    public void onRouteClick(final TransportStop port, final Route route) {

        if (getContext() == null) return;

        if (selectedStop != null
                && !port.equals(selectedStop))

            selectedStop.hide();

        map.animateCamera(
                CameraUpdateFactory.newLatLng(
                        port.getLatLng()),
                300,
                null);

        selectedStop = port;
        port.setSelectedRoute(route);

        port.showInfo(
                getContext(),
                map,
                route.getName(),
                port.getLocalizedName(language),
                null);
    }

    /**
     * Ticks or unticks a route while the top-level list is shown, redraws routes by the same rule
     * as showRoutes, and fits the camera to all routes now shown.
     */
    @Override
    public void onRowTapped(final Route route) {

        final RouteItemAdapter adapter =
                listView.getAdapter() instanceof RouteItemAdapter
                        ? ((RouteItemAdapter) listView.getAdapter())
                        : null;

        // Taps are ignored unless the sheet holds a RouteItemAdapter and mode is ROUTES.
        if (adapter == null) return;

        if (mode != MapMode.ROUTES) return;

        if (selectedRoutes.contains(route))

            selectedRoutes.remove(route);

        else

            selectedRoutes.add(route);

        // Same rule as in showRoutes; e.g. unticking the last picked row with routesSwitch on
        // brings every route back.
        final List<Route> toShow = selectedRoutes.size() > 0
                ? selectedRoutes
                : routesSwitch.isChecked()
                ? transitData.getRoutes()
                : new ArrayList<>();

        for (final Route r : transitData.getRoutes())
            if (!toShow.contains(r))
                setRouteVisible(r, false);

        for (final Route r : toShow)
            setRouteVisible(r, true);

        // The bounds take both corners of each shown route's box, and the camera keeps 16 + 13 =
        // 29 dp of padding around it, converted to pixels.
        if (toShow.size() > 0) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (final Route r : toShow) {
                builder.include(r.getBounds().southwest);
                builder.include(r.getBounds().northeast);
            }

            map.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            AppUtils.dpToPx(
                                    App.getContext(),
                                    16 + 13)),
                    500,
                    null);
        }
    }

    @Override
    public void onDismissWithoutChoice(final int requestCode, final boolean buttonDown) {
        // NOTE not used
    }

    /**
     * Selects one bus: hides the label of the previously selected bus if it differs, pans to the
     * bus over 300 ms, and shows its route and name label.
     */
    @Override
    public void onItemDetails(final RouteItem item) {

        if (getContext() == null) return;

        if (selectedBus != null
                && !item.equals(selectedBus))

            selectedBus.hideInfo();

        map.animateCamera(
                CameraUpdateFactory.newLatLng(item.getLatLng()),
                300,
                null);

        selectedBus = item;

        item.showInfo(
                getContext(),
                map,
                item.getState().getName(),
                item.getName(),
                null);
    }

    // === LIFECYCLE METHODS ===

    @Override
    public void onAttach(@NonNull final Context context) {
        // The host must implement MainView; the activity is checked first, then the parent
        // fragment, and any other host throws here.
        super.onAttach(context);
        Object parent;
        if (context instanceof MainView) {
            parent = context;
        } else if (getParentFragment() instanceof MainView) {
            parent = getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
        listener = (MainView) parent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String cityIdText;
        // The city id comes from settings, or from a stored preference when the setting is empty;
        // the chosen text is also saved under mapLastCityId.
        if (TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()))
            cityIdText = SecurePrefs.getStringPref("s11");
        else
            cityIdText = AppSettings.getInstance().getCityServerId();

        SecurePrefs.putStringPref("mapLastCityId", cityIdText);

        // Null or non-numeric text leaves cityId null instead of failing; e.g. "12a" makes
        // parseLong throw NumberFormatException, which is caught below.
        if (cityIdText == null)
            cityIdText = "";
        try {
            cityId = Long.parseLong(cityIdText);
        } catch (Exception e) {
            cityId = null;
        }

        // language is passed to stop-name lookups and to the adapters.
        language = getString(R.string.app_lang);

        // Restores the last camera position and whether the permission prompt was answered, so a
        // recreated fragment neither resets the view nor asks again.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("keyLocation");
            permissionGranted = savedInstanceState.getBoolean("keyOnRequestPermissionRequests");
        }
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Every new view starts in ROUTES mode.
        mode = MapMode.ROUTES;

        final MapExFragmentBinding binding = MapExFragmentBinding.inflate(inflater);

        new NavigationHeader(
                (ViewGroup) binding
                        .getRootView()
                        .findViewById(R.id.header_inner),
                getString(R.string.f_maps_title),
                () -> listener.onMenuClicked());

        root = binding.mapProgress;

        binding
                .mapProgressBar
                .setIndeterminateTintList(
                        ColorStateList.valueOf(
                                AppSettings
                                        .getInstance()
                                        .getAccentColor()));

        toggleArrow = binding.btnShowNavigation;

        backButton = binding.mapsBottomSheetBtnBack;

        mapView = binding.map;
        // MapView needs its lifecycle forwarded by hand; this call and the lifecycle overrides
        // below pass each event on.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapCallback);

        // Setup the navigation panel:
        navigationPanel = binding.mapsContainerNav;

        startEdit = binding.navigationPointA;

        endEdit = binding.navigationPointB;

        sheetView = binding.mapsBottomSheet;

        // The sheet callback resizes the list and pads the map as the sheet changes state.
        bottomSheet = BottomSheetBehavior.from(sheetView);
        bottomSheet.addBottomSheetCallback(sheetCallback);

        sheetHeader = binding.mapsBottomSheetTitleContainer;

        titleText = binding.mapsBottomSheetHeader;

        emptyText = binding.listviewEmpty;
        listView = binding.listview;
        listView.setDivider(null);
        // The list shows emptyText whenever its adapter has no rows, and each show method sets
        // that text.
        listView.setEmptyView(emptyText);

        busLabelsSwitch = binding.switchTransportBubbles;
        busLabelsSwitch.setChecked(AppSettings.getInstance().getMapSettings().showTransportCallout);
        busLabelsSwitch.setOnCheckedChangeListener(busLabelsListener);

        busesSwitch = binding.switchTransport;
        busesSwitch.setChecked(AppSettings.getInstance().getMapSettings().showTransport);
        busesSwitch.setOnCheckedChangeListener(busesListener);

        routesSwitch = binding.switchRoutes;
        routesSwitch.setChecked(AppSettings.getInstance().getMapSettings().showLines);
        routesSwitch.setOnCheckedChangeListener(routesListener);

        stopsSwitch = binding.switchStopBubbles;
        stopsSwitch.setChecked(AppSettings.getInstance().getMapSettings().showStationCallout);
        stopsSwitch.setOnCheckedChangeListener(stopLabelsListener);

        binding.btnTripPlan.setOnClickListener(
                (v) ->
                        listener.onItemSelected(
                                ItemType.TRIP_PLAN, false));

        // Asks for fine location with request code 1 unless it is already granted or was answered
        // before; onRequestPermissionsResult matches that code.
        if (!permissionGranted && !hasLocationPermission()) {
            requestPermissions(
                    new String[]{
                            Manifest
                                    .permission
                                    .ACCESS_FINE_LOCATION
                    },
                    1);
        }

        // Routes load 400 ms after the view is built, posted on the progress view.
        root.postDelayed(this::loadRoutes, 400);

        return binding.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null if onCreateView never ran.
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // busTimerListener checks listener, so clearing it drops late bus results.
        listener = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        // Clearing this blocks scheduleMapSetup and stops the bus polling until the next onResume.
        resumed = false;
    }

    /**
     * Only request code 1 is handled; it marks the prompt as answered whatever grantResults hold,
     * and setupMap then checks the actual permission.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           @NonNull final int[] grantResults) {
        if (requestCode == 1) {
            permissionGranted = true;

            scheduleMapSetup();
        }
    }

    /**
     * resumed is set before scheduleMapSetup so the gate can pass; this is also how bus polling
     * restarts after a pause.
     */
    @Override
    public void onResume() {
        AppUtils.logDebug("ON RESUME");
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        resumed = true;

        scheduleMapSetup();
    }

    /**
     * location and the permission flag are saved next to the MapView state and read back in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
        outState.putParcelable("keyLocation", location);
        outState.putBoolean("keyOnRequestPermissionRequests", permissionGranted);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null)
            mapView.onStop();
    }

    /**
     * Reports whether route is among the rows picked in the route list, backed by selectedRoutes.
     */
    @Override
    public boolean isChecked(final Route item) {
        return selectedRoutes.contains(item);
    }

    /**
     * Tapping a stop in a route's stop list opens that stop's schedule for the route.
     */
    @Override
    public void onStopClicked(final TransportStop stop, final Route item) {
        showStopSchedule(stop, item);
    }

    /**
     * Which list the sheet shows; the show methods set it and onRowTapped checks it.
     */
    private enum MapMode {
        ROUTES,
        ROUTE_BUSES,
        ROUTE_STOPS,
        STOP_SCHEDULE,
        BUS_SCHEDULE;
    }

    // === NAVIGATION METHODS ===

    private void setupNavigationPanel() {
        // Wires the A and B editors, the start and clear buttons and the arrow toggle. When path
        // finding is off in settings, the arrow gets no click handler and the panel never opens.
        if (getContext() == null) return;
        if (!AppSettings.getInstance().isPathFindAllowed()) return;
        if (getView() == null) return;

        // Bind the start and end stop editors
        startEdit.setOnEditListener(stopEditListener);
        startEdit.setValues(transitData);

        endEdit.setOnEditListener(stopEditListener);
        endEdit.setValues(transitData);

        final CommonButtonLight startButton =
                navigationPanel
                        .findViewById(R.id.f_maps_navigation_btn_start);

        startButton.setOnClickListener(
                (v) -> startNavigation(startButton, v));

        final CommonButtonLightAccent stopButton =
                navigationPanel
                        .findViewById(R.id.f_maps_navigation_btn_cancel);

        // While no search runs, the clear button triggers the sheet's back button; startNavigation
        // rebinds it to cancel.
        stopButton.setOnClickListener(
                this::onBackButtonClicked);

        stopButton.setText(getString(R.string.f_maps_navigation_btn_clear));

        toggleArrow.setOnClickListener(
                this::toggleNavigationPanel);
    }

    private static void noOp() {
        // Callback for fetching walking legs; does nothing
    }

    /**
     * Runs on the search thread: builds a graph from transitData, looks for a route for every
     * start and destination pair except equal stops, and posts the collection to
     * showNavigationResult unless interrupted.
     */
    private void computeRoutes(
            final List<TransportStop> starts,
            final List<TransportStop> destinations) {

        try {

            final RouteGraph g = new RouteGraph(transitData);
            final PathCollection paths = new PathCollection();

            for (final TransportStop p1 : starts)
                for (final TransportStop p2 : destinations) {

                    // Do a thread interrupt check
                    if (Thread.interrupted())
                        return;

                    if (p1.equals(p2))
                        continue;

                    final List<RouteSegment> pathSegments =
                            g.findRoute(p1, p2);

                    // Only pairs with a found path are added to the collection.
                    if (pathSegments.size() > 0)

                        paths.addPath(pathSegments);
                }

            // Thread.interrupted clears the flag as it reads it; an interrupt from
            // cancelNavigation before this point drops the result.
            if (!Thread.interrupted())

                AppUtils.runOnMainThread(
                        () ->
                                showNavigationResult(paths));

        } catch (InterruptedException e) {

            // An interrupt raised inside the graph code ends the search without posting anything.
            return;
        }
    }

    /**
     * Re-enables the start button, puts the clear label back on the cancel button, and interrupts
     * the search thread.
     */
    private void cancelNavigation(final CommonButtonLight button, final Thread thread, final View v) {

        button.setEnabled(true);
        ((CommonButtonLightAccent) v).setText(getString(R.string.f_maps_navigation_btn_clear));

        thread.interrupt();
    }

    /**
     * Checks that A and B are set and differ, then runs computeRoutes on a new thread with one
     * start and one destination; the cancel button is bound to that thread before it starts.
     */
    private void startNavigation(final CommonButtonLight startButton, final View v) {

        final TransportStop p1 = startEdit.getStop();

        // Each failed check shows a message page through listener and returns before the loading
        // state is set.
        if (p1 == null) {

            listener.showPage(
                    R.string.f_maps_err_no_start_point);

            return;
        }

        final TransportStop p2 = endEdit.getStop();

        if (p2 == null) {

            listener.showPage(
                    R.string.f_maps_err_no_end_point);

            return;
        }

        if (p1.equals(p2)) {

            listener.showPage(
                    R.string.f_maps_err_equal_points);

            return;
        }

        final List<TransportStop> ps1 = Collections.singletonList(p1);
        final List<TransportStop> ps2 = Collections.singletonList(p2);

        final Thread t = new Thread(() -> computeRoutes(ps1, ps2));

        final CommonButtonLightAccent stopButton = navigationPanel.findViewById(R.id.f_maps_navigation_btn_cancel);

        stopButton.setText(getString(R.string.btn_cancel));

        stopButton.setOnClickListener(
                (btn) ->

                        cancelNavigation(
                                startButton,
                                t,
                                btn));

        // The loading state ends in showNavigationResult, which re-enables the button, or in
        // cancelNavigation.
        startButton.showLoading();

        t.start();
    }

    /**
     * The clear action reuses the sheet's back button, so it runs whatever back handler the
     * current list mode set.
     */
    private void onBackButtonClicked(final View v) {

        backButton.callOnClick();
    }
}
