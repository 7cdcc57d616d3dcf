/*
 * Loads a page of transport items for a map source at a zoom level and reports which RouteItem
 * objects were added and removed through ItemsCallback; create returns an ItemsLoaderImpl.
 */
package app.route2;

import app.route.ItemsLoaderImpl;

import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.TransportItem;

import java.util.Set;

public interface ItemsLoader {

    static ItemsLoader create(MapOverlays source) {
        return new ItemsLoaderImpl(source);
    }

    void load(ItemsCallback callback, Paged<TransportItem> items, float zoom);

    interface ItemsCallback {

        void onItemsChanged(Set<RouteItem> added, Set<RouteItem> removed);
    }
}
