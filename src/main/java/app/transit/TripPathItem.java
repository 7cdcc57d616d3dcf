/*
 * Describes a ride along one route between two stops, with its layout and view holder for the path
 * list.
 */
package app.transit;

import android.view.View;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;

import enr.transit.maf.R;

import app.transit.ui.PathItemHolder;
import app.transit.ui.TripPathItemHolder;

public class TripPathItem extends MapPathItem {
    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int sortOrder;
    public RouteDto route;
    public Stop fromStop;
    public Stop toStop;

    public TripPathItem(RouteDto route, Stop fromStop, Stop toStop) {
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.route = route;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_path_trip;
    }

    /**
     * Pairs the trip layout with TripPathItemHolder; the two must change together.
     */
    @Override
    public PathItemHolder createViewHolder(View itemView, PathItemHolder.PathItemListener listener) {
        return new TripPathItemHolder(itemView, listener);
    }
}
