package app.map;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the arrivals list: the arrivals of one route at one stop, one per direction.
 */
public class RouteEntry {

    public final List<ArrivalItem> arrivals = new ArrayList<>();

    public void add(ArrivalItem item) {
        arrivals.add(item);
    }
}
