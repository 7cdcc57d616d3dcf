/*
 * Shows a transit map: it makes sure route data exists (reusing what RouteManager already counts,
 * or loading it from the server after dropping data that is stale or from another city), draws
 * stop and bus markers on a Google map, and fills a bottom sheet whose current adapter decides
 * which markers the map shows. Startup converges in scheduleMapRefresh, which only proceeds once
 * the map is ready, the fragment is resumed, routes exist and location permission was granted or
 * already asked for; that pass inflates the bottom sheet and starts a 20-second bus polling timer.
 * Marker clicks, list callbacks and camera-idle events all end in updateStopMarkers and
 * updateBusVisibility, which recompute what is shown from the adapter, zoom level and visible
 * region. A navigation panel picks two stops and runs a route search on a background thread; its
 * result replaces the list and draws polylines until the clear button resets the sheet.
 */
package app.map;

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
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import app.train.adapter.BusAdapter;
import app.train.adapter.BusDispatchAdapter;
import app.train.adapter.RouteAdapter;
import app.train.adapter.RoutePointAdapter;
import app.train.adapter.StopAdapter;
import app.train.adapter.TransitPathAdapter;
import app.transit.MapPathItem;
import app.transit.RoutePathItem;
import app.transit.TripPathItem;
import app.core.SecurePrefs;
import route.graph.RouteFinder;
import view.StateFlag;
import app.sync.BusListRequest;
import app.sync.BusRequests;
import app.sync.RouteListRequest;
import app.sync.RouteManager;
import app.sync.TransportException;
import app.tips.TooltipConfig;
import app.transit.ui.MainView;
import app.transit.ui.PathItemHolder;
import app.transit.ui.StopListener;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.PathStopEdit;
import com.garratro.billet.clientv2.control.RouteMode;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.BottomSheetListView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageButtonPrimaryDark;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.BusRaw;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.utils.MapLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import enr.transit.maf.R;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

public class MapFragment extends Fragment implements RouteAdapter.RouteListListener, StopListener, BusAdapter.BusListener, StateFlag, TransitPathAdapter.SelectionListener, RouteSettingsDialog.FilterListener, BusDispatchAdapter.BusFocusListener, RoutePointAdapter.RoutePointListener {

    /**
     * Picks the name template by transport type: the second configured type gets the trolley
     * template, the third the tram template, and every other id falls back to the bus template.
     */
    public static String getBusTypeName(Context context, String id) {
        return context.getString(AppSettings.getInstance().isSecondTransportType(id) ? R.string.name_template_trolley : AppSettings.getInstance().isThirdTransportType(id) ? R.string.name_template_tram : R.string.name_template_bus);
    }

    /**
     * Owner that shows error pages and hint tooltips; set in onAttach and nulled in onDetach, so
     * callbacks that arrive while detached check it or getContext() first.
     */
    private MainView host;
    private MapView mapView;
    private LinearLayout navContainer;
    private RelativeLayout bottomSheet;
    private LinearLayout bottomTitleContainer;
    private TextView bottomTitle;
    private BottomSheetListView bottomListView;
    private ImageView navigationButton;
    private ImageButton tipsButton;
    private ProgressBar progressBar;

    private PathStopEdit startEdit, endEdit;

    private ImageButtonAccent clearButton;
    private TextViewPrimaryDark emptyView;

    /**
     * Camera target and zoom kept across recreation through onSaveInstanceState; null until
     * refreshMapContent picks a start position, and onCameraMoved does nothing while it is null.
     */
    private MapLocation mapLocation = null;
    private GoogleMap googleMap;

    /**
     * Default bottom sheet title, restored whenever the sheet returns to the route list.
     */
    private String allRoutesName;
    /**
     * One of the four gates in scheduleMapRefresh; set in onMapReady and reset in onDestroyView
     * because a new view gets a new map.
     */
    private boolean mapReady = false;
    /**
     * True once the permission dialog was shown in this or an earlier instance, so a refusal still
     * lets the map start and the dialog is not asked for again after recreation.
     */
    private boolean permissionRequested = false;
    /**
     * Tracks onResume/onPause; gates both the refresh and creating the bus timer so no polling
     * happens in the background.
     */
    private boolean resumed = false;

    private RouteManager routeManager;
    /**
     * Non-null only while polling is active; startBusRefresh uses its presence to avoid a second
     * timer.
     */
    private Timer busTimer;

    /**
     * Five dp in pixels, computed in onCreateView; the dotted transfer lines use a third of it as
     * the gap length.
     */
    private int lineWidth;

    /**
     * Non-null only while route search results are shown; many handlers check it to leave the
     * result list and its polylines alone. Each item's marker field holds its drawn polyline.
     */
    private List<MapPathItem> routeItems;

    private RouteAdapter mapListAdapter;
    private BottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    private ImageView busIcon, stopIcon;

    //field for Bus that have InfoWindow open
    private Bus selectedBus;
    //field for Stop that have InfoWindow open
    private Stop selectedStop;

    /**
     * Paired with suppressCameraMove: false means the camera is still where onRoutesChanged fitted
     * it, so collapsing the sheet re-fits the selected routes; any other camera idle, marker click
     * or new result sets it back to true.
     */
    private boolean autoFit = true;
    //Skips re-enabling autoFit on the next camera idle event
    private boolean suppressCameraMove = false;
    //Stops that currently have markers on the map
    private final List<Stop> visibleStops = new LinkedList<>();
    /**
     * Removed and nulled at the start of fitRouteOnMap before new path polylines are added.
     */
    private Polyline routeOverlay;
    /**
     * Language code read from resources and handed to the stop and path adapters.
     */
    private String appLang;


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Resolves the host from the activity first, then from the parent fragment; any other
     * placement fails fast with a RuntimeException instead of failing later on a null host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof MainView) {
            host = (MainView) context;
        } else if(getParentFragment() instanceof MainView) {
            host = (MainView) getParentFragment();
        } else { // throw RuntimeException if not
            throw (new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to " + MainView.class.getSimpleName() + " implementation."));
        }
    }

    /**
     * Builds the view, asks for location permission at most once, starts the MapView and defers
     * route loading by 400 ms; the rest of the UI is built later in refreshMapContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getContext() == null) return null;

        View rootView = inflater.inflate(R.layout.fragment_map, container, false);


        lineWidth = AppUtils.dpToPx(getContext(), 5);

        // Restores the camera position so a recreated fragment does not jump to the GPS fix or
        // city centre.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            mapLocation = savedInstanceState.getParcelable("keyLocation");
        }

        allRoutesName = getString(R.string.f_maps_all_routes_name);
        new NavigationHeader((ViewGroup) rootView.findViewById(R.id.header_inner),
                getString(R.string.f_maps_title), () -> host.onMenuClicked());

        progressBar = rootView.findViewById(R.id.f_map_progress);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));

        if (savedInstanceState != null) {
            permissionRequested = savedInstanceState.getBoolean("keyOnRequestPermissionRequests");
        }
        // The request code 1 here is the one onRequestPermissionsResult waits for; when permission
        // already exists nothing is asked.
        if(!permissionRequested) {
            if (!hasLocationPermission()) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }

        navigationButton = rootView.findViewById(R.id.f_map_btn_show_navigation);
        // The tag is the navigation panel's open flag: FALSE means closed, and
        // toggleNavigationPanel flips it after each animation start.
        navigationButton.setTag(Boolean.FALSE);

        mapView = rootView.findViewById(R.id.f_map_map);
        // MapView needs every lifecycle call forwarded to it, which is why onStart, onResume,
        // onPause, onStop, onDestroy, onLowMemory and onSaveInstanceState all pass theirs on.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyCallback);

        // Posting on the progress bar runs the load on the UI thread after the view has a chance
        // to lay out.
        progressBar.postDelayed(this::loadRouteData, 400);

        appLang = getString(R.string.app_lang);
        return rootView;
    }

    /**
     * Decides whether stored route data may be reused, then either loads routes from the server or
     * wraps the stored data in a new RouteManager and schedules the map refresh.
     */
    private void loadRouteData() {
        if(getContext() == null){
            return;
        }

        AppUtils.changeVisibility(progressBar, View.VISIBLE);

        // Maximum age of stored routes in milliseconds, chosen by the saved preference; 0 forces a
        // reload every time, and unknown values mean two weeks.
        long delta;
        switch(SecurePrefs.getIntPref("mapRouteUpdatePeriod")) {
            case 1: delta = 0L; break; // always
            case 2: delta = 86400000L; break;  // day
            case 3: delta = 604800000L; break; // week
            case 4: delta = 2592000000L; break; // 30 days
            default: delta = 1209600000L; break; // two weeks
        }

        // Example: with the weekly setting (604800000 ms) and a last update stamped eight days
        // ago, stamp + delta is before now, so all stored route data is cleared.
        if(SecurePrefs.getLongPref("mapLastRouteUpdate") + delta < new Date().getTime()) {
            RouteManager.clearAllAsync();
        }

        // The city the stored data belongs to; a change of city also clears everything and stores
        // the new id.
        String lastCityCode = SecurePrefs.getStringPref("mapLastCityId");
        String curCityCode = AppSettings.getInstance().getCityServerId();

        // Falls back to another stored preference when the settings hold no server city id.
        if(TextUtils.isEmpty(curCityCode)) {
            curCityCode = SecurePrefs.getStringPref("s11");
        }

        if(!lastCityCode.equals(curCityCode)) {
            RouteManager.clearAllAsync(); // delete previous city data
            SecurePrefs.putStringPref("mapLastCityId", curCityCode);
        }

        // An empty store goes to the server, and onRoutesLoaded later supplies the manager and
        // calls scheduleMapRefresh; otherwise the refresh is scheduled straight away.
        if (RouteManager.countRoutes() == 0) loadRoutesFromServer();
        else {
            routeManager = new RouteManager();
            scheduleMapRefresh();
        }
    }

    /**
     * Runs the server request; the listener lambda forwards the result to onRoutesLoaded.
     */
    private void loadRoutesFromServer() {
        RouteListRequest.RouteListListener routeListener = (n, v) -> onRoutesLoaded(n, v);
        AppUtils.changeVisibility(progressBar, View.VISIBLE);
        BusRequests.loadRoutes(routeListener);
    }

    /**
     * Registered after the first camera move, so each idle event updates the saved location, the
     * autoFit flag and the markers.
     */
    private void registerCameraListener() {
        // listen for camera updates to enable/disable AutoCenter
        googleMap.setOnCameraIdleListener(cameraMoveListener);
    }

    /**
     * Requests buses now and starts a 20 s repeating timer only if none exists and the fragment is resumed. Each tick calls
     * this method again, which re-requests without creating a second timer because busTimer is
     * already set. onPause cancels the timer and nulls it, so the next refresh recreates it.
     */
    private void startBusRefresh() {
        // Each call, first or from a timer tick, shows the progress bar and requests buses;
        // onBusDataUpdated hides it again.
        AppUtils.changeVisibility(progressBar, View.VISIBLE);
        BusRequests.loadTransportItems(busDataListener);
        // The timer thread cannot touch views, so each tick posts startBusRefresh back to the UI
        // thread.
        if(busTimer == null && resumed) {
            busTimer = new Timer();
            busTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppUtils.runOnUi(MapFragment.this::startBusRefresh);
                    AppUtils.log("----- BUS TIMER FIRED");
                }
            }, 20000, 20000);
        }
        // Refreshes the info window colour and redraws the selected bus window each cycle so it
        // tracks new data.
        Bus.colorInfoWindow = AppSettings.getInstance().getAccentColor();
        if(selectedBus != null) {
            selectedBus.showInfoWindow(getContext(), googleMap, true);
        }
    }

    /**
     * Single entry point for the first map refresh; it is called from route loading, map
     * readiness, resume and the permission result, and only the call that finds all conditions met
     * schedules refreshMapContent 400 ms later.
     */
    private void scheduleMapRefresh() {
        if(getContext() == null) return;

        // A refused permission still passes because permissionRequested is true once the dialog
        // was answered.
        if(mapReady && resumed && routeManager != null && (permissionRequested || hasLocationPermission())) {
            AppUtils.runOnUiDelayed(this::refreshMapContent, 400);
        }
    }

    /**
     * Builds the bottom sheet on first use, applies location settings, picks a start position,
     * then starts bus polling; runs again on each resume, so the one-time parts are guarded.
     */
    @SuppressLint("MissingPermission")
    private void refreshMapContent() {
        if(getContext() == null) return;
        if(getView() == null) return;

        // The sheet is inflated once per view; onDestroyView nulls it, so a recreated view
        // inflates it again.
        if(bottomSheet == null) {
            bottomSheet = (RelativeLayout) ((ViewStub) getView().findViewById(R.id.f_maps_bottom_sheet_stub)).inflate();
            // The sheet stays invisible until the title hint has been seen; showTitleHints makes
            // it visible.
            if(!SecurePrefs.getBooleanPref("hsMapBottomTitle")) {
                bottomSheet.setVisibility(View.INVISIBLE);
            }

            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.addBottomSheetCallback(sheetCallback);

            //bottom title
            bottomTitleContainer = getView().findViewById(R.id.f_maps_bottom_sheet_title_container);
            bottomTitleContainer.setOnClickListener(titleClickListener);

            bottomTitle = bottomTitleContainer.findViewById(R.id.f_maps_bottom_sheet_header);

            //bottom list
            emptyView = getView().findViewById(R.id.f_maps_listview_empty);
            emptyView.setText(R.string.f_maps_bottom_sheet_header_initializing);
            bottomListView = getView().findViewById(R.id.f_maps_listview);
            bottomListView.setDivider(null);

            bottomListView.setEmptyView(emptyView);

            mapListAdapter = new RouteAdapter(bottomListView, this, routeManager, googleMap, false);

            busIcon = bottomSheet.findViewById(R.id.f_maps_bottom_sheet_icon_bus);
            stopIcon = bottomSheet.findViewById(R.id.f_maps_bottom_sheet_icon_stop);
            clearButton = bottomSheet.findViewById(R.id.f_maps_bottom_sheet_btn_clear);
            clearButton.setColorFilter(AppSettings.getInstance().getAccentColor());
            clearButton.setOnClickListener(clearClickListener);

            ImageButtonPrimaryDark settingsBtn = bottomSheet.findViewById(R.id.f_map_btn_settings);
            settingsBtn.setOnClickListener(this::openSettings);
        }

        // The location button stub disappears from the hierarchy after its first inflate, so
        // findViewById returns null later and the button is made only once.
        if (hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
            ViewStub tipBtnStub = getView().findViewById(R.id.f_maps_btn_show_location_stub);
            if (tipBtnStub != null) {
                ImageButton geoBtn = (ImageButton) tipBtnStub.inflate();
                geoBtn.setOnClickListener(locationClickListener);
                AppUtils.changeVisibility(geoBtn, View.VISIBLE);
            }
        }
        else {
            googleMap.setMyLocationEnabled(false);
        }

        // While search results are shown the path adapter stays; otherwise the route list is set.
        if(routeItems == null) {
            bottomListView.setAdapter(mapListAdapter);
        }

        // Start position order: saved location, else the last GPS fix, else the city location from
        // settings; zoom 13.7 is above both the 12.7 stop and the 10 bus thresholds, so both
        // marker kinds show at once.
        if(mapLocation == null) {
            if (hasLocationPermission()) {
                LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    @SuppressLint("MissingPermission") Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        mapLocation = new MapLocation(new LatLng(location.getLatitude(), location.getLongitude()), 13.7f);
                    }
                }
            }

            if(mapLocation == null) {
                mapLocation = new MapLocation(AppSettings.getInstance().getLocation(), 13.7f);
            }
        }

        // The peek height needs the title container measured, hence the posted call rather than a
        // direct one.
        AppUtils.runOnUi(this::updateBottomSheetPeek);
        AppUtils.runOnUi(this::moveCameraToLocation);
        AppUtils.runOnUiDelayed(this::showNavigationPanel, 500);

        // Starts polling; the timer part only happens while resumed, which is true whenever this
        // runs after onResume.
        startBusRefresh();
        AppUtils.changeVisibility(progressBar, View.VISIBLE);
        AppUtils.runOnUi(this::registerCameraListener);
    }

    /**
     * Cancelling and nulling the timer stops polling in the background and lets the next refresh
     * create a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null) mapView.onPause();
        // Cleared before the timer is cancelled so a tick already posted cannot create a new
        // timer.
        resumed = false;
        if(busTimer != null) {
            busTimer.cancel();
            busTimer = null;
        }
    }

    /**
     * Marks the fragment resumed and retries the refresh, which also restarts bus polling.
     */
    @Override
    public void onResume() {
        AppUtils.log("ON RESUME");
        super.onResume();
        if(mapView != null) mapView.onResume();
        resumed = true;
        scheduleMapRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView != null) mapView.onDestroy();
    }

    /**
     * Drops view references and map readiness; visibleStops is emptied so markers are added again
     * on the new map.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bottomSheet = null;
        navContainer = null;
        tipsButton = null;
        mapReady = false;
        visibleStops.clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) mapView.onLowMemory();
    }

    /**
     * Releases the host so it is not held after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Saves the camera position and whether permission was already asked.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) mapView.onSaveInstanceState(outState);

        //Save the fragment's state here
        outState.putParcelable("keyLocation", mapLocation);
        outState.putBoolean("keyOnRequestPermissionRequests", permissionRequested);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapView != null) mapView.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapView != null) mapView.onStart();
    }

    /**
     * Continues with or without a grant; scheduleMapRefresh then passes the permission gate
     * because permissionRequested is true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            //Permission was requested; continue whatever the result
            permissionRequested = true;
            scheduleMapRefresh();
        }
    }

    /**
     * Uses the application context, so it works even when the fragment has no context of its own.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // region Main events handling

    private void onRoutesLoaded(RouteManager n, TransportException v) {
        // Ignores results arriving after the fragment left its context.
        if(getContext() == null) {
            return;
        }

        // A transport error shows an error page and leaves routeManager unset, so the map refresh
        // never starts.
        if(v != null) {
            host.showPage(v.getMessageResId());
            return;
        }

        // Stamps the load time that loadRouteData compares against the update period.
        SecurePrefs.putLongPref("mapLastRouteUpdate", new Date().getTime());

        routeManager = n;
        if(routeManager != null) {
            routeManager.scheduleSave();
        }

        // The request is done; the navigation panel follows after 500 ms and the map refresh is
        // tried again.
        AppUtils.changeVisibility(progressBar, View.INVISIBLE);

        //Start drawing navigation panel
        AppUtils.runOnUiDelayed(this::showNavigationPanel, 500);

        // Supplies the last gate (routeManager) for the first refresh.
        scheduleMapRefresh();
    }

    /**
     * Stores the map, fixes its controls (no rotation, tilt, compass, toolbar or built-in location
     * button), applies the light or dark style and then tries the refresh.
     */
    private void onMapReady(GoogleMap map) {
        if(getContext() == null) {
            return;
        }

        // Padding starts at 0 and is replaced by the peek height in updateBottomSheetPeek.
        googleMap = map;
        //Setting default paddings for gmap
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
        //Adding map style
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), SecurePrefs.isDarkTheme(getContext()) ? R.raw.gmap_style_dark : R.raw.gmap_style_light));

        // Marker clicks are handled in onMarkerSelected.
        googleMap.setOnMarkerClickListener(markerClickListener);
        mapReady = true;
        scheduleMapRefresh();
    }

    /**
     * Merges one bus poll result into the route manager: buses missing from the response are
     * dropped unless frozen, the rest are updated, then visibility is recomputed.
     */
    private void onBusDataUpdated(HashMap<Long, BusRaw> b, TransportException v) {
        if (getContext() == null || host == null) {
            return;
        }
        AppUtils.changeVisibility(progressBar, View.INVISIBLE);
        if (v != null) {
            host.showPage(v.getMessageResId());
            return;
        }

        // A null map only ends the cycle; existing bus markers stay unchanged.
        if(b == null)  // no buses received
            return;

        // Shows the title and zoom icon hints until the title hint is marked as seen.
        if(!SecurePrefs.getBooleanPref("hsMapBottomTitle")) {
            AppUtils.runOnUi(this::showTitleHints);
        }

        // Replaces the initializing text with the default title once the first data arrives.
        if(bottomTitle != null && bottomTitle.getText().toString().equals(getString(R.string.f_maps_bottom_sheet_header_initializing))) {
            bottomTitle.setText(allRoutesName);
        }

        // Removals are collected first and applied after the loop so routeManager.buses is not
        // modified while it is being iterated.
        List<Bus> toRemove = new LinkedList<>();
        for (Bus bus : routeManager.buses) {
            if (!b.containsKey(bus.getId()) && !bus.isFreeze()) { // frozen buses are kept
                toRemove.add(bus);
            }
        }

        for (Bus bus : toRemove) routeManager.removeBus(bus);

        // Every received bus goes through updateBus, which covers both new and known ids.
        for (BusRaw busDto : b.values()) routeManager.updateBus(busDto, googleMap, 0L);

        updateBusVisibility();
        AppUtils.changeVisibility(progressBar, View.INVISIBLE);
        // The tips button is inflated once, on the first poll that returns any buses.
        if(tipsButton == null && getView() != null && routeManager.buses.size() > 0) {
            tipsButton = (ImageButton) ((ViewStub) getView().findViewById(R.id.f_maps_btn_show_tips)).inflate();
            tipsButton.setOnClickListener(this::toggleTips);
            AppUtils.changeVisibility(tipsButton, View.VISIBLE);
        }
    }

    /**
     * Package-visible listener passed to each bus request; it routes results to onBusDataUpdated.
     */
    BusListRequest.BusListListener busDataListener = (map, v) -> onBusDataUpdated(map, v);

    private final View.OnClickListener titleClickListener = this::onTitleClick;

    /**
     * With the route list showing and no search results, a title tap clears the route selection
     * and shows all markers again; it then toggles the sheet between collapsed and half-expanded
     * and ignores taps while the sheet is in any other state.
     */
    private void onTitleClick(View v) {
        if(routeItems == null) {
            if (bottomListView.getAdapter() instanceof RouteAdapter) {
                mapListAdapter.clearSelection();
                AppUtils.runOnUi(() -> updateStopMarkers());
                AppUtils.runOnUi(() -> updateBusVisibility());
            }
        }

        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        } else if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private final View.OnClickListener clearClickListener = this::closeBottomSheet;

    /**
     * Wired to the clear button and also reached through callOnClick from cancel actions; closes
     * bus and stop info windows, empties dispatch or point lists, hides the list, then runs
     * resetBottomSheet through changeVisibilityThen.
     */
    private void closeBottomSheet(View v) {
        AppUtils.changeVisibility(v, View.INVISIBLE);
        if(selectedBus != null) {
            selectedBus.showInfoWindow(null, null, false);
            selectedBus = null;
        }
        if(selectedStop != null) {
            // Clear stop title
            selectedStop.removeInfoWindowMarker();
            // Only a selected stop is set back to normal; other states are left as they are.
            if(selectedStop.getState() == Stop.StopState.SELECTED) {
                selectedStop.setState(Stop.StopState.NORMAL);
            }
            selectedStop = null;
        }
        if(bottomListView.getAdapter() instanceof BusDispatchAdapter) {
            ((BusDispatchAdapter) bottomListView.getAdapter()).clear();
        }
        if(bottomListView.getAdapter() instanceof RoutePointAdapter) {
            ((RoutePointAdapter) bottomListView.getAdapter()).clear();
        }

        AppUtils.changeVisibilityThen(bottomListView, View.INVISIBLE, this::resetBottomSheet);
    }

    /**
     * Returning true consumes the click, so the map does not run its default marker behaviour;
     * false lets it run after the bus or stop handler.
     */
    private boolean onMarkerSelected(Marker m) {
        //SearchText marker is clicked
        if(m.getTag() == null) {
            return true;
        }


        // While the navigation panel is open and no results are shown, stop taps fill the panel:
        // with both fields empty, tapping A sets the start, tapping B then sets the end, and
        // tapping A again clears the start. Bus taps are swallowed.
        if((navigationButton != null && navigationButton.getTag() != null && (boolean)navigationButton.getTag() ) && routeItems == null) {
            if(!(m.getTag() instanceof Stop)) {
                return true;
            }
            Stop s = (Stop)m.getTag();

            if (startEdit != null && startEdit.getStop() == null && !s.equals(endEdit.getStop())) {
                startEdit.setStop(s);
            } else if (startEdit != null && s.equals(startEdit.getStop())) {
                startEdit.setStop(null);
            } else if (endEdit != null && endEdit.getStop() == null && !s.equals(startEdit.getStop())) {
                endEdit.setStop(s);
            } else if (endEdit != null && endEdit.getStop().equals(s)) {
                endEdit.setStop(null);
            }
            return true;
        }

        // Outside the navigation picker, bus and stop markers open their info windows and lists.
        if(m.getTag() instanceof Bus) {
            //Click on bus marker
            onBusSelected((Bus) m.getTag());
        }
        //Click on stop marker
        else if(m.getTag() instanceof Stop) {
            onStopMarkerClicked((Stop) m.getTag());
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private final View.OnClickListener locationClickListener = this::moveToMyLocation;

    /**
     * Pans to the last GPS fix over 500 ms while keeping the current zoom; without permission or a
     * fix it does nothing.
     */
    @SuppressLint("MissingPermission")
    private void moveToMyLocation(View view) {
        if(!hasLocationPermission()) {
            return;
        }

        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation != null) {
                LatLng userLocation = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(userLocation), 500, null);
            }
        }
    }

    //Opens the stop display settings dialog
    private void openSettings(View v) {
        // The dialog gets the current static stop filter and reports changes back through
        // onStopFilterChanged.
        RouteSettingsDialog dialog = RouteSettingsDialog.create(Stop.getFilterMask(), Stop.getFilterPattern());
        dialog.show(getChildFragmentManager(), RouteSettingsDialog.class.getSimpleName());
    }

    // endregion

    // region Map functions

    private static boolean isStopInBounds(LatLngBounds bounds, Stop s) {
        return bounds.contains(s.getLatLng());
    }

    /* Updates the stop markers shown for the current selection, zoom level and visible region. */
    private void updateStopMarkers() {
        // Builds the set of stops that should have markers, then updates markers by difference
        // against visibleStops so only changed stops are added or removed.
        Set<Stop> markerStops = new HashSet<>();

        //Add endpoints as required points
        if(startEdit != null && startEdit.getStop() != null) {
            markerStops.add(startEdit.getStop());
        }
        if (endEdit != null && endEdit.getStop() != null) {
            markerStops.add(endEdit.getStop());
        }


        // Above zoom 12.7 the set depends on what is shown: path stops for search results, the
        // adapter's stops for a route list with routes, dispatch stops for a bus dispatch list,
        // none for a route point list, otherwise every stop. At 12.7 or below only the panel's
        // start and end stops remain.
        if(googleMap.getCameraPosition().zoom > 12.7f) {
            if (routeItems != null) {
                for (MapPathItem item : routeItems) {
                    if (item instanceof TripPathItem) {
                        TripPathItem trip = ((TripPathItem) item);
                        RouteDto route = routeManager.getRoute(trip.fromStop.routeId);
                        markerStops.addAll(route.stopsBetween(trip.fromStop, trip.toStop));
                    }
                    else {
                        RoutePathItem route = (RoutePathItem) item;
                        markerStops.add(route.fromStop);
                        markerStops.add(route.toStop);
                    }
                }
            }
            else {
                if(bottomListView.getAdapter() instanceof RouteAdapter && mapListAdapter.hasRoutes() ) {
                    Set<Stop> sss = mapListAdapter.getStops();
                    markerStops.addAll(sss);
                }
                else if(bottomListView.getAdapter() instanceof BusDispatchAdapter) {
                    // Dispatch and route point lists clear the set first, so the panel's endpoints
                    // are not drawn with them.
                    markerStops.clear();
                    Set<Stop> sss = ((BusDispatchAdapter)bottomListView.getAdapter()).getStops();
                    markerStops.addAll(sss);
                }
                else if(bottomListView.getAdapter() instanceof RoutePointAdapter) {
                    markerStops.clear();
                }
                else {
                    // Replaces the set, so the start and end stops added above are kept only if
                    // getStops contains them.
                    markerStops = routeManager.getStops();
                }
            }

            AppUtils.changeVisibility(stopIcon, View.VISIBLE);
        }
        else {
            AppUtils.changeVisibility(stopIcon, View.INVISIBLE);
        }

        //add markers if inside bounds
        LatLngBounds b = googleMap.getProjection().getVisibleRegion().latLngBounds;

        // toAdd receives in-bounds wanted stops; toRemove receives visible stops not in toAdd,
        // including stops that scrolled out of view.
        List<Stop> toAdd = new LinkedList<>();
        List<Stop> toRemove = new LinkedList<>();

        // The collector suppliers return the existing lists, so the streams fill toAdd and
        // toRemove in place.
        markerStops.stream().filter(s -> isStopInBounds(b, s))
                .collect(Collectors.toCollection(() -> keepFirstList(toAdd)));
        visibleStops.stream().filter(s -> isNotInList(toAdd, s))
                .collect(Collectors.toCollection(() -> keepSecondList(toRemove)));

        //remove markers if outside bounds
        for (Stop stop: toRemove) {
            // Each marker is removed from the map before the stop leaves the visible list.
            stop.removeMapMarker();
            visibleStops.remove(stop);
        }

        // The contains check keeps a stop already drawn from getting a second marker.
        for (Stop stop: toAdd) {
            if (!visibleStops.contains(stop)) {
                visibleStops.add(stop);
                stop.addMapMarker(googleMap);
            }
        }
    }

    /**
     * Returns its argument unchanged; used as the collection supplier so collect writes into
     * toAdd.
     */
    private static List keepFirstList(List toAdd) {
        return toAdd;
    }
    /**
     * Used as the stream filter; the check is linear in the size of the list.
     */
    private static boolean isNotInList(List toAdd, Stop s) {
        return !toAdd.contains(s);
    }
    /**
     * Returns its argument unchanged so collect writes into toRemove.
     */
    private static List keepSecondList(List toRemove) {
        return toRemove;
    }

    /* Updates visible buses depending on selected route and zoom level */
    private void updateBusVisibility() {

        // Computes the wanted bus set, then sets each bus's visibility in one pass over all buses.
        Set<Bus> markerBuses = new HashSet<>();

        // Search results show buses of every route they use, a transfer adding both its routes, at
        // any zoom level.
        if(routeItems != null) {
            Set<Long> routes = new HashSet<>();
            for (MapPathItem item : routeItems) {
                if (item instanceof TripPathItem) {
                    TripPathItem trip = ((TripPathItem) item);
                    routes.add(trip.route.id);
                }
                else {
                    RoutePathItem route = (RoutePathItem) item;
                    routes.add(route.fromRoute.id);
                    routes.add(route.toRoute.id);
                }
            }

            for(Bus bus : routeManager.buses) {
                if (routes.contains(bus.getRouteId())) {
                    markerBuses.add(bus);
                }
            }
        } else {
            // Without results, buses show only above zoom 10: the dispatch list's buses, or the
            // route list's filter applied to all buses.
            if(bottomListView.getAdapter() instanceof BusDispatchAdapter) {
                if(googleMap.getCameraPosition().zoom > 10.0f) {
                    Set<Bus> sss = ((BusDispatchAdapter)bottomListView.getAdapter()).getBuses();
                    markerBuses.addAll(sss);
                }
            }
            else {
                if (googleMap.getCameraPosition().zoom > 10.0f) {
                    Set<Bus> sss = mapListAdapter.filterBuses(routeManager.buses, true);
                    markerBuses.addAll(sss);
                }
            }
        }

        for(Bus bus : routeManager.buses) {
            bus.setVisible(markerBuses.contains(bus));
        }

        // The bus icon in the sheet mirrors the zoom 10 threshold; at zoom 10.0 exactly both buses
        // and the icon are hidden.
        AppUtils.changeVisibility(busIcon, googleMap.getCameraPosition().zoom > 10.0f ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Camera idle handler: saves the position for state restore, updates autoFit and recomputes
     * markers for the new region.
     */
    private void onCameraMoved() {
        if(mapLocation == null) {
            return;
        }
        mapLocation.setLocationAndZoom(googleMap.getCameraPosition().target, googleMap.getCameraPosition().zoom);

        // The idle event that follows a fit done by onRoutesChanged only clears the suppress flag
        // and leaves autoFit false; any later idle sets autoFit true.
        if(suppressCameraMove) {
            suppressCameraMove = false;
        } else {
            autoFit = true;
        }

        updateStopMarkers();
        updateBusVisibility();
    }

    /**
     * Flips the tips button's tag and opens or closes info windows for every bus, using a dark
     * background while they are open.
     */
    private void toggleTips(final View v) {
        boolean enableSearch = v.getTag() != null && (boolean)v.getTag();
        enableSearch = !enableSearch;
        v.setTag(enableSearch);
        for(Bus bus : routeManager.buses) {
            bus.showInfoWindow(v.getContext(), googleMap, enableSearch);
        }
        tipsButton.setBackgroundResource(enableSearch ?  R.drawable.bg_gmap_btn_dark : R.drawable.bg_gmap_btn );
    }
    // endregion

    // region View initialization functions
    private void showNavigationPanel() {
        // Runs only once per view: it stops unless path finding is allowed and the button's parent
        // is still invisible, and at the end it makes that parent visible.
        if(getContext() == null) {
            return;
        }

        if(!AppSettings.getInstance().isPathFindAllowed()) {
            return;
        }

        View btnParent = (View) navigationButton.getParent();
        if (btnParent.getVisibility() != View.INVISIBLE) {
            return;
        }

        // The panel is inflated lazily; onDestroyView nulls it so a new view gets a new one.
        if(navContainer == null && getView() != null) {
            navContainer = (LinearLayout) ((ViewStub)getView().findViewById(R.id.f_maps_container_nav)).inflate();

            startEdit = navContainer.findViewById(R.id.f_maps_navigation_point_a);
            startEdit.setOnEditListener(editListener);

            endEdit = navContainer.findViewById(R.id.f_maps_navigation_point_b);
            endEdit.setOnEditListener(editListener);
        }

        // Both stop fields are fed from the route manager so typed text can be resolved to stops.
        startEdit.setValues(routeManager);
        endEdit.setValues(routeManager);

        // The start and cancel buttons are looked up again on each call because search and results
        // rewire the cancel button.
        CommonButtonLight startBtn = navContainer.findViewById(R.id.f_maps_navigation_btn_start);
        startBtn.setOnClickListener(v -> startNavigation(startBtn, v));
        CommonButtonLightAccent cancelBtn = navContainer.findViewById(R.id.f_maps_navigation_btn_cancel);
        cancelBtn.setOnClickListener(v -> cancelNavigation(v));
        cancelBtn.setText(getString(R.string.f_maps_navigation_btn_clear));

        // Both the button and its parent toggle the panel, giving a larger touch area.
        navigationButton.setOnClickListener(v -> toggleNavigationPanel(v));
        btnParent.setOnClickListener(v -> toggleNavigationPanel(v));
        AppUtils.changeVisibility(btnParent, View.VISIBLE);
    }

    /**
     * Sets the sheet peek to the title height, animated once the title hint was seen, and pads the
     * map bottom by that amount so the camera and controls stay above the sheet.
     */
    private void updateBottomSheetPeek() {
        if(getContext() == null) {
            return;
        }

        bottomSheetBehavior.setPeekHeight(bottomTitleContainer.getHeight(), SecurePrefs.getBooleanPref("hsMapBottomTitle"));
        googleMap.setPadding(0, 0, 0, bottomSheetBehavior.getPeekHeight());
    }

    /**
     * Jumps without animation to the saved or chosen location and zoom.
     */
    private void moveCameraToLocation() {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation.getLocation(), mapLocation.getZoom()));
    }

    /**
     * Highlights the navigation button after the panel closes.
     */
    private void showNavigationButton() {
        AppUtils.highlight(navigationButton);
    }
    // endregion

    // region Navigation panel
    private final PathStopEdit.OnEditListener editListener = new PathStopEdit.OnEditListener() {
        @Override
        public void onStopCleared() {

        }

        // Choosing a stop in a field pans the camera to it over 500 ms.
        @Override
        public void onStopSelected(Stop stop) {
            AppUtils.log("onStopNameSelected: " + stop);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(stop.getLatLng()), 500, null);
        }
    };

    /**
     * Animates the panel height between 0 and its full height in 250 ms and rotates the button;
     * opening collapses the sheet, closing highlights the button and half-expands the sheet when
     * results exist.
     */
    private void toggleNavigationPanel(View v) {
        int navHeightFull;
        // The natural height is measured once at the map's width with unlimited height and cached
        // in the panel's tag.
        if(navContainer.getTag() == null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            navContainer.measure(widthSpec, heightSpec);
            navHeightFull = navContainer.getMeasuredHeight();
            navContainer.setTag(navHeightFull);
        } else {
            navHeightFull = (int) navContainer.getTag();
        }
        // The tag read here is the state before this toggle; the lambda keeps this value, and the
        // tag is flipped only after the animation starts.
        boolean isHiding = (boolean) navigationButton.getTag();

        ValueAnimator va;
        if(isHiding) {
            va = ValueAnimator.ofInt(navHeightFull, 0);
            va.setInterpolator(new AccelerateInterpolator());
        } else {
            va = ValueAnimator.ofInt(0, navHeightFull);
            va.setInterpolator(new DecelerateInterpolator());
        }
        va.setDuration(250);
        va.addUpdateListener(animation -> onNavAnimation(isHiding, animation));
        va.start();

        if(!isHiding) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            AppUtils.runOnUi(this::showNavigationButton);
            if(routeItems != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        }
        navigationButton.setTag(!isHiding);
    }

    /**
     * Applies each animation frame: sets the panel height and rotates the button. At a fraction of
     * 0.25 the button sits at 45 degrees when opening and at 135 when hiding.
     */
    private void onNavAnimation(boolean isHiding, ValueAnimator animation) {
        navContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
        navContainer.requestLayout();

        if(isHiding) {
            navigationButton.setRotation(180f * (1f - animation.getAnimatedFraction()));
        } else {
            navigationButton.setRotation(180f * animation.getAnimatedFraction());
        }
    }

    /**
     * Resolves both ends from the chosen stops or, failing that, from the typed text, stops on the
     * first error page, then runs the search off the UI thread with the cancel button wired to
     * interrupt it.
     */
    private void startNavigation(CommonButtonLight startBtn, View v) {
        Stop locStart = startEdit.getStop();
        if(locStart == null) {
            locStart = routeManager.findStopByDescription(startEdit.getText());
            if(locStart == null) {
                host.showPage(R.string.f_maps_err_no_start_point);
                return;
            }
            startEdit.setStop(locStart);
        }

        Stop locEnd = endEdit.getStop();
        if(locEnd == null) {
            locEnd = routeManager.findStopByDescription(endEdit.getText());
            if(locEnd == null) {
                host.showPage(R.string.f_maps_err_no_end_point);
                return;
            }
            endEdit.setStop(locEnd);
        }

        // Identical endpoints are rejected before any search starts.
        if(locStart.equals(locEnd)) {
            host.showPage(R.string.f_maps_err_equal_points);
            return;
        }

        // Effectively final copies so the lambda can capture them.
        final Stop locStart2 = locStart, locEnd2 = locEnd;
        Thread searchThread = new Thread(() -> fetchRoute(locStart2, locEnd2));

        // During the search the cancel button interrupts the thread instead of clearing the sheet.
        CommonButtonLightAccent cancelBtn = navContainer.findViewById(R.id.f_maps_navigation_btn_cancel);
        cancelBtn.setText(getString(R.string.btn_cancel));
        cancelBtn.setOnClickListener(v2 -> resetNavigationButton(startBtn, searchThread, v2));

        startBtn.showLoading();
        searchThread.start();
    }

    /**
     * Runs on the background thread; results are posted to the UI thread only if no interrupt
     * arrived, and an interrupt during the search ends the thread with no result.
     */
    private void fetchRoute(Stop a, Stop b) {
        try {
            List<MapPathItem> compositeItems = new RouteFinder(RouteMode.TIME, routeManager).findRoute(a, b);
            // Thread.interrupted also clears the flag; a cancel that arrives after this check
            // still lets results be shown.
            if(!Thread.interrupted()) {
                AppUtils.runOnUi(() -> showNavigationResults(compositeItems));
            }
        } catch (InterruptedException e) {
        }
    }

    private void showNavigationResults(List<MapPathItem> compositeItems) {
        showSearchResults(compositeItems);
    }

    /**
     * Puts the cancel button back to clearing, re-enables start, then shows an error for an empty
     * result or fills the sheet and map with the path.
     */
    private void showSearchResults(List<MapPathItem> compositeItems) {
        if(getContext() == null) return;

        CommonButtonLightAccent cancelBtn = navContainer.findViewById(R.id.f_maps_navigation_btn_cancel);
        cancelBtn.setOnClickListener(v -> cancelRouteSearch(v));
        cancelBtn.setText(getString(R.string.f_maps_navigation_btn_clear));

        CommonButtonLight startBtn = navContainer.findViewById(R.id.f_maps_navigation_btn_start);
        startBtn.setEnabled(true);
        if(compositeItems == null || compositeItems.size() == 0) {
            host.showPage(R.string.f_maps_err_no_route);
            return;
        }

        // The path adapter reports row selection back through onSelectionChanged.
        TransitPathAdapter transitAdapter = new TransitPathAdapter(getContext(), compositeItems, this, appLang);

        bottomListView.setAdapter(transitAdapter);
        bottomTitle.setText(R.string.f_maps_nav_search_results);
        // routeItems must be set before fitRouteOnMap, which iterates it, and before the panel
        // toggle, which half-expands the sheet only when results exist.
        setRouteItems(compositeItems);
        fitRouteOnMap();
        AppUtils.changeVisibility(clearButton, View.VISIBLE);
        // The panel is open at this point, so this call closes it.
        toggleNavigationPanel(navigationButton);
        autoFit = true;
        suppressCameraMove = false;
    }

    /**
     * Clearing results goes through the clear button so closeBottomSheet and resetBottomSheet run
     * as usual.
     */
    private void cancelRouteSearch(View v) {
        clearButton.callOnClick();
    }

    /*
        Переинициализация элементов bottom sheet после закрытия сеанса навигации.
     */
    private void resetBottomSheet() {
        // Along with the route list and default title, this removes the path polylines, empties
        // both panel fields, closes an open panel and sets the selected stop back to normal.
        bottomListView.setAdapter(mapListAdapter);
        bottomTitle.setText(allRoutesName);
        AppUtils.changeVisibility(bottomListView, View.VISIBLE);
        setRouteItems(null);
        if(startEdit != null) {
            startEdit.setStop(null);
        }
        if(endEdit != null) {
            endEdit.setStop(null);
        }

        if(navigationButton.getTag() != null && (boolean)navigationButton.getTag() ) {
            toggleNavigationPanel(navigationButton);
        }
        if(selectedStop != null) {
            selectedStop.setState(Stop.StopState.NORMAL);
        }
    }

    /* Dispose all required objects while exiting from navigation mode */
    private void cancelNavigation(View cancelBtn) {
        // Goes through the clear button's handler like a results clear.
        clearButton.callOnClick();
    }

    /**
     * Restores the buttons and interrupts the search so fetchRoute drops its results.
     */
    private void resetNavigationButton(CommonButtonLight startBtn, Thread searchThread, View v) {
        startBtn.setEnabled(true);
        ((CommonButtonLightAccent) v).setText(getString(R.string.f_maps_navigation_btn_clear));
        // The interrupt is only seen by the Thread.interrupted check in fetchRoute or by an
        // InterruptedException from the search.
        searchThread.interrupt();
    }

    // endregion

    // region Google maps initialization
    private final OnMapReadyCallback mapReadyCallback = this::onMapReady;

    /**
     * Camera idle, not camera move, so markers are recomputed once per gesture.
     */
    private final GoogleMap.OnCameraIdleListener cameraMoveListener = this::onCameraMoved;

    private final GoogleMap.OnMarkerClickListener markerClickListener = this::onMarkerSelected;

    /**
     * Removes the polyline of each old item, empties the old list, then stores the new list, which
     * may be null.
     */
    private void setRouteItems(List<MapPathItem> t) {
        if(routeItems != null) {
            for(MapPathItem item : routeItems) {
                item.marker.remove();
            }
            routeItems.clear();
            routeItems = null;
        }
        routeItems = t;
    }

    /**
     * Orders bus-to-stop pairs by ascending span time, soonest first.
     */
    private static int compareByTime(Pair<Bus, RouteDto.Span> a, Pair<Bus, RouteDto.Span> b) {
        return Float.compare(a.second.getTime(), b.second.getTime());
    }

    // endregion


    // region Routes processing

    @Override
    public void onRouteOpened(RouteDto route) {
        // Lists the route's buses with their offsets in a dispatch list; the marker updates then
        // show only the dispatch stops and buses.
        List<Pair<Bus, RouteDto.Span>> dispatchList = route.computeBusOffsets();
        BusDispatchAdapter busDispatchAdapter = new BusDispatchAdapter(bottomListView, this, dispatchList, googleMap);
        bottomListView.setAdapter(busDispatchAdapter);

        String gg = getString(R.string.route_name_template, route.name)
                + "\n"
                + getString(R.string.bus_disp_title);
        bottomTitle.setText(gg);

        AppUtils.changeVisibility(clearButton, View.VISIBLE);

        AppUtils.runOnUi(() -> updateStopMarkers());
        AppUtils.runOnUi(() -> updateBusVisibility());

    }

    /**
     * Shows the route's points in a point list; with that adapter updateStopMarkers draws no stops
     * and buses follow the route list filter.
     */
    @Override
    public void onRouteRemoved(RouteDto route) {
        RoutePointAdapter routePointAdapter = new RoutePointAdapter(getContext(), this, route.points, googleMap);
        bottomListView.setAdapter(routePointAdapter);

        String gg = getString(R.string.route_name_template, route.name)
                + "\n"
                + getString(R.string.bus_disp_title);

        bottomTitle.setText(gg);
        AppUtils.changeVisibility(clearButton, View.VISIBLE);
        AppUtils.runOnUi(() -> updateStopMarkers());
        AppUtils.runOnUi(() -> updateBusVisibility());
    }

    /**
     * Fits the camera to the bounds given by the dispatch list with 29 dp padding over 500 ms.
     */
    @Override
    public void focusBus(Bus bus, LatLngBounds bounds) {
        CameraUpdate movement = CameraUpdateFactory.newLatLngBounds(bounds, AppUtils.dpToPx(App.getContext(), 29));
        googleMap.animateCamera(movement, 500, null);
    }

    /**
     * Handles a route list change: fits the camera to the selected routes and refreshes markers,
     * only while the route list is the shown adapter.
     */
    @Override
    public void onRoutesChanged() {
        if(bottomListView.getAdapter() instanceof RouteAdapter) {
            // The adapter is told whether the sheet is half-expanded when it computes the bounds.
            boolean expanded = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED;
            LatLngBounds bounds = mapListAdapter.getBounds(expanded);
            if (bounds != null) {
                CameraUpdate movement = CameraUpdateFactory.newLatLngBounds(bounds, AppUtils.dpToPx(App.getContext(), 29));
                googleMap.animateCamera(movement, 500, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Set only after a finished animation, so the next idle event keeps
                        // autoFit false; a later collapse of the sheet then re-fits these routes.
                        suppressCameraMove = true;
                        autoFit = false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            AppUtils.runOnUi(() -> updateStopMarkers());
            AppUtils.runOnUi(() -> updateBusVisibility());
        }
    }

    @Override
    public void onStopFilterChanged(int mask, int pattern) {
        // The filter is static, so it applies to every Stop; markers are recomputed right away.
        Stop.setFilterMask(mask);
        Stop.setFilterPattern(pattern);
        updateStopMarkers();
    }

    /*  Callback for a click on a bus item */
    @Override
    public void onBusClick(Bus bus) {
        // Zoom 12 is above the bus threshold of 10 but below the stop threshold of 12.7, so stop
        // markers disappear after this move.
        CameraUpdate movement = CameraUpdateFactory.newLatLngZoom(bus.posCurrent, 12f);
        googleMap.animateCamera(movement, 500, null);
    }

    /**
     * A second selection of the selected stop deselects it; otherwise the camera zooms to 14.7 and
     * a normal stop replaces the previous selection.
     */
    @Override
    public void onStopSelected(Stop s) {
        if (s.equals(selectedStop) && selectedStop.getState() == Stop.StopState.SELECTED){
            s.setState(Stop.StopState.NORMAL);
            selectedStop= null;
            return;
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(s.getLatLng(), 14.7f), 500, null);

        // Stops in any state other than normal are zoomed to but not selected.
        if(s.getState() == Stop.StopState.NORMAL) {
            if(selectedStop != null && selectedStop.getState() == Stop.StopState.SELECTED) {
                selectedStop.setState(Stop.StopState.NORMAL);
            }
            s.setState(Stop.StopState.SELECTED);
            selectedStop = s;
        }
    }

    //Returns true if the bottom sheet or the navigation panel was closed, or the sheet is moving
    @Override
    public boolean isReady() {
        // Nothing can be closed before refreshMapContent built the sheet.
        if(bottomSheetBehavior == null || navigationButton == null) {
            return false;
        }

        // Closes one thing per call, the open sheet before the open panel; otherwise reports true
        // only while the sheet is dragging or settling.
        int state = bottomSheetBehavior.getState();
        if(state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else if(navigationButton.getTag() != null && (boolean)navigationButton.getTag()) {
            toggleNavigationPanel(navigationButton);
            return true;
        } else {
            return state == BottomSheetBehavior.STATE_DRAGGING || state == BottomSheetBehavior.STATE_SETTLING;
        }
    }
    // endregion

    @Override
    public void showError(int msg) {
        // Shows the error only while the fragment has a context.
        if (getContext() != null) {
            host.showPage(msg);
        }
    }

    /**
     * Draws one polyline per path item, stores each item's bounds and polyline, and animates the
     * camera over 1000 ms to the combined bounds after expandBounds.
     */
    private void fitRouteOnMap() {
        if(getContext() == null) {
            return;
        }

        if(routeOverlay != null) {
            routeOverlay.remove();
            routeOverlay = null;
        }

        // Clears the route list selection so only the path is drawn.
        mapListAdapter.clearSelection();

        // 8 dp, used here as the polyline width.
        int defPadding = AppUtils.dpToPx(getContext(), 8);
        LatLngBounds.Builder total = new LatLngBounds.Builder();

        for(MapPathItem pathItem : routeItems) {
            PolylineOptions options = new PolylineOptions();
            options.clickable(false);
            options.color(pathItem.normalSize);
            options.jointType(2);
            options.width(defPadding);
            options.zIndex(1.1f);
            options.visible(true);
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            // Trips follow the route's points between their stops; transfers are dotted straight
            // lines. Both branches include at least the two end stops, so the builder has points
            // to build from.
            if(pathItem instanceof TripPathItem) {
                addRouteStops(options, ((TripPathItem) pathItem), b);
            }
            else if(pathItem instanceof RoutePathItem)  {
                options.pattern(Arrays.asList(
                        new Dot(),
                        new Gap(lineWidth / 3)));
                addRouteEndpoints(options, ((RoutePathItem) pathItem), b);
            }
            // The per-item bounds are reused by onSelectionChanged to zoom to one item.
            pathItem.bounds = b.build();
            pathItem.marker = googleMap.addPolyline(options);
            // Two opposite corners are enough to grow the total to cover the item.
            total.include(pathItem.bounds.northeast);
            total.include(pathItem.bounds.southwest);
        }
        CameraUpdate movement = CameraUpdateFactory.newLatLngBounds(expandBounds(total.build()), AppUtils.dpToPx(App.getContext(), 29));
        googleMap.animateCamera(movement, 1000, null);
    }

    /**
     * Adds the from stop, the route points between the two stops and the to stop, in travel order;
     * a null builder skips the bounds.
     */
    private void addRouteStops(PolylineOptions options, TripPathItem item, LatLngBounds.Builder b) {
        RouteDto r = routeManager.getRoute(item.fromStop.routeId);
        List<RoutePoint> points = r.pointsBetweenStops(item.fromStop, item.toStop);
        options.add(item.fromStop.getLatLng());
        for(RoutePoint point : points) {
            options.add(point.getLatLng());
            if(b != null) {
                b.include(point.getLatLng());
            }
        }
        options.add(item.toStop.getLatLng());
        if(b != null) {
            b.include(item.fromStop.getLatLng());
            b.include(item.toStop.getLatLng());
        }
    }

    /**
     * A straight segment between two stops; a null builder skips the bounds.
     */
    private void addRouteEndpoints(PolylineOptions options, RoutePathItem item, LatLngBounds.Builder b) {
        options.add(item.fromStop.getLatLng());
        options.add(item.toStop.getLatLng());
        if(b != null) {
            b.include(item.fromStop.getLatLng());
            b.include(item.toStop.getLatLng());
        }
    }

    /**
     * Stretches the bounds so the path fits above the bottom sheet and is never too narrow.
     * Example: latitudes 50.00 to 50.02 add a point at 49.98, leaving the path in the upper half.
     */
    private LatLngBounds expandBounds(LatLngBounds ll) {
        LatLngBounds expanded = null;

        // extend the bounds south by their own latitude range
        double latRange = ll.northeast.latitude - ll.southwest.latitude; // lat coord diff of opposite corners
        LatLng fakeSw = new LatLng(ll.southwest.latitude - latRange, ll.southwest.longitude);
        expanded = ll.including(fakeSw);

        // minimum longitude span
        final double minDelta = 0.0036;
        // Example: a longitude span of 0.001 is below 0.0036, so corr is 0.0013 and each side
        // moves out by it, giving a span of 0.0036.
        double absDelta = Math.abs(expanded.northeast.longitude - expanded.southwest.longitude);
        if(absDelta < minDelta) {
            double corr = minDelta - absDelta;
            corr /= 2;

            // shift NE and SW coords outwards by corr

            LatLng fakeSw2 = new LatLng(expanded.southwest.latitude, expanded.southwest.longitude - corr);
            expanded = expanded.including(fakeSw2);
            LatLng fakeNe2 = new LatLng(expanded.northeast.latitude, expanded.northeast.longitude + corr);
            expanded = expanded.including(fakeNe2);
        }


        return expanded;
    }

    //Handles a click on a stop marker
    private void onStopMarkerClicked(Stop s) {
        // A stop click counts as a user action, so collapsing the sheet will not re-fit routes.
        autoFit = true;
        suppressCameraMove = false;

        // Stops whose route is unknown are ignored.
        RouteDto route = routeManager.getRoute(s.routeId);
        if (route == null) return;

        // Buses under 60 are collected, sorted and cut to three. Example: times 5, 40, 12, 70, 30
        // keep 5, 12 and 30.
        List<Pair<Bus, RouteDto.Span>> stopBuses = new LinkedList<>();
        for (Bus bus : route.buses) {
            RouteDto.Span time = bus.getTimeToStop(s);
            // Every bus under 60 is taken, then sorted by time; the list keeps the three soonest.
            if(time.getTime() < 60f) stopBuses.add(Pair.create(bus, time));
        }

        stopBuses.sort((a1, a2) -> compareByTime(a1, a2));
        while (stopBuses.size() > 3) stopBuses.remove(3);

        // A second click on the selected stop closes its window; when the sheet shows that stop's
        // bus list the whole sheet is cleared instead.
        if (s.equals(selectedStop)) {
            s.removeInfoWindowMarker();
            if (s.getState() == Stop.StopState.SELECTED)
                s.setState(Stop.StopState.NORMAL);
            selectedStop = null;

            if ((bottomListView != null) && (bottomListView.getAdapter() instanceof BusAdapter)) {
                clearButton.callOnClick();
                return;
            }
        } else {  // first click on stop
            // A new selection sets the previous stop back to normal and closes its window before
            // the new one's opens.
            if (selectedStop == null) {
                selectedStop = s;
                if (selectedStop.getState()  == Stop.StopState.NORMAL)
                    selectedStop.setState(Stop.StopState.SELECTED);
            } else {
                selectedStop.removeInfoWindowMarker();
                if (selectedStop.getState()  == Stop.StopState.SELECTED)
                    selectedStop.setState(Stop.StopState.NORMAL);
                selectedStop = s;
                if (selectedStop.getState() == Stop.StopState.NORMAL)
                    selectedStop.setState(Stop.StopState.SELECTED);
            }
            s.showInfoWindow(googleMap, requireContext(), routeManager, stopBuses);
        }
        // Search results, dispatch and route point lists stay in place; only the route list is
        // replaced by the stop's bus list.
        if(routeItems != null) {
            return;
        }

        if (bottomListView == null) return;
        if (bottomListView.getAdapter() instanceof RoutePointAdapter) {
            return;
        }
        if (bottomListView.getAdapter() instanceof BusDispatchAdapter) {
            return;
        }
        // The empty text is set before the adapter so a stop with no buses shows the no-data
        // message.
        emptyView.setText(R.string.f_maps_no_buses_data);
        BusAdapter adapter = new BusAdapter(getContext(), this, stopBuses);
        bottomListView.setAdapter(adapter);

        String res = getString(R.string.route_name_template, route.name)
                + "\n"
                + getString(R.string.stop_name_template, s.description);
        bottomTitle.setText(res);

        // Half-expands the sheet only while a stop is selected.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED && selectedStop != null)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        AppUtils.changeVisibility(clearButton, View.VISIBLE);
    }

    //Handles a click on a bus marker
    private void onBusSelected(Bus bus) {
        // Handles a bus marker click: selects or deselects the bus, then shows its next stops
        // unless another list mode is active.
        if(getContext() == null) return;

        //log
        AppUtils.log("\n" +
                "----- CURRENT SEQNO: " + bus.pointQueue.first().seqno + "\n" +
                "----- LAST SEQNO: " + bus.pointQueue.last().seqno + "\n" +
                "----- QUEUE SIZE: " + bus.pointQueue.size() + "\n" +
                "----- POS: " + bus.posCurrent.latitude + ", " + bus.posCurrent.longitude + "\n");

        autoFit = true;
        suppressCameraMove = false;

        //Second click on the selected bus closes its stop list
        if(bus.equals(selectedBus) && bottomListView.getAdapter() instanceof StopAdapter) {
            clearButton.callOnClick();
            return;
        }

        // Closes the all-bus tips mode so only this bus's window stays open.
        if(tipsButton != null && tipsButton.getTag() != null && (boolean) tipsButton.getTag()) {
            tipsButton.callOnClick();
        }

        if(selectedBus != null) selectedBus.showInfoWindow(null, null, false);

        // Clicking the selected bus again deselects it, leaving all windows closed.
        if(!bus.equals(selectedBus)) {
            bus.showInfoWindow(getContext(), googleMap, true);
            selectedBus = bus;
        } else {
            selectedBus = null;
        }

        if(routeItems != null) {
            return;
        }

        if(bottomListView.getAdapter() instanceof BusDispatchAdapter) {
            return;
        }

        if(bottomListView.getAdapter() instanceof RoutePointAdapter) {
            return;
        }

        // The ten stops ahead of the bus's current route point, each with its time span.
        List<Pair<Stop, RouteDto.Span>> stopTimes = bus.route.stopsAhead(bus.getCurrentRoutePoint(), 10);

        StopAdapter adapter = new StopAdapter(getContext(), this, stopTimes, appLang);
        emptyView.setText(R.string.f_maps_no_stops_data);
        bottomListView.setAdapter(adapter);

        RouteDto route = routeManager.getRoute(bus.getRouteId());

        // A bus whose route is unknown gets a placeholder route name in the title.
        String res = route == null
                ? getString(R.string.route_name_not_set)
                : getString(R.string.route_name_template, route.name);

        // Second title line: transport type name and bus number.
        res += "\n" + getString(R.string.bus_name_template, getBusTypeName(getContext(), bus.getType()), bus.getNumber());
        bottomTitle.setText(res);

        //Half-expand the sheet while a bus is selected
        if(bottomSheetBehavior != null
                && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED
                && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED
                && selectedBus != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
        AppUtils.changeVisibility(clearButton, View.VISIBLE);
    }
    // endregion
    @Override
    public void onSelectionChanged(int width, int index) {
        // Only meaningful while search results are shown.
        if(routeItems == null) return;

        // Only rows on screen are refreshed, since their holders are reached through the list's
        // child views.
        for(int i = 0; i < bottomListView.getChildCount(); i++) {
            PathItemHolder holder = (PathItemHolder) bottomListView.getChildAt(i).getTag();
            if(holder.getItem().index == index) {
                holder.getItem().selected = false;
                holder.refresh();
            }
        }

        // -1 means no item to show; otherwise width is used as a position in routeItems and the
        // camera fits that item's bounds.
        if(width == -1) {
            return;
        }
        int defPadding = AppUtils.dpToPx(App.getContext(), 29);
        CameraUpdate movement = CameraUpdateFactory.newLatLngBounds(expandBounds(routeItems.get(width).bounds), defPadding);
        googleMap.animateCamera(movement, 1000, null);
    }

    /**
     * Pans to the clicked point over 500 ms, keeping the zoom.
     */
    @Override
    public void onPointClicked(RoutePoint point) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(point.lat, point.lng)), 500, null);
    }

    /**
     * Queues a one-time hint for the current list type; the preference key both marks the hint as
     * seen and is passed to the tooltip as its text.
     */
    private void showHints() {
        if(getContext() == null) {
            return;
        }

        String hintStr;
        if(bottomListView.getAdapter() instanceof RouteAdapter) {
            hintStr = "hsMapBottomRouteList";
            if(!SecurePrefs.getBooleanPref(hintStr)) {
                host.getTipQueue().enqueue(TooltipConfig.builder()
                        .setAnchor(bottomListView)
                        .setOutsideTouchable(false)
                        .setHideMode(0)
                        .setGravity(R.string.f_maps_hint_bottom_route_list)
                        .setCancelable(true)
                        .setText(hintStr)
                        .build()
                ).poll();
            }
        }
        else if(bottomListView.getAdapter() instanceof StopAdapter) {
            hintStr = "hsMapBottomStopList";
            if(!SecurePrefs.getBooleanPref(hintStr)) {
                host.getTipQueue().enqueue(TooltipConfig.builder()
                        .setAnchor(bottomListView)
                        .setOutsideTouchable(false)
                        .setHideMode(0)
                        .setGravity(R.string.f_maps_hint_bottom_stop_list)
                        .setCancelable(true)
                        .setText(hintStr)
                        .build()
                ).poll();
            }
        }
        else if(bottomListView.getAdapter() instanceof BusAdapter) {
            hintStr = "hsMapBottomBusList";
            if(!SecurePrefs.getBooleanPref(hintStr)) {
                host.getTipQueue().enqueue(TooltipConfig.builder()
                        .setAnchor(bottomListView)
                        .setOutsideTouchable(false)
                        .setHideMode(0)
                        .setGravity(R.string.f_maps_hint_bottom_bus_list)
                        .setCancelable(true)
                        .setText(hintStr)
                        .build()
                ).poll();
            }
        }
    }

    /**
     * Makes the sheet visible, then queues the title hint followed by the zoom icon hint.
     */
    private void showTitleHints() {
        if(getContext() == null) {
            return;
        }

        if(!SecurePrefs.getBooleanPref("hsMapBottomTitle")) {
            bottomSheet.setVisibility(View.VISIBLE);
        }
        host.getTipQueue().enqueue(TooltipConfig.builder()
                .setAnchor(bottomTitle)
                .setOutsideTouchable(false)
                .setHideMode(0)
                .setGravity(R.string.f_maps_hint_bottom_title)
                .setCancelable(true)
                .setText("hsMapBottomTitle")
                .build()
        ).enqueue(TooltipConfig.builder()
                .setAnchor(bottomSheet.findViewById(R.id.f_maps_bottom_sheet_zoom_icons))
                .setHideMode(12)
                .setGravity(R.string.f_maps_hint_zoom_icons)
                .setCancelable(true)
                .setText("hsMapZoomIcons")
                .build()
        ).poll();
    }

    /**
     * Keeps the list height in step with the sheet and handles the collapse re-fit.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View sheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View sheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED: case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                    int titleHeight = bottomTitleContainer.getHeight();
                    ViewGroup.LayoutParams lp = bottomListView.getLayoutParams();
                    // The list fills the space between the title and the map's bottom edge.
                    // Example: map height 1600, sheet top 800, title 120 gives a list of 680 px.
                    lp.height = mapView.getHeight() - bottomSheet.getTop() - titleHeight;
                    bottomListView.requestLayout();
                    AppUtils.runOnUi(MapFragment.this::showHints);

                    // Opening the sheet closes the navigation panel if it is open.
                    if(navigationButton.getTag() != null && (boolean)navigationButton.getTag() ) {
                        toggleNavigationPanel(navigationButton);
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_COLLAPSED: {
                    if(bottomListView.getAdapter() instanceof RouteAdapter) {
                        LatLngBounds b = mapListAdapter.getBounds(false);
                        // After collapse, the camera re-fits the selected routes only while
                        // autoFit is false, that is, when it was last placed by onRoutesChanged.
                        if(b != null && !autoFit) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b, AppUtils.dpToPx(App.getContext(), 29)), 250, null);
                        }
                    }
                    break;
                }
            }
        }
    };
    // endregion

    @Override
    public String toString() {
        // Returns the bare class name.
        return this.getClass().getSimpleName();
    }
}
