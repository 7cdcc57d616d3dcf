/*
 * Keeps the map's route polylines, stop markers and line items in maps keyed by id, and fills the
 * route and stop maps from paged server responses. loadRoutes and loadItems ask the shared
 * TransportApiClient for data, and their callbacks either report an error message or hand the
 * content on: routes to buildRoutes, line items to the ItemsLoader. buildRoutes rebuilds routes
 * first and then stops, because each stop is assembled from points of the routes already kept.
 * Zoom, show and hide calls then fan out over the stored overlays. Selected route ids live in a
 * string preference, while active route ids live only in memory.
 */
package app.route;

import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.garratro.billet.commonlib.data.common.TransportItem;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import app.core.SecurePrefs;
import com.google.android.gms.maps.GoogleMap;
import app.route2.ItemsLoader;
import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteItem;
import app.route2.RoutePoint2;
import app.route2.TransportStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteOverlayManager implements MapOverlays, ItemsLoader.ItemsCallback
{
	/**
	 * Filled only by buildRoutes and emptied at the start of each rebuild, so a route missing from
	 * the latest response disappears.
	 */
	private final Map<Long, Route> routeOverlays;
	/**
	 * Keyed by stop id; a stop served by several routes is one entry that holds points from each
	 * of them.
	 */
	private final Map<Long, TransportStop> stopOverlays;
	/**
	 * Filled through addItem and never cleared here.
	 */
	private final Map<Long, RouteItem> lineOverlays;
	private final Set<Long> activeRoutes = new HashSet<>();

	private final ItemsLoader pagedHelper;

	/**
	 * Last zoom given to setZoom; it is also passed to the items loader so new items start at the
	 * current scale.
	 */
	private float zoom = 1f;

	/**
	 * Only the most recent loadItems caller is kept, and onItemsChanged reports to it.
	 */
	private RouteCallback listener = null;

	public RouteOverlayManager() {
		this.routeOverlays = new HashMap<>();
		this.stopOverlays = new HashMap<>();
		this.lineOverlays = new HashMap<>();

		this.pagedHelper = ItemsLoader.create(this);
	}

	@Override
	public void loadItems(long routeId, RouteCallback callback)
	{
		TransportApiClient.ResultCallback<Paged<TransportItem>> transportCallback
				= (paged, error) -> deliverSingle(callback, paged, error);

		this.listener = callback;
		// A routeId of 0 is sent as null.
		TransportApiClient.getInstance().getTransportItems(routeId == 0 ? null : routeId, transportCallback);
	}

	@Override
	public void loadRoutes(Long minRevision, RoutesCallback listener)
	{
		final TransportApiClient.ResultCallback<Paged<RouteRaw>> transportCallback = (paged, error)
				-> deliverRoutes(listener, paged, error);

		TransportApiClient.getInstance().getRoutes(minRevision, transportCallback);
	}

	private void deliverRoutes(final RoutesCallback listener, final Paged<RouteRaw> paged, final RequestException error) {
		String errorMessage = null;
		// With no listener or no context nothing is reported, because the error text needs a
		// context.
		if (listener != null && listener.getContext() != null) {
			if (error != null) {
				errorMessage = error.getUserMessage(listener.getContext());
			} else if (paged == null || paged.content == null) {
				errorMessage = listener.getContext().getString(R.string.err_server_neutral);
			} else {
				buildRoutes(paged.content, listener);
				// buildRoutes reports success itself, so the return skips the error report below.
				return;
			}

			listener.onRoutesLoaded(this, errorMessage);
		}
	}

	private void buildRoutes(final List<RouteRaw> routes, final RoutesCallback listener)
	{
		this.routeOverlays.clear();

		final List<Route> loadedRoutes = new LinkedList<>();

		for (final RouteRaw item : routes) {
			// Only active routes with service stops that are not hidden for mobile are built;
			// Route.create may still return null.
			if (item.active && (item.serviceStps != null) && !item.isHideForMobile()) {
				final Route rawItem = Route.create(this, item);
				if (rawItem != null) {
					loadedRoutes.add(rawItem);
				}
			}
		}

		// Sorting by name before coloring makes the palette order depend on names, not on server
		// order.
		Collections.sort(loadedRoutes, (r1, r2) -> r1.getName().compareTo(r2.getName()));

		// Routes without a configured color cycle through the default palette
		final int[] colors = MapOverlays.getDefaultColors();
		int colorIndex = 0;

		for (final Route route : loadedRoutes) {
			final Integer configuredColor = AppSettings.getInstance().getRouteColor(route.getName());

			if (configuredColor == null) {
				// With a three-entry palette, the fourth route without a setting gets entry 0
				// again.
				route.setWidth(colors[colorIndex++]);
				if (colorIndex >= colors.length) {
					colorIndex = 0;
				}
			} else {
				route.setWidth(configuredColor);
			}

			this.routeOverlays.put(route.getId(), route);
		}

		this.stopOverlays.clear();

		// Walks the raw list again, but only routes kept in routeOverlays pass the null check, so
		// stops never refer to filtered routes.
		for (final RouteRaw rawRoute : routes) {
			final Route route = this.routeOverlays.get(rawRoute.id);
			if (route != null) {
				for (final RouteRaw.RoutePoint point : rawRoute.getValidPoints()) {
					if (point.serviceTripPoint != null) {
						final Set<RoutePoint2> line = route.getPointsFor(point.serviceTripPoint.id);
						if (line.size() > 0) {
							final TransportStop existingStop = this.stopOverlays.get(point.serviceTripPoint.id);
							if (existingStop != null) {
								// A stop id seen on an earlier route gains this route's points
								// instead of a second marker.
								existingStop.addLines(line);
							} else {
								final TransportStop stop = TransportStop.create(line, point.serviceTripPoint);
								this.stopOverlays.put(stop.getId(), stop);
							}
						}
					}
				}
			}
		}

		listener.onRoutesLoaded(this, null);
	}

	private void deliverSingle(final RouteCallback callback, final Paged<TransportItem> paged, final RequestException error) {

		if (callback == null || callback.getContext() == null) {
			return;
		}

		if (error != null) {
			callback.onItemsLoaded(this, null, error.getUserMessage(callback.getContext()));
		} else if (paged == null || paged.content == null) {
			callback.onItemsLoaded(this, null, callback.getContext().getString(R.string.err_server_neutral));
		} else {
			// Success is not reported here; onItemsChanged passes the loader's result to the
			// stored listener.
			this.pagedHelper.load(this, paged, this.zoom);
		}
	}

	@Override
	public void setZoom(final float zoom) {
		// Skips redrawing every icon when the zoom has not changed.
		if (this.zoom == zoom) {
			return;
		}
		this.zoom = zoom;

		for (final TransportStop stop : this.stopOverlays.values()) {
			stop.setRadius(zoom);
		}

		for (final RouteItem line : this.lineOverlays.values()) {
			line.setScale(zoom);
		}
	}

	@Override
	public void unselectRoute(final long id) {
		if (!isRouteSelected(id)) {
			return;
		}

		// Selected route ids are kept as a comma-separated preference
		final List<String> selectedRoutes = new ArrayList<>(Arrays.asList(SecurePrefs.getStringPref("s15").split(",")));

		// The loop removes every copy of the id, not just the first.
		while (selectedRoutes.contains(Long.toString(id))) {
			selectedRoutes.remove(Long.toString(id));
		}

		// The HashSet drops duplicates, so the stored order of ids is not kept.
		SecurePrefs.putStringPref("s15", String.join(",", new HashSet<>(selectedRoutes)));
	}

	@Override
	public void selectRoute(final long id) {
		if (isRouteSelected(id)) {
			return;
		}

		final List<String> selectedRoutes = new ArrayList<>(Arrays.asList(SecurePrefs.getStringPref("s15").split(",")));
		selectedRoutes.add(Long.toString(id));

		SecurePrefs.putStringPref("s15", String.join(",", new HashSet<>(selectedRoutes)));
	}

	@Override
	public boolean isRouteSelected(final long id) {
		// Compares whole tokens, so id 1 does not match a stored "12,15".
		return Arrays.asList(SecurePrefs.getStringPref("s15").split(",")).contains(Long.toString(id));
	}

	@Override
	public void activateRoute(final long id) {
		// Active ids are held only in memory and are lost with this object, unlike selected ids.
		this.activeRoutes.add(id);
	}

	@Override
	public void deactivateRoute(final long id) {
		this.activeRoutes.remove(id);
	}

	@Override
	public boolean isRouteActive(final long id) {
		return this.activeRoutes.contains(id);
	}

	@Override
	public Route getRoute(final Long id) {
		if (id == null) {
			return null;
		}
		return this.routeOverlays.get(id);
	}

	@Override
	public TransportStop getStop(final Long id) {
		if (id == null) {
			return null;
		}

		return this.stopOverlays.get(id);
	}

	@Override
	public void addItem(final RouteItem shortRoute)
	{
		this.lineOverlays.put(shortRoute.getId(), shortRoute);
	}

	@Override
	public RouteItem getItem(final long id) {
		return this.lineOverlays.get(id);
	}

	@Override
	public List<Route> getRoutes() {
		// Each getter returns a new list, so later rebuilds do not change what a caller is
		// iterating.
		return new ArrayList<>(this.routeOverlays.values());
	}

	@Override
	public List<TransportStop> getStops() {
		return new ArrayList<>(this.stopOverlays.values());
	}

	@Override
	public List<RouteItem> getItems() {
		return new ArrayList<>(this.lineOverlays.values());
	}

	@Override
	public Set<TransportStop> getStopsForRoute(final Route route) {
		final Set<TransportStop> filteredPoints = new HashSet<>();
		// Iterates a copy of the stop values.
		for (final TransportStop point : new HashSet<>(this.stopOverlays.values())) {
			if (point.getLinesFor(route).size() > 0) {
				filteredPoints.add(point);
			}
		}

		return filteredPoints;
	}

	@Override
	public void showStops(final Collection<Route> selectedRoutes, final GoogleMap controller)
	{
		for (final TransportStop stop : this.stopOverlays.values()) {
			boolean isSelectedRoute = false;

			for (final Route route : this.routeOverlays.values()) {
				// A stop is shown if at least one selected route passes through it, and hidden
				// otherwise.
				if (selectedRoutes.contains(route) && stop.getLinesFor(route).size() > 0) {
					isSelectedRoute = true;
					break;
				}
			}

			if (isSelectedRoute) {
				stop.show(controller);
			}
			else {
				stop.hide();
			}
		}
	}

	@Override
	public void showRoutes(final Collection<Route> selectedRoutes, final GoogleMap controller) {
		for (final Route route : this.routeOverlays.values()) {
			final boolean isSelectedRoute = selectedRoutes.contains(route);
			if (isSelectedRoute) {
				route.drawOn(controller);
			}
			else {
				// Unselected routes are cleared instead of drawn.
				route.clearSelection();
			}
		}
	}

	@Override
	public TransportStop findNearestStop(
			final LatLng startPoint,
			final List<TransportStop> excludedStops)
	{
		float minDistance = 0f;
		TransportStop result = null;
		for (final TransportStop point : this.stopOverlays.values()) {
			// Excluded stops are matched with equals, which compares stop ids.
			if ((excludedStops != null) && excludedStops.contains(point)) {
				continue;
			}

			final float distance = Route.distanceBetween(startPoint, point.getLatLng());
			// Linear scan; the strict comparison keeps the first stop found on a tie, and null
			// comes back when every stop is excluded or none exist.
			if ((result == null) || (distance < minDistance)) {
				minDistance = distance;
				result = point;
			}
		}

		return result;
	}

	@Override
	public void onItemsChanged(final Set<RouteItem> selectedLines, final Set<RouteItem> deselectedLines) {
		if (this.listener != null) {
			// The deselected set is not passed on; the error argument is always null here.
			this.listener.onItemsLoaded(this, selectedLines, null);
		}
	}
}
