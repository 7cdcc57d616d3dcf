/*
 * Builds a weighted directed graph over the stops of every route from the repository, then turns
 * shortest paths through it into map legs. The constructor adds ride edges around each route and
 * walking edges between nearby stops, filling nodesByStopId and adjacency. findRoute reads both of
 * these. It runs ShortestPathFinder from the source node and rebuilds the edge list from the node
 * path. It then merges consecutive rides, trims short walks at either end, and gives each leg a
 * sort order and a colour pair.
 */
package route.graph;

import app.transit.MapPathItem;
import app.transit.RoutePathItem;
import app.transit.TripPathItem;
import app.sync.RouteManager;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.RouteMode;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RouteFinder {

    /**
     * Keyed by internalId, so a later route's stop replaces an earlier entry with the same id.
     * StopNode equality also uses internalId, so such nodes share one adjacency entry.
     */
    private final Map<Long, StopNode> nodesByStopId = new HashMap<>();
    /**
     * Insertion-ordered, so each node's neighbours are iterated with ride edges first, then
     * walking edges.
     */
    private final LinkedHashMap<StopNode, LinkedHashMap<StopNode, GraphEdge>> adjacency = new LinkedHashMap<>();

    private final RouteManager repository;
    private final Graph graph;

    public RouteFinder(RouteMode routeMode, RouteManager repository) throws InterruptedException {
        AppUtils.logDebug("----- START GRAPH BUILD -----");
        long startMillis = new Date().getTime();

        this.repository = repository;

        // This value is compared directly with a squared difference in degrees, so it acts as a
        // squared threshold.
        final double maxDistanceSquared = routeMode.maxDistance();
        final int routeWeight = routeMode.rideWeight();
        final int walkingWeight = routeMode.walkWeight();

        for (RouteDto routeDto : repository.getRoutes()) {
            // Thread.interrupted() clears the flag while it aborts the build, letting a caller
            // cancel a long construction.
            if (Thread.interrupted()) throw new InterruptedException();

            final List<StopNode> stopNodes = new LinkedList<>();
            for (final Stop stop : routeDto.stops) {
                final StopNode stopNode = new StopNode(stop);
                stopNodes.add(stopNode);
                nodesByStopId.put(stop.internalId, stopNode);
            }
            // Ride edges between consecutive stops, the last stop linking back to the first
            for (int i = 0; i < stopNodes.size(); i++) {
                // Example: stops A, B, C give the edges A→B, B→C and C→A. A route with a single
                // stop gets a self-loop from that stop to itself. Ride edges carry a distance of
                // 0.
                addEdge(new GraphEdge(stopNodes.get(i),
                                (i == stopNodes.size() - 1)
                                        ? stopNodes.get(0)
                                        : stopNodes.get(i + 1),
                                routeWeight, true, 0));
            }
        }
        // In WALK mode, walking edges join only stops on different routes. Other modes join any
        // two nodes whose internalId differs, which also rules out self pairs.
        final StopMatcher<Stop> stopMatcher = (routeMode == RouteMode.WALK)
                ? (stop1, stop2) -> differentRoute(stop1, stop2)
                : (stop1, stop2) -> differentStop(stop1, stop2);
        // Checks every ordered pair of nodes, so the work grows with the square of the stop count.
        // Both the matchers and the distance are symmetric, so walking edges appear in both
        // directions.
        for (final StopNode sourceStopNode : nodesByStopId.values()) {
            if (Thread.interrupted()) throw new InterruptedException();

            for (final StopNode stopNode : nodesByStopId.values()) {
                if (!stopMatcher.matches(sourceStopNode.stop, stopNode.stop))
                    continue;
                final double distanceSquared = squaredDistance(sourceStopNode.stop.getLatLng(), stopNode.stop.getLatLng());
                if (distanceSquared < maxDistanceSquared) {
                    // The distance is the degree offset times 100000, truncated to an int. For
                    // example, a latitude difference of 0.001 gives a squared value of 1e-6, whose
                    // root times 100000 is 100. When a ride edge already joins the pair, addEdge
                    // drops this walking edge.
                    addEdge(new GraphEdge(
                            sourceStopNode, stopNode, walkingWeight,
                            false, (int) (Math.sqrt(distanceSquared) * 100_000)));
                }
            }
        }
        graph = new Graph(adjacency);

        long workingMillis = new Date().getTime() - startMillis;
        AppUtils.logDebug("----- END GRAPH BUILD, MILLIS: " + LocaleFormats.formatInteger(workingMillis) + " -----");
    }

    private double squaredDistance(LatLng ll1, LatLng ll2) {
        final double dt = ll1.latitude - ll2.latitude;
        final double dg = ll1.longitude - ll2.longitude;
        // A planar difference of latitude and longitude in degrees. It does not scale longitude by
        // latitude.
        return dt * dt + dg * dg;
    }

    private MapPathItem toLeg(GraphEdge e) {
        if (e.ride) {
            return buildRideLeg(e);
        } else {
            return buildWalkLeg(e);
        }
    }

    private RoutePathItem buildWalkLeg(GraphEdge edge) {
        final Stop fromStop = edge.from.stop;
        final Stop toStop = edge.to.stop;
        final RoutePathItem leg = new RoutePathItem(repository.getRoute(fromStop.routeId), fromStop, repository.getRoute(toStop.routeId), toStop);
        // Integer division rounds down to a multiple of 10: 137 becomes 130, and any distance
        // below 10 becomes 0. This is the strokeWidth < 10 test that findRoute uses to find short
        // walks.
        leg.strokeWidth = edge.distance / 10 * 10;
        return leg;
    }

    private TripPathItem buildRideLeg(GraphEdge edge) {
        final Stop fromStop = edge.from.stop;
        final Stop toStop = edge.to.stop;
        return new TripPathItem(repository.getRoute(fromStop.routeId), fromStop, toStop);
    }

    private static boolean differentRoute(Stop stop1, Stop stop2) {
        return stop1.routeId != stop2.routeId;
    }

    private static boolean differentStop(Stop stop1, Stop stop2) {
        return stop1.internalId != stop2.internalId;
    }

    /**
     * The first edge for a given from/to pair wins and later ones are ignored. Because the
     * constructor adds ride edges before walking edges, rides take priority.
     */
    void addEdge(GraphEdge e) {
        if (!adjacency.containsKey(e.from)) {
            adjacency.put(e.from, new LinkedHashMap<StopNode, GraphEdge>());
        }

        if (!adjacency.get(e.from).containsKey(e.to)) {
            adjacency.get(e.from).put(e.to, e);
        }
    }


    /**
     * Returns an empty list when the target was never reached or is the source itself, because
     * pathTo then yields null.
     */
    public List<MapPathItem> findRoute(final Stop fromStop, final Stop toStop) throws InterruptedException {
        AppUtils.logDebug("----- SEARCH START -----");
        long startMillis = new Date().getTime();

        final List<MapPathItem> legs = new ArrayList<>();
        final StopNode fromNode = nodesByStopId.get(fromStop.internalId);
        final StopNode toNode = nodesByStopId.get(toStop.internalId);

        // A new finder is made for each search, while the graph itself is shared between searches
        // and never changed by them.
        ShortestPathFinder spf = new ShortestPathFinder(graph);
        spf.findShortestPaths(fromNode);
        LinkedList<StopNode> nodePath = spf.pathTo(toNode);
        if (nodePath != null && nodePath.size() >= 2) {
            List<GraphEdge> edges = new ArrayList<>();
            for (int i = 0; i < nodePath.size() - 1; ++i) {
                // Each consecutive pair in the path was reached through an edge, so both lookups
                // find an entry.
                final GraphEdge edge = adjacency.get(nodePath.get(i)).get(nodePath.get(i + 1));
                edges.add(edge);
            }
            // Consecutive ride edges are merged into one ride leg
            for (GraphEdge edge : edges) {
                // A new leg starts when the list is empty, the edge is a walk, or the last leg is
                // a walk (RoutePathItem). Otherwise the ride extends the previous TripPathItem.
                // Example: the edges ride A→B, ride B→C, walk C→D, ride D→E give three legs: a
                // trip A to C, a walk, and a trip D to E.
                if (legs.size() == 0 || !edge.ride || legs.get(legs.size() - 1) instanceof RoutePathItem) {
                    legs.add(toLeg(edge));
                } else {
                    ((TripPathItem) legs.get(legs.size() - 1)).toStop = edge.to.stop;
                }
            }
            // Drop a short leading or trailing walk leg between stops with the same description
            if (legs.size() > 1
                    && legs.get(0) instanceof RoutePathItem
                    && ((RoutePathItem) legs.get(0)).strokeWidth < 10
                    && legs.get(1) instanceof TripPathItem
                    && ((RoutePathItem) legs.get(0)).fromStop.description.equals(
                            (((TripPathItem) legs.get(1)).fromStop.description))
            ) {
                // A leading walk whose rounded distance is 0 leads to a stop with the same
                // description as where the first ride starts, so it adds nothing to the route.
                legs.remove(0);
            }
            if (legs.size() > 1
                    && legs.get(legs.size() - 1) instanceof RoutePathItem
                    && ((RoutePathItem) legs.get(legs.size() - 1)).strokeWidth < 10
                    && legs.get(legs.size() - 2) instanceof TripPathItem
                    && ((RoutePathItem) legs.get(legs.size() - 1)).toStop.description.equals(
                            ((TripPathItem) legs.get(legs.size() - 2)).toStop.description)
            ) {
                // The same rule applies at the end: a zero-rounded walk after the last ride that
                // ends at a stop with the ride's final description is dropped.
                legs.remove(legs.size() - 1);
            }

            // A fresh palette for each search, so the first leg always gets the first pair.
            ColorPalette palette = ColorPalette.create();
            for (MapPathItem item : legs) {
                if (item instanceof TripPathItem) {
                    TripPathItem ride = (TripPathItem) item;
                    Stop stopFrom = ride.fromStop;
                    Stop stopTo = ride.toStop;

                    // The sort order is the route's span distance between the ride's two stops,
                    // rounded to a whole number.
                    ride.sortOrder = Math.round(ride.route.computeSpanBetweenStops(stopFrom, stopTo).getDistance());
                }
                // Every leg, walk or ride, takes the next pair: primary goes to normalSize and
                // secondary to selectedSize.
                ColorPalette.ColorPair pair = palette.nextPair();
                item.normalSize = pair.primary;
                item.selectedSize = pair.secondary;
            }
            long workingMillis = new Date().getTime() - startMillis;
            AppUtils.logDebug("----- SEARCH DONE, MILLIS: " + LocaleFormats.formatInteger(workingMillis) + " -----");
        }

        return legs;
    }

    /**
     * Lets the constructor pick the walking-edge pair filter once, before the nested loop.
     */
    private interface StopMatcher<T> { boolean matches(T leftItem, T rightItem); }

}
