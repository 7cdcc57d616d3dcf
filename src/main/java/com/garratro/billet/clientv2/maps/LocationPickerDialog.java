/*
 * Shows a map dialog where the user picks either a free point or a transit stop, then reports the
 * choice to the activity or parent fragment it is attached to. newInstance packs the request id,
 * button label, start position and stop id into arguments, and onCreate unpacks them. onCreateView
 * builds the buttons and label and starts the asynchronous map load; setupMap then places the
 * selection marker, draws the host's stops and routes, and registers the click listeners. Map taps
 * move the single selection marker and ask AddressResolver for an address, which arrives through
 * onResult; stop taps snap the marker onto the stop. Confirming dismisses and reports, onDismiss
 * hides the host's overlays again, and each lifecycle call is forwarded to the MapView.
 */
package com.garratro.billet.clientv2.maps;

import com.google.android.gms.maps.OnMapReadyCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.TransportStop;
import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class LocationPickerDialog extends DialogFragment implements AddressResolver.AddressCallback {

    // Input parameters
    private int           requestId;
    /**
     * Shown as the label of selectedLabel above the chosen location's text.
     */
    private String        buttonLabel;
    /**
     * May be null; resolveStartPosition then falls back to the location stored in AppSettings.
     */
    private LatLng        initialPosition;
    /**
     * Null when no stop was preselected, because onCreate turns any argument value below 1 into
     * null.
     */
    private Long          stopId;
    /**
     * Set in onAttach to the activity or parent fragment and cleared in onDetach.
     */
    private LocationPickerHost           host;

    private MapView             mapView;
    private GoogleMap                 googleMap;
    private LabeledTextView     selectedLabel;
    private AddressResolver     addressResolver;
    /**
     * The one marker that tracks the user's choice; its tag holds a TransportStop when a stop is
     * chosen and null for a free point, which is what the confirm listener branches on.
     */
    private Marker                 selectedMarker;
    /**
     * Read from R.string.app_lang in onCreateView; it picks the language of stop names and of
     * addresses from AddressResolver.
     */
    private String              langCode;
    /**
     * The stop whose info window is open, kept so a second tap on it can close it and a tap on
     * another stop can close the old window first.
     */
    private TransportStop       selectedStop;

    /**
     * The handlers are held as fields so setupMap can register them on the map once it is ready.
     */
    private final GoogleMap.OnMapClickListener mapClickListener = this::placeSelectedMarker;

    private final GoogleMap.OnMarkerClickListener markerClickListener = this::onStopMarkerClicked;

    private final OnMapReadyCallback mapReadyListener = this::setupMap;

    /**
     * The dialog is dismissed even when no marker exists, and in that case nothing is reported. A
     * TransportStop in selectedMarker.getTag() reports the stop's name and id; anything else reports
     * the label text and a null stop id.
     */
    private final View.OnClickListener confirmClickListener = view ->
    {
        dismiss();
        if (selectedMarker != null)
        {
            if (selectedMarker.getTag() instanceof TransportStop)
            {
                TransportStop stop = (TransportStop) selectedMarker.getTag();
                host.onLocationSelected(requestId, selectedMarker.getPosition(), stop.getName(langCode), stop.getId());
            }
            else
            {
                LatLng location = selectedMarker.getPosition();
                host.onLocationSelected(requestId, location, selectedLabel.getTextView().getText().toString(), null);
            }
        }
    };

    public LocationPickerDialog() {}

    /**
     * An explicit argument position wins; otherwise the camera starts at the app-wide location
     * from AppSettings.
     */
    private LatLng resolveStartPosition()
    {
        if (initialPosition != null)
        {
            return initialPosition;
        }
        return AppSettings.getInstance().getLocation();
    }

    /**
     * The permission is checked in hasLocationPermission before the location call, so the lint
     * warning is suppressed. When permission is missing, request code 1 is used and
     * onRequestPermissionsResult finishes the move.
     */
    @SuppressLint("MissingPermission")
    private final View.OnClickListener locateClickListener = view ->
    {
        if (!hasLocationPermission())
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        else
        {
            moveToLastKnownLocation();
        }
    };

    /**
     * Creates the marker lazily at z-index 1 so it draws above markers left at the default index
     * of 0, then moves it, clears any stop tag so confirming reports a free point, and shows
     * placeholder text until AddressResolver answers through onResult.
     */
    private void placeSelectedMarker(LatLng location)
    {
        if (selectedMarker == null)
        {
            selectedMarker = googleMap.addMarker(new MarkerOptions().position(location).zIndex(1.0f));
        }

        // addMarker may give back null, and then there is nothing to move or tag.
        if (selectedMarker == null)
        {
            return;
        }

        selectedMarker.setPosition(location);
        selectedMarker.setTag(null);
        selectedLabel.setText(getString(R.string.txt_selected_location));
        if (addressResolver != null)
        {
            addressResolver.lookup(location, this);
        }
    }

    /**
     * Only markers tagged with a TransportStop are handled, and returning true consumes the tap so
     * the map skips its default marker behaviour. For example, tapping stop A moves the selection
     * onto A and opens its info; tapping A again closes the info, but the selection stays tagged
     * with A.
     */
    private boolean onStopMarkerClicked(Marker m)
    {
        if (m.getTag() instanceof TransportStop)
        {
            TransportStop stop = (TransportStop) m.getTag();
            if (selectedMarker != null)
            {
                selectedMarker.setPosition(stop.getLatLng());
                selectedMarker.setTag(stop);
            }
            selectedLabel.setText(stop.getName(langCode));
            if (stop.equals(selectedStop))
            {
                stop.hideInfo();
                selectedStop = null;
            }
            else
            {
                if (selectedStop != null)
                {
                    selectedStop.hideInfo();
                }
                selectedStop = stop;
                selectedStop.showInfo(selectedLabel.getContext(), googleMap, null, selectedStop.getName(langCode), null);
            }
            return true;
        }
        return false;
    }

    /**
     * The map arrives asynchronously, so the fragment may already have lost its context or view;
     * in that case nothing is set up.
     */
    private void setupMap(GoogleMap map)
    {
        if (getContext() == null || getView() == null)
        {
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
        LatLng startPosition = resolveStartPosition();
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(startPosition), 500, null);

        MapOverlays overlays = host.getTripData();
        // This marker is tagged with a stop only below; otherwise its tag stays null and it counts
        // as a free point.
        selectedMarker = googleMap.addMarker(new MarkerOptions().position(startPosition));
        // With a known stop id, the marker is tagged and labelled with the stop. If the id is set
        // but the marker, the overlays or the stop are missing, the label keeps its placeholder
        // and no address lookup runs. Without a stop id, the start position's address is looked
        // up.
        if (selectedMarker != null && stopId != null && overlays != null)
        {
            TransportStop stop = overlays.getStop(stopId);
            if (stop != null)
            {
                selectedMarker.setTag(stop);
                selectedLabel.setText(stop.getName(langCode));
            }
        }
        else if (stopId == null)
        {
            addressResolver.lookup(startPosition, this);
        }
        googleMap.setOnMapClickListener(mapClickListener);
        googleMap.setOnMarkerClickListener(markerClickListener);
        // The locate button is revealed only now because its handlers animate googleMap, which is
        // null until this point.
        AppUtils.animateVisibility(getView().findViewById(R.id.container_btn_show_location), View.VISIBLE);
        // Null overlays become empty lists, so the drawing loops are simply skipped.
        List<TransportStop> stops = overlays != null ? overlays.getStops() : new ArrayList<>();
        for (TransportStop stop : stops)
        {
            stop.show(googleMap);
        }

        List<Route> routes = overlays != null ? overlays.getRoutes() : new ArrayList<>();
        for (Route route : routes)
        {
            route.drawOn(googleMap);
        }
    }

    private void onCloseClicked(View view)
    {
        dismiss();
    }

    /**
     * Uses only the GPS provider's cached fix; when there is none, the camera does not move.
     */
    private void moveToLastKnownLocation()
    {
        if (getContext() == null)
        {
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
        {

            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null)
            {
                LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 500, null);
            }
        }
    }


    /**
     * stopId is a primitive, so callers pass 0 or a negative value for "no stop"; onCreate maps
     * that to null.
     */
    public static LocationPickerDialog newInstance(int requestId, String buttonLabel, LatLng location, long stopId)
    {
        LocationPickerDialog dialog = new LocationPickerDialog();
        Bundle args = new Bundle();
        args.putInt("argID", requestId);
        args.putString("argBtnLabel", buttonLabel);
        args.putParcelable("argPosition", location);
        args.putLong("arg_id_stop", stopId);
        dialog.setArguments(args);
        return dialog;
    }


    private boolean hasLocationPermission()
    {
        // Checks against the application context, so the result does not depend on this fragment
        // still being attached.
        return androidx.core.content.ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called back by AddressResolver; results that arrive after the view is gone are dropped, and
     * a null address restores the placeholder text.
     */
    @Override
    public void onResult(Address address, String readable)
    {
        if (getContext() != null && selectedLabel != null)
        {
            if (address == null)
            {
                selectedLabel.setText(getString(R.string.txt_selected_location));
            }
            else
            {
                selectedLabel.setText(readable);
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The activity is tried before the parent fragment; if neither implements the host
        // interface, attaching fails, so host is non-null while attached.
        if (context instanceof LocationPickerHost)
        {
            host = (LocationPickerHost) context;
        }
        else if (getParentFragment() instanceof LocationPickerHost)
        {
            host = (LocationPickerHost) getParentFragment();
        }
        else
        {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + LocationPickerHost.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            requestId = getArguments().getInt("argID");
            buttonLabel = getArguments().getString("argBtnLabel");
            initialPosition = getArguments().getParcelable("argPosition");
            // getLong yields 0 when the key is absent, which the next line turns into null.
            stopId = getArguments().getLong("arg_id_stop");
            stopId = stopId < 1 ? null : stopId;
        }
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_location_map_ex, container, false);

        // The language code must be known before AddressResolver is built, because it is passed to
        // its constructor.
        langCode = getString(R.string.app_lang);
        addressResolver = new AddressResolver(inflater.getContext(), langCode);

        ImageButtonColor showCurrentLocationBtn = rootView.findViewById(R.id.f_maps_btn_show_location);
        showCurrentLocationBtn.setColor(Color.WHITE);
        showCurrentLocationBtn.setOnClickListener(locateClickListener);

        // Rounded background with a 16dp corner radius in the primary dark color, set on the
        // locate button's parent container.
        GradientDrawable sbBackground = new GradientDrawable();
        sbBackground.setShape(GradientDrawable.RECTANGLE);
        sbBackground.setColor(AppSettings.getInstance().getPrimaryDarkColor());
        sbBackground.setCornerRadius(AppUtils.dpToPx(showCurrentLocationBtn.getContext(), 16));
        ((View) showCurrentLocationBtn.getParent()).setBackground(sbBackground);

        ImageButtonColor selectLocationBtn = rootView.findViewById(R.id.f_maps_btn_location_select);
        selectLocationBtn.setColor(Color.WHITE);
        selectLocationBtn.setOnClickListener(confirmClickListener);

        selectedLabel = rootView.findViewById(R.id.f_maps_text_location_select);
        selectedLabel.setLabel(buttonLabel);
        selectedLabel.setText(R.string.txt_selected_location);
        // Tapping the label confirms exactly like the select button.
        selectedLabel.setOnClickListener(confirmClickListener);

        ImageButtonColor closeBtn = rootView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this::onCloseClicked);

        mapView = rootView.findViewById(R.id.f_map_map);
        // MapView needs its own onCreate with the saved state before getMapAsync; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyListener);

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
        // The stops and routes belong to the host's MapOverlays, so they are hidden and route
        // selection is cleared here, leaving no map state behind after the dialog closes.
        MapOverlays overlays = host.getTripData();
        if (overlays != null)
        {
            List<TransportStop> stops = overlays.getStops();
            for (TransportStop stop : stops)
            {
                stop.hide();
            }
            List<Route> routes = overlays.getRoutes();
            for (Route route : routes)
            {
                route.clearSelection();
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the locate listener. If permission is denied, the camera returns
        // to the AppSettings location instead.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                moveToLastKnownLocation();
            }
            else
            {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(AppSettings.getInstance().getLocation()), 500, null);
            }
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

    interface LocationPickerHost
    {
        void onLocationSelected(int requestId, @NonNull LatLng selectedPosition, @Nullable String address, @Nullable Long stopId);
        @Nullable
        MapOverlays getTripData();
    }
}
