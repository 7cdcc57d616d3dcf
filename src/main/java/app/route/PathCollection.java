/*
 * Collects candidate trips, each a list of RouteSegment, and reshapes them in place. Walk legs
 * toward given stops can be put at the front or end of each trip, trips with a too long walking
 * part are dropped, and the trip with the fewest total minutes is picked by sorting. Walking
 * segments can be sent to the directions web service on a background thread, and an optional
 * callback runs on that thread once all requests are done. inflateCompactView renders one trip as
 * a row of segment views with chevrons between them, plus a start–end time label and a duration
 * label. pathGroups is public, and the transfer, filter and sort methods all change it in place.
 */
package app.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.LocaleFormats;

import app.route2.RouteSegment;
import app.route2.RoutePoint2;
import app.route2.TransportStop;
import app.route2.WalkFromStopLeg;
import app.route2.WalkToStopLeg;

import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLng;

import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;

import enr.transit.maf.R;

import com.google.maps.errors.ApiException;

import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.TravelMode;
import com.google.maps.model.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PathCollection {

    public final List<List<RouteSegment>> pathGroups = new ArrayList<>();

    /**
     * Sorts pathGroups itself by total minutes, ascending, so callers see the new order; get(0)
     * throws IndexOutOfBoundsException when no trip was added.
     */
    private List<RouteSegment> getFastestPath() {
        Collections.sort(pathGroups, this::compareByTime);
        return this.pathGroups.get(0);
    }

    /**
     * Runs on the worker thread started by fetchWalkLegs, so the callback runs there too, after
     * every request has finished or failed.
     */
    private void fetchThenRun(List list, Runnable r) {
        fetchDirections(list);

        if (null != r) {
            r.run();
        }
    }

    private int compareByTime(List<RouteSegment> o1, List<RouteSegment> o2) {
        int time1 = totalDuration(o1);
        int time2 = totalDuration(o2);
        return Integer.compare(time1, time2);
    }

    /**
     * A new GeoApiContext is built for each call, with retries disabled and 10-second connect,
     * read and write timeouts; each segment then gets one blocking walking request from its start
     * to its end, in metric units.
     */
    private void fetchDirections(List<RouteSegment> list) {
        GeoApiContext context = new GeoApiContext.Builder()
                .apiKey("YOUR_GOOGLE_MAPS_API_KEY")
                .disableRetries()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        for (RouteSegment path: list) {
            DirectionsApiRequest request = new DirectionsApiRequest(context);
            request.alternatives(false);
            request.mode(TravelMode.WALKING);

            LatLng destinationCoords = path.getEnd();
            request.destination(new com.google.maps.model.LatLng(destinationCoords.latitude, destinationCoords.longitude));

            LatLng originCoords = path.getStart();
            request.origin(new com.google.maps.model.LatLng(originCoords.latitude, originCoords.longitude));

            request.units(Unit.METRIC);

            // await blocks the thread; network, interruption and API errors are logged for that
            // segment and the loop moves on to the next one.
            try {
                DirectionsResult result = request.await();
                DirectionsRoute[] routes = result.routes;

                if (routes.length > 0) {
                    DirectionsRoute route = routes[0];
                    // the found route is not read; the loop goes on with the next segment
                }
            } catch (IOException | InterruptedException | ApiException e) {
                AppUtils.logError(e);
            }
        }
    }

    /**
     * Adds up getMinutes over the segments; an empty trip gives 0.
     */
    private int totalDuration(List<RouteSegment> list) {
        int time = 0;

        for (RouteSegment p: list) {
            time += p.getMinutes();
        }

        return time;
    }

    /**
     * For each trip whose first segment starts at a stop, a walk leg from the given stop to that
     * stop is added in front. When the walk leg can merge with the first segment, the merged
     * segment replaces that segment instead. Every stored trip must hold at least one segment,
     * since get(0) is read.
     */
    public void addLeadingTransfers(TransportStop stop) {
        for (List<RouteSegment> list: pathGroups) {
            RoutePoint2 firstPoint = list.get(0).getFromPoint();
            TransportStop firstStop = null == firstPoint ? null : firstPoint.getStop();
            if (null != firstStop) {
                RouteSegment walkTo = new WalkToStopLeg(stop, firstStop, firstPoint);
                RouteSegment merged = walkTo.merge(list.get(0));
                if (null != merged) {
                    list.remove(0);
                    list.add(0, merged);
                } else {
                    list.add(0, walkTo);
                }
            }
        }
    }

    /**
     * Mirrors addLeadingTransfers: a walk leg from the last segment's stop to the given stop is
     * either merged into the last segment or appended after it.
     */
    public void addTrailingTransfers(TransportStop stop) {
        for (List<RouteSegment> list: pathGroups) {
            int index = list.size() - 1;
            RoutePoint2 lastPoint = list.get(index).getToPoint();
            TransportStop lastStop = lastPoint == null ? null : lastPoint.getStop();
            if (null != lastStop) {
                RouteSegment walkFrom = new WalkFromStopLeg(lastStop, lastPoint, stop);
                RouteSegment merged = list.get(index).merge(walkFrom);
                if (null != merged) {
                    list.remove(index);
                    list.add(merged);
                } else {
                    list.add(walkFrom);
                }
            }
        }
    }

    /**
     * Null and empty paths are skipped, which keeps the get(0) and size() - 1 reads in the
     * transfer methods valid for stored trips.
     */
    public void addPath(List<RouteSegment> path) {
        if (null != path && path.size() > 0) {
            pathGroups.add(path);
        }
    }

    /**
     * Gathers only the three walking kinds from all given paths, then returns at once while a new
     * thread fetches directions and then runs r.
     */
    public void fetchWalkLegs(List<List<RouteSegment>> paths, Runnable r) {
        List<RouteSegment> legs = new ArrayList<>();

        for (List<RouteSegment> path: paths) {
            for (RouteSegment l: path) {
                if (l.type == RouteSegment.SegmentType.TRANSFER_WALK || l.type == RouteSegment.SegmentType.TO_FIRST_STOP || l.type == RouteSegment.SegmentType.FROM_LAST_STOP) {
                    legs.add(l);
                }
            }
        }

        new Thread(() -> fetchThenRun(legs, r)).start();
    }

    /**
     * Because a non-null root is passed, inflate attaches the layout to addTo and returns addTo,
     * so the findViewById lookups below search the whole container.
     */
    public View inflateCompactView(Context context, List<RouteSegment> pathGroup, ViewGroup addTo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflated = inflater.inflate(R.layout.item_path_compact_view, addTo);

        ViewGroup holder = inflated.findViewById(R.id.icon_holder);

        Date startTime = new Date();
        long start = startTime.getTime();

        int iconSize = AppUtils.dpToPx(context, 40);
        int iconPad = AppUtils.dpToPx(context, 8);

        boolean first = true;
        int totalMinutes = 0;
        for (RouteSegment segment: pathGroup) {

            // A chevron goes before every segment but the first, so n segments give n - 1 arrows.
            if (!first) {
                ImageView arrow = new ImageView(context);
                arrow.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                arrow.setPadding(iconPad, iconPad, iconPad, iconPad);
                arrow.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                arrow.setColorFilter(AppSettings.getInstance().getAccentColor());
                arrow.setClickable(false);
                holder.addView(arrow);
            }
            first = false;

            // Times are chained: the first segment starts now and each later one starts at the
            // previous segment's end time.
            segment.setStartTime(start);
            start = segment.getEndTime();

            totalMinutes += segment.getMinutes();
            // Rides and transfers get the single-view form; walks to the first stop and from the
            // last stop get the other form.
            boolean singleView = segment.type == RouteSegment.SegmentType.RIDE
                    || segment.type == RouteSegment.SegmentType.TRANSFER_SAME_STOP
                    || segment.type == RouteSegment.SegmentType.TRANSFER_WALK;
            View segmentView = segment.getView(context, singleView);

            segmentView.setClickable(false);

            holder.addView(segmentView);
        }

        // End time is now plus the summed minutes; at 10:00 with segments of 12 and 25 minutes,
        // totalMinutes is 37 and the label ends at 10:37.
        Date endTime = new Date(startTime.getTime() + (long) totalMinutes * 60000);

        String time;
        String arabic = context.getString(R.string.app_lang);
        // When the app_lang string is "ar", the interval is written end time first.
        if ("ar".equals(arabic)) {
            time = LocaleFormats.formatTime(endTime) + " - " + LocaleFormats.formatTime(startTime);
        } else {
            time = LocaleFormats.formatTime(startTime) + " - " + LocaleFormats.formatTime(endTime);
        }
        TextView timeView = (TextView) inflated.findViewById(R.id.time_interval);
        timeView.setText(time);

        TextView minutesView = inflated.findViewById(R.id.time_minutes);
        minutesView.setText(context.getString(R.string.trip_plan_duration, totalMinutes + ""));

        return inflated;
    }

    /**
     * Holds at most one trip, the fastest, and re-sorts pathGroups as a side effect.
     */
    public List<List<RouteSegment>> getBestPaths() {
        List<List<RouteSegment>> list = new ArrayList<>();

        list.add(getFastestPath());
        return list;
    }

    /**
     * A trip stays only when its largest walking cost is below 2500; walk costs 800 and 2600 give
     * 2600 and drop the trip. A trip with no walking segment keeps Integer.MIN_VALUE and always
     * stays.
     */
    public void removeLongPaths() {
        List<List<RouteSegment>> filtered = new ArrayList<>();
        final int maxTime = 2500;

        for (List<RouteSegment> group: this.pathGroups) {
            int longest = Integer.MIN_VALUE;
            for (RouteSegment segment: group) {
                if (segment.type == RouteSegment.SegmentType.FROM_LAST_STOP || segment.type == RouteSegment.SegmentType.TO_FIRST_STOP || segment.type == RouteSegment.SegmentType.TRANSFER_WALK) {
                    longest = Integer.max(segment.cost, longest);
                }
            }
            if (longest < maxTime) {
                filtered.add(group);
            }
        }

        // The list's contents are swapped rather than the reference, since pathGroups is final and
        // public.
        this.pathGroups.clear();
        this.pathGroups.addAll(filtered);
    }
}
