package app.dirs;

import app.sync.RouteManager;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;

import data.SelectionStore;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory of the stored routes: one row per stop, route by route in stop order, with the
 * route's name and kind and the stop's name, 20 rows a page.
 */
public class DirectoryData implements SelectionStore {

    static final int PAGE_SIZE = 20;

    private final List<String[]> rows = new ArrayList<>();

    public DirectoryData() {
        for (RouteDto route : new RouteManager().getRoutes()) {
            List<Stop> stops = new ArrayList<>(route.stops);
            stops.sort((a, b) -> Integer.compare(a.seqno, b.seqno));
            for (Stop stop : stops) {
                rows.add(new String[]{route.name, route.transportType, stop.description});
            }
        }
    }

    @Override
    public int getPageCount() {
        return Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @Override
    public List<String[]> getPageRows(int page) {
        int from = Math.min(rows.size(), page * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return App.getContext().getString(R.string.directory_column_route);
            case 1: return App.getContext().getString(R.string.directory_column_kind);
            default: return App.getContext().getString(R.string.directory_column_stop);
        }
    }
}
