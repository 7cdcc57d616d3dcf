/*
 * Describes a transfer leg on the route map: the route and stop where it starts and where it ends.
 * It supplies the list layout and the view holder that shows it.
 */
package app.transit;

import android.view.View;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;

import enr.transit.maf.R;

import app.transit.ui.PathItemHolder;
import app.transit.ui.TransitPathItemHolder;

public class RoutePathItem extends MapPathItem {
    public int strokeWidth;
    public final RouteDto fromRoute;
    public final Stop fromStop;
    public final RouteDto toRoute;
    public final Stop toStop;

    public RoutePathItem(RouteDto fromRoute, Stop fromStop, RouteDto toRoute, Stop toStop) {
        // Starts at 150 and stays public and mutable, so callers can change it after construction.
        this.strokeWidth = 150;
        this.fromRoute = fromRoute;
        this.toRoute = toRoute;
        this.fromStop = fromStop;
        this.toStop = toStop;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_path_transit;
    }

    /**
     * Returns a holder matched to the layout from getLayoutRes; changing one without the other
     * breaks binding.
     */
    @Override
    public PathItemHolder createViewHolder(View itemView, PathItemHolder.PathItemListener listener) {
        return new TransitPathItemHolder(itemView, listener);
    }
}
