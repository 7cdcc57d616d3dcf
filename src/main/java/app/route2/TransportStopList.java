/*
 * Indexed list of TransportStop entries, with a selected RouteItem, positions and a label built
 * for each index.
 */
package app.route2;

import android.content.Context;

import app.util.StringPair;

import java.util.List;

public interface TransportStopList {

    StringPair buildLabel(Context context, int index, String text);

    RouteItem getSelected();

    List<TransportStop> getStops();

    TransportStop get(int i);

    int positionOf(int i);

    int getCount();
}
