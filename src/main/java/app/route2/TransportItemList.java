/*
 * Indexed list of RouteItem entries, with a count, positions and a label builder for each index.
 */
package app.route2;

import android.content.Context;

import app.util.StringPair;

import java.util.List;

public interface TransportItemList {

    StringPair buildLabel(Context context, int index, String text);

    RouteItem get(int i);

    int positionOf(int i);

    List<RouteItem> getItems();

    int getCount();
}
