/*
 * Runs the trip planning screen. It first loads the current city's stop network into the shared
 * MapOverlays; only its success callback enables the inputs and fills the saved-places list. A
 * search turns free map locations (id -1) into up to five nearby stops each, then finds routes for
 * every start and end pair on a worker thread. The result is posted back to the main thread, where
 * walking transfers are added, long paths dropped and the best path shown as a compact view.
 * Tapping that view opens a map dialog, which reads routePlan, routes and stopLoader back through
 * the host getters.
 */
package com.garratro.billet.clientv2.maps;

import app.ui.binding.TripPlanFragmentBinding;
import app.util.AppUtils;
import app.core.SecurePrefs;
import app.transit.ui.MainView;
import app.route.PathCollection;
import app.route2.MapOverlays;
import app.route2.RouteGraph;
import app.route2.RouteSegment;
import app.route2.TransportStop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.dto.RecentPlace;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripPlanFragment extends Fragment
        implements
        LocationPickerDialog.LocationPickerHost,
        TripMapDialog.TripMapHost,
        RecentPlaceAdapter.RecentPlaceListener
{
    /**
     * Stays null until the first search result has been applied.
     */
    @Override
    public PathCollection getStopMarkerView() {
        return routePlan;
    }

    /**
     * Set in onCreate from a string resource and used whenever a stop name is read or saved.
     */
    private String language;
    private MainView host;
    private TripPlanFragmentBinding binding;
    private View contentView;
    private PathStopEditEx startEdit, endEdit;
    private CommonButtonRightIcon pickPointButton, currentLocationButton, searchButton;
    /**
     * Set to the MapOverlays singleton in loadCityStops. Stop lookups, nearest-stop searches and
     * route graphs all read from it.
     */
    private MapOverlays stopLoader;
    private PathCollection routePlan;
    private List<RouteSegment> routes;
    /**
     * The free locations chosen as endpoints, kept so applyRoutePlan can add walking transfers
     * from and to them. Each is null when its endpoint is a real stop.
     */
    private TransportStop startTempStop, endTempStop;
    /**
     * Time in ms of the last accepted tap that opened the map dialog; showMapPicker uses it to
     * ignore repeat taps.
     */
    private long lastClickTime = 0;

    public TripPlanFragment() {
    }

    private void addRecentPlace(TransportStop stop) {
        // Only free locations (id -1) are saved as recent places, and only when their name is not
        // the generic selected-location label. They are stored with stop id 0.
        if (stop.getId() == -1 && !getString(R.string.txt_selected_location).equals(stop.getName(language))) {
            RecentPlace.addRecent(
                    stop.getName(language),
                    stop.getLatLng(),
                    0);
        }
    }

    /**
     * Uses the last known GPS fix. It falls back to the location in AppSettings when there is no
     * context, no permission, no location service or no fix yet.
     */
    private LatLng getCurrentLocation() {
        if (getContext() != null
                && hasLocationPermission()) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null)
                    return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return AppSettings.getInstance().getLocation();
    }

    private boolean hasLocationPermission() {
        // Checked against the application context, so it still works while the fragment is
        // detached.
        return ContextCompat.checkSelfPermission(
                App.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tapping a suggestion field toggles its dropdown; other view types are ignored.
     */
    private final View.OnClickListener dropDownClickListener = v -> {
        if(!(v instanceof AutoCompleteTextView))
            return;
        AutoCompleteTextView edit = (AutoCompleteTextView)v;
        if (!edit.isPopupShowing())
            edit.showDropDown();
        else
            edit.dismissDropDown();
    };

    /**
     * Opens the dropdown when a field gains focus and closes it when focus leaves.
     */
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        if(!(v instanceof AutoCompleteTextView))
            return;
        AutoCompleteTextView edit = (AutoCompleteTextView)v;
        if (hasFocus && !edit.isPopupShowing())
            edit.showDropDown();
        else if (!hasFocus && edit.isPopupShowing())
            edit.dismissDropDown();
    };

    private final PathStopEditEx.OnEditListener stopEditListener = new PathStopEditEx.OnEditListener() {
        @Override
        public void onStopSelected(TransportStop stop) {
            // Search is enabled only while both fields hold a stop, and clearing either field
            // disables it again.
            TripPlanFragment.this.searchButton.setEnabled(startEdit.getStop() != null && endEdit.getStop() != null);
        }

        @Override
        public void onCleared() {
            TripPlanFragment.this.searchButton.setEnabled(false);
        }
    };

    private void applyRoutePlan(PathCollection data) {
        // Results that arrive after the fragment has lost its view are dropped.
        if (getContext() == null || getView() == null)
            return;
        LinearLayout resultHolder = getView().findViewById(R.id.f_trip_plan_search_result_container);
        resultHolder.removeAllViews();
        // A null result becomes an empty collection, so it reaches the no-route branch below.
        if (data == null)
            data = new PathCollection();
        routePlan = data;

        // Walking legs from the free start location and to the free end location are added before
        // pruning, so their length counts.
        if (startTempStop != null)
            routePlan.addLeadingTransfers(startTempStop);
        if (endTempStop != null)
            routePlan.addTrailingTransfers(endTempStop);

        // Pruning runs before the emptiness check, so a search whose every path was removed as too
        // long also reports that no route was found.
        routePlan.removeLongPaths();

        if (routePlan.pathGroups.size() == 0) {
            // The search button was left in its loading state when the search started, so it is
            // re-enabled here before returning.
            host.openScreen(getString(R.string.f_maps_err_no_route));
            searchButton.setEnabled(true);
            return;
        }
        List<List<RouteSegment>> results = routePlan.getBestPaths();

        boolean allowWalkDirections = AppSettings.getInstance().isWalkDirectionsAllowed();

        // When walk directions are on, rendering waits for fetchWalkLegs to finish. Its callback
        // goes through postShowRoutes, which moves back to the main thread before touching views.
        if (allowWalkDirections) {
            Runnable r = () -> postShowRoutes(results, resultHolder);
            routePlan.fetchWalkLegs(results, r);
        } else {
            renderRoutes(results, resultHolder);
        }

    }

    private void postShowRoutes(List data, LinearLayout target) {
        // Skipped if the fragment was detached while walking legs were fetched.
        if (getContext() == null)
            return;
        AppUtils.runOnMainThread(() -> showRoutesOnUi(data, target));
    }

    private void showRoutesOnUi(List data, LinearLayout target) {
        renderRoutes(data, target);
    }

    /**
     * Runs on the worker thread started by searchRoutes and tries every start and end pair. For
     * example, a free start location with five nearby stops and a real end stop gives five
     * findRoute calls. Pairs whose two stops are equal are skipped, and empty results are left
     * out. Interruption checks between pairs and before posting, plus the catch, let the thread
     * end quietly without delivering anything.
     */
    private void computeRoutes(List<TransportStop> startPoints, List<TransportStop> endPoints)
    {
        try {
            RouteGraph graph = new RouteGraph(stopLoader);
            PathCollection allPaths = new PathCollection();
            for (TransportStop start : startPoints) {
                for (TransportStop end : endPoints) {
                    if(Thread.interrupted())
                        return;
                    if (start.equals(end))
                        continue;
                    List<RouteSegment> result = graph.findRoute(start, end);
                    if (result.size() > 0)
                        allPaths.addPath(result);
                }
            }
            if(!Thread.interrupted())
                AppUtils.runOnMainThread(() -> onRoutePlanComputed(allPaths));
        }
        catch (InterruptedException ignored) {
        }
    }

    private void onRoutePlanComputed(PathCollection results) {
        applyRoutePlan(results);
    }

    /**
     * Both ends must be set. They are saved as recent places before the search starts.
     */
    private void searchRoutes(View v) {
        TransportStop start = startEdit.getStop();
        TransportStop end = endEdit.getStop();
        if (start == null || end == null)
            return;
        addRecentPlace(start);
        addRecentPlace(end);
        // A picked location (id -1) is not a stop: route from up to five nearby stops instead.
        final List<TransportStop> startPoints = new ArrayList<>();
        if (start.getId() == -1) {
            startTempStop = start;
            // Up to five attempts; each passes the stops gathered so far. A null result adds
            // nothing, so fewer than five start points are possible.
            for (int i = 0; i < 5; i++) {
                TransportStop nearest = stopLoader.findNearestStop(startTempStop.getLatLng(), startPoints);
                if (nearest != null)
                    startPoints.add(nearest);
            }
        } else {
            // A real stop is routed from directly, and the stale free location from an earlier
            // search is cleared.
            startTempStop = null;
            startPoints.add(start);
        }
        final List<TransportStop> endPoints = new ArrayList<>();
        if (end.getId() == -1) {
            endTempStop = end;
            for (int i = 0; i < 5; i++) {
                TransportStop nearest = stopLoader.findNearestStop(endTempStop.getLatLng(), endPoints);
                if (nearest != null)
                    endPoints.add(nearest);
            }
        } else {
            endTempStop = null;
            endPoints.add(end);
        }
        // If no stop was found near a free location, the search ends without a result or a
        // message.
        if (startPoints.size() == 0 || endPoints.size() == 0)
            return;

        Thread t = new Thread(() -> {
            computeRoutes(startPoints, endPoints);
        });
        // The loading state is shown before the thread starts. applyRoutePlan or renderRoutes
        // later re-enables the button.
        searchButton.showLoading();
        t.start();
    }

    private void showMapPicker(View v) {
        // Ignores taps within 2000 ms of the last accepted one. For example, a tap at 10000 is
        // accepted, one at 11500 is dropped, and one at 12001 is accepted.
        long newLCT = new Date().getTime();
        if (lastClickTime + 2000 > newLCT)
            return;
        lastClickTime = newLCT;
        // The dialog is centred on the location stored in AppSettings, not on the found route.
        DialogFragment dialog = TripMapDialog.newInstance(AppSettings.getInstance().getLocation());
        dialog.show(getChildFragmentManager(), TripMapDialog.class.getCanonicalName());
    }

    private void showPlacePicker(View v, int modeId, String hint, LatLng current, long stopId) {
        // The time of the last accepted tap is kept in each view's own tag, so the home and work
        // buttons are debounced separately. An untagged view counts as never tapped.
        long localLastClickTime = (v.getTag() == null) ? 0 : ((long) v.getTag());
        long newLCT = new Date().getTime();
        if (localLastClickTime + 2000 > newLCT)
            return;
        v.setTag(newLCT);
        DialogFragment dialog = LocationPickerDialog.newInstance(modeId, hint, current, stopId);
        dialog.show(getChildFragmentManager(), LocationPickerDialog.class.getCanonicalName());
    }

    /**
     * Only the first best path is shown and kept in routes. Setting routes is what makes
     * isMapReady true once a plan exists.
     */
    private void renderRoutes(List<List<RouteSegment>> data, LinearLayout target) {
        if (getContext() == null)
            return;
        searchButton.setEnabled(true);
        // The saved-places list is hidden so the result can take its place.
        AppUtils.animateVisibility(binding.recentList, View.INVISIBLE);

        routes = data.get(0);
        View result = routePlan.inflateCompactView(getContext(), routes, target);
        // The click_target view inside the compact result opens the map dialog.
        View clickTarget = result.findViewById(R.id.click_target);
        clickTarget.setOnClickListener(v -> showMapPicker(v));
    }

    private void setPoint(LatLng latLng, Long stopId, String name) {
        TransportStop stop;
        // A positive stop id is looked up as a real stop; otherwise a free location is built from
        // the coordinates and name. A lookup that finds nothing leaves both fields unchanged.
        if(stopId!=null && stopId > 0)
            stop = stopLoader.getStop(stopId);
        else
            stop = TransportStop.fromLatLng(latLng, name);
        if (stop == null)
            return;
        // The start field fills first. After that the end field is replaced, unless the new point
        // has the same coordinates as the current end, in which case nothing changes.
        if (startEdit.getStop() == null)
            startEdit.setStop(stop);
        else if (endEdit.getStop() == null || !endEdit.getStop().getLatLng().equals(stop.getLatLng()))
            endEdit.setStop(stop);
        searchButton.setEnabled(startEdit.getStop() != null && endEdit.getStop() != null);
    }
    
    private final View.OnClickListener swapClickListener = v -> {
        // Both stops are read before the fields are cleared, because setStop(null) empties them.
        TransportStop start = startEdit.getStop();
        TransportStop end = endEdit.getStop();

        startEdit.setStop(null);
        endEdit.setStop(null);
        startEdit.setStop(end);
        endEdit.setStop(start);
        // Setting the end stop can leave its suggestion popup open, so it is closed here.
        endEdit.dismissSuggestions();
    };
    
    private final View.OnClickListener pickPointClickListener = v -> {
        // Taps within 1500 ms of the last one, whose time is kept as a Date in the view tag, are
        // ignored.
        if (v.getTag() instanceof Date && ((Date) v.getTag()).getTime() + 1500 > (new Date().getTime()))
            return;
        v.setTag(new Date());
        DialogFragment dialog;
        // Request id 1 returns through onLocationSelected to setPoint. The picker asks for the
        // start point first with no centre. It then asks for the end point, centred on the start.
        // When both are set, it edits the end point, centred on it and passing its id.
        if(startEdit.getStop() == null) {
            dialog = LocationPickerDialog.newInstance(1, getString(R.string.txt_start_point), null, 0);
        }
        else if(endEdit.getStop() == null)
            dialog = LocationPickerDialog.newInstance(1, getString(R.string.txt_end_point), startEdit.getStop().getLatLng(), 0);
        else {
            dialog = LocationPickerDialog.newInstance(1, getString(R.string.txt_end_point), endEdit.getStop().getLatLng(), endEdit.getStop().getId());
        }
        dialog.show(getChildFragmentManager(), LocationPickerDialog.class.getSimpleName());
    };
    
    private final View.OnClickListener currentLocationClickListener = v -> {
        // Without the permission it is requested with code 1. onRequestPermissionsResult then sets
        // the point, and getCurrentLocation checks the permission again, falling back to the saved
        // location if it was denied.
        if(hasLocationPermission()) {
            LatLng location = getCurrentLocation();
            setPoint(location, null, getString(R.string.btn_current_location));
        }
        else
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    };

    private final View.OnClickListener searchClickListener = v -> {
        searchRoutes(v);
    };

    /**
     * Picks the city id from AppSettings, falling back to the secure pref "s11", and records it
     * under "mapLastCityId". A null or non-numeric id is loaded as 0. The banner in contentView
     * stays visible until the load callback runs.
     */
    private void loadCityStops() {
        MapOverlays.RoutesCallback callback = new MapOverlays.RoutesCallback() {
            @Override
            public Context getContext() {
                return TripPlanFragment.this.getContext();
            }

            @Override
            public void onRoutesLoaded(MapOverlays data, String error) {
                // The callback's context is the fragment's, so a result that arrives after detach
                // is ignored.
                if (getContext() == null)
                    return;
                AppUtils.animateVisibility(contentView, View.INVISIBLE);
                // Only a successful load calls setupViews, so after an error the input buttons
                // stay disabled.
                if (error != null)
                    host.showError(error);
                else
                    setupViews();
            }
        };

        String cityId;
        if(TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()))
            cityId = SecurePrefs.getStringPref("s11");
        else
            cityId = AppSettings.getInstance().getCityServerId();

        SecurePrefs.putStringPref("mapLastCityId", cityId);
        if(cityId==null)
            cityId = "";
        Long id = null;
        try {
            id = Long.parseLong(cityId);
        }
        catch (Exception ignored){}
        AppUtils.animateVisibility(contentView, View.VISIBLE);
        stopLoader = MapOverlays.getInstance();
        stopLoader.loadRoutes(id==null ? 0 : id, callback);
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing is passed in.
     */
    public static TripPlanFragment newInstance() {
        TripPlanFragment fragment = new TripPlanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MapOverlays getTripData() {
        return stopLoader;
    }

    /**
     * True only after a search result has been shown and the stop data is loaded.
     */
    @Override
    public boolean isMapReady() {
        return routePlan != null
                && stopLoader != null
                && routes != null;
    }

    @Override
    public List<RouteSegment> getStops() {
        return routes;
    }

    @Override
    public void onPlaceSelected(String title, LatLng location, long stopId) {
        setPoint(location, stopId, title);
    }

    /**
     * Request id 1 sets a trip point, 2 sets home and 3 sets work, matching the ids used by the
     * pickers. For home and work, any non-null stop id is looked up, unlike the positive-id check
     * in setPoint. A lookup that returns null leaves the saved place unchanged.
     */
    @Override
    public void onLocationSelected(int requestId, LatLng location, String title, Long stopId) {
        if(requestId==1)
            setPoint(location, stopId, title);
        else if(requestId == 2 || requestId == 3) {
            TransportStop stop;
            if(stopId!=null)
                stop = stopLoader.getStop(stopId);
            else
                stop = TransportStop.fromLatLng(location, title);
            if (stop == null)
                return;
            if(requestId == 2)
                RecentPlace.createHome(stop.getName(language), stop.getLatLng(), (stopId!=null) ? stopId : 0);
            else
                RecentPlace.createWork(stop.getName(language), stop.getLatLng(), (stopId!=null) ? stopId : 0);
            // The list is rebuilt so the home or work row shows the new place.
            loadRecentPlaces();
        }
    }

    @Override
    public void onPlaceDeleted(long placeId) {
        // Ids of zero or below, such as the header rows and unsaved home or work slots, are
        // ignored.
        if(placeId<=0)
            return;
        // The entry is removed from storage at once, and the list reloads 200 ms later.
        App.getBoxStore().boxFor(RecentPlace.class).remove(placeId);
        AppUtils.postToMainDelayed(this::loadRecentPlaces, 200);
    }

    /**
     * Builds the list in the order the adapter expects: home at 0 and work at 1, either possibly
     * null, then saved places. A header row with stop id -10 at (0,0) is inserted once, before the
     * first favorite, and once before the first non-favorite. For example, [fav A, fav B, C]
     * becomes home, work, Favorite places, A, B, Recent places, C.
     */
    private void loadRecentPlaces() {
        if(getContext() == null)
            return;

        List<RecentPlace> allItems = new ArrayList<>();
        allItems.add(RecentPlace.getHome());
        allItems.add(RecentPlace.getWork());

        boolean favoriteHeaderAdded = false;
        boolean recentHeaderAdded = false;
        for(RecentPlace item : RecentPlace.listRecent(false)) {
            if(item.isFavorite && !favoriteHeaderAdded) {
                allItems.add(new RecentPlace(getString(R.string.txt_favorite_places), new LatLng(0,0), -10));
                favoriteHeaderAdded = true;
            }
            else if(!item.isFavorite && !recentHeaderAdded) {
                allItems.add(new RecentPlace(getString(R.string.txt_recent_places), new LatLng(0,0), -10));
                recentHeaderAdded = true;
            }
            allItems.add(item);
        }

        // A new adapter is created on every reload, replacing the old one.
        RecentPlaceAdapter adapter = new RecentPlaceAdapter(getContext(), this, allItems);
        binding.recentList.setAdapter(adapter);
    }

    /**
     * Opens the place picker with request id 2, starting from the current home location and stop
     * when one is saved.
     */
    @Override
    public void onHomeClick(View v) {
        RecentPlace place = RecentPlace.getHome();
        showPlacePicker(
                v,
                2,
                getString(R.string.btn_choose_home),
                (place==null) ? null : place.toLatLng(),
                (place==null) ? 0 : place.stopId);
    }

    /**
     * Same as onHomeClick, with request id 3 for the work place.
     */
    @Override
    public void onWorkClick(View v) {
        RecentPlace place = RecentPlace.getWork();
        showPlacePicker(
                v,
                3,
                getString(R.string.btn_choose_work),
                (place==null) ? null : place.toLatLng(),
                (place==null) ? 0 : place.stopId);
    }

    /**
     * Runs only after the stop network has loaded. The pick and location buttons are enabled, but
     * search stays off until both fields hold a stop. A threshold of 1 shows suggestions after one
     * typed character.
     */
    private void setupViews()
    {
        pickPointButton.setEnabled(true);
        currentLocationButton.setEnabled(true);
        searchButton.setEnabled(false);
        startEdit.setValues(stopLoader);
        startEdit.setOnEditListener(stopEditListener);
        startEdit.getTextView().setOnClickListener(dropDownClickListener);
        startEdit.getTextView().setOnFocusChangeListener(focusChangeListener);
        startEdit.setThreshold(1);

        endEdit.setValues(stopLoader);
        endEdit.setOnEditListener(stopEditListener);
        endEdit.getTextView().setOnClickListener(dropDownClickListener);
        endEdit.getTextView().setOnFocusChangeListener(focusChangeListener);
        endEdit.setThreshold(1);

        binding.recentList.setDivider(null);
        // The saved-places list is filled 200 ms later on the main thread.
        AppUtils.postToMainDelayed(this::loadRecentPlaces, 200);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object target = context;
        // The host is the activity if it implements MainView, otherwise the parent fragment; if
        // neither does, attaching fails with an exception.
        if(!(context instanceof MainView)) {
            if(getParentFragment() instanceof MainView)
                target = getParentFragment();
            else
                throw new RuntimeException(getClass().getSimpleName() +
                        " can be attached only to " +
                        MainView.class.getSimpleName() +
                        " implementation.");
        }
        host = (MainView) target;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queues one pop for each entry in the child back stack, clearing any child entries
        // restored with the fragment.
        int stackHeight = getChildFragmentManager().getBackStackEntryCount();
        for(int i=0; i<stackHeight; i++)
            getChildFragmentManager().popBackStack();

        language = getString(R.string.app_lang);
    }

    /**
     * All controls start disabled. loadCityStops is called last because it uses contentView, and
     * its callback, through setupViews, uses the buttons and fields assigned above.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TripPlanFragmentBinding.inflate(inflater);
        ViewGroup header = binding.getRoot().findViewById(R.id.header_inner);
        new NavigationHeader(header, getString(R.string.drawer_trip_plan), () -> host.onMenuClicked());
        contentView = binding.banner;

        TripPointDot startDot = binding.startDot;
        startDot.setLinePlace(TripPointDot.LinePlace.BOTTOM);
        startDot.setColor(AppSettings.getInstance().getAccentColor());
        startEdit = binding.startText;

        TripPointDot endDot = binding.endDot;
        endDot.setLinePlace(TripPointDot.LinePlace.TOP);
        endDot.setColor(AppSettings.getInstance().getAccentColor());
        endEdit = binding.endText;

        pickPointButton = binding.chooseButton;
        pickPointButton.setOnClickListener(pickPointClickListener);
        pickPointButton.setEnabled(false);

        currentLocationButton = binding.locationButton;
        currentLocationButton.setOnClickListener(currentLocationClickListener);
        currentLocationButton.setEnabled(false);

        searchButton = binding.searchButton;
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setEnabled(false);

        binding.swapButton.setOnClickListener(swapClickListener);

        loadCityStops();

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to its host after detach.
        host = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Accepts the result of the request made by the current-location button, which asks for
        // exactly one permission.
        if(requestCode == 1 && grantResults.length == 1) {
            LatLng location = getCurrentLocation();
            setPoint(location, null, getString(R.string.btn_current_location));
        }
    }
}
