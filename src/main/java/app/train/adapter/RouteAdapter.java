/*
 * Lists RouteDto rows from a RouteManager and acts as the RouteActions target of each row's
 * RouteViewHolder. Some row actions only pass a route to the RouteListListener, such as opening it
 * or reporting an error. Others change state: favorites in the RouteManager, or the selected set
 * and its colors in a RouteColorAllocator. After a selection change the visible row of that route
 * is refreshed, and the allocator's buses, bounds and stops are exposed to callers.
 */
package app.train.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import app.sync.RouteManager;
import app.transit.RouteColorAllocator;
import app.transit.ui.RouteViewHolder;

import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.google.android.gms.maps.model.LatLngBounds;

import enr.transit.maf.R;

import java.util.List;
import java.util.Set;

public final class RouteAdapter
        extends ArrayAdapter<RouteDto>
        implements RouteViewHolder.RouteActions {

    private final RouteListListener listener;
    private final ListView listView;
    private final RouteManager routeList;
    /**
     * Holds the selected routes and their colors; getMode, getColor and the filter, bounds and
     * stop queries all read from it.
     */
    private final RouteColorAllocator routeStore;
    private final GoogleMap mapController;
    private final boolean selectable;

    public RouteAdapter(
        ListView listView,
        RouteListListener listener,
        RouteManager routeManager,
        GoogleMap mapController,
        boolean selectable
    ) {
        // The adapter starts from the manager's list; onFavoriteToggle keeps its order in step
        // with the manager afterward.
        super(listView.getContext(), R.layout.item_route, routeManager.getRoutes());

        this.routeStore = RouteColorAllocator.create(listView.getContext());
        this.mapController = mapController;
        this.listener = listener;
        this.listView = listView;
        this.routeList = routeManager;
        this.selectable = selectable;
    }

    private void refreshItem(RouteDto route) {
        // Works only when the ListView's adapter is a RouteAdapter; otherwise rows are left as
        // they are.
        if (route == null || !(listView.getAdapter() instanceof RouteAdapter)) {
            return;
        }

        // Only visible children are scanned; off-screen rows pick up changes when getView binds
        // them again.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = (View) listView.getChildAt(i);
            RouteViewHolder holder = (RouteViewHolder) view.getTag();
            if (holder != null) {
                RouteDto actualDto = holder.getRoute();
                // Stops at the first holder whose route equals the given one.
                if (actualDto.equals(route)) {
                    holder.refresh();
                    break;
                }
            }
        }
    }

    @Override
    public void onDispatch(RouteDto route) {
        if (listener == null) {
            return;
        }

        // A route with no buses is not opened; the listener shows an error instead.
        if (route.buses.size() < 1) {
            listener.showError(R.string.error_no_buses_on_route);
            return;
        }

        clearSelection();
        routeStore.getRoutes();
        listener.onRouteOpened(route);
    }

    @Override
    public void onFavoriteToggle(RouteDto route) {
        // The manager may reorder its list after a favorite change, so the new index is read
        // afterward.
        routeList.setFavorite(route);

        int index = routeList.getRoutes().indexOf(route);

        // Removing and then inserting moves the row to that index, matching the manager's order;
        // the route must still be in the manager's list, since insert rejects an index of -1.
        remove(route);
        insert(route, index);

        listView.smoothScrollToPosition(index);
    }

    @Override
    public void onAnalyze(RouteDto route) {
        if (listener == null) {
            return;
        }

        clearSelection();
        routeStore.getRoutes();
        listener.onRouteRemoved(route);
    }

    /**
     * Reports the allocator's palette size as the mode.
     */
    @Override
    public int getMode() {
        return routeStore.getPaletteSize();
    }

    @Override
    public int getColor(RouteDto route) {
        return routeStore.getColorFor(route);
    }

    /**
     * Toggles selection: a selected route is removed from the allocator, otherwise it is added,
     * and the route addRoute returns is the one used to find the row.
     */
    @Override
    public void onRouteSelected(RouteDto route) {
        RouteDto modifiedRoute = route;
        if (routeStore.containsRoute(route)) {
            routeStore.removeRoute(route);
        } else {
            modifiedRoute = routeStore.addRoute(route, mapController);
        }

        refreshItem(modifiedRoute);
        listener.onRoutesChanged();
    }

    /**
     * Refreshes the visible row of every route the allocator holds.
     */
    public void clearSelection() {
        for (RouteDto r : routeStore.getRoutes()) {
            refreshItem(r);
        }
    }

    /**
     * The route id serves as the item id.
     */
    @Override
    public long getItemId(int position) {
        RouteDto route = getItem(position);
        return route.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteDto route = getItem(position);
        View rootView = convertView;
        RouteViewHolder holder;
        // A new row gets a holder stored as its view tag; a recycled row reuses that holder.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_route, parent, false);
            holder = new RouteViewHolder(rootView, this, selectable);
            rootView.setTag(holder);
        } else {
            holder = (RouteViewHolder) rootView.getTag();
        }

        holder.bind(route);

        return rootView;
    }

    public Set<Bus> filterBuses(List<Bus> buses, boolean includeSelected) {
        return routeStore.filterBuses(buses, includeSelected);
    }

    public LatLngBounds getBounds(boolean includeSelected) {
        return routeStore.getBounds(includeSelected);
    }

    public Set<Stop> getStops() {
        return routeStore.getStops();
    }

    public boolean hasRoutes() {
        return !routeStore.isEmpty();
    }

    public interface RouteListListener {
        void onRoutesChanged();

        void showError(int messageId);

        void onRouteRemoved(RouteDto route);

        void onRouteOpened(RouteDto route);
    }
}
