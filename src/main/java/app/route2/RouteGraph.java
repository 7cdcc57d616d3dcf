/*
 * Builds a weighted directed graph over every route point at every stop and answers stop-to-stop
 * trip queries on it. The constructor wraps each point in a GraphNode, then adds walk edges
 * between nearby stops, transfer edges between points of one stop, and ride edges along routes.
 * All edges go into one TwoKeyMap keyed by start node, then end node. findRoute runs
 * ShortestPathFinder over that map, turns the node path into RouteSegments and merges neighbouring
 * segments.
 */
package app.route2;

import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;
import app.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteGraph {

    private final Map<RoutePoint2, GraphNode> nodeByPoint;

    /** node -> node -> edge */
    private final TwoKeyMap<GraphNode, GraphNode, GraphEdge> graph;

    public RouteGraph(MapOverlays source) {

        AppUtils.logDebug("----- START GRAPH BUILD -----");
        long startMillis = new Date().getTime();

        // Filled first, because each edge builder maps points to nodes through this index.
        nodeByPoint = indexPoints(source);
        graph = new TwoKeyMap<>();
        graph.putAll(addWalkEdges(source, nodeByPoint));
        graph.putAll(addSameStopEdges(source, nodeByPoint));
        graph.putAll(addRideEdges(source, nodeByPoint));

        AppUtils.logDebug("----- END GRAPH BUILD, MILLIS: " + LocaleFormats.formatInteger(new Date().getTime() - startMillis) + " -----");
    }

    private Map<RoutePoint2, GraphNode> indexPoints(MapOverlays source) {

        Map<RoutePoint2, GraphNode> result = new HashMap<>();
        // A point listed under two stops keeps the node of the stop visited last, since put
        // replaces the earlier entry.
        for (TransportStop stop : source.getStops()) {
            for (RoutePoint2 p : stop.getPoints()) {
                result.put(p, new GraphNode(stop, p));
            }
        }
        return result;
    }

    public List<RouteSegment> findRoute(TransportStop start, TransportStop end) throws InterruptedException {

        AppUtils.logDebug("----- SEARCH START -----");
        long startMillis = new Date().getTime();

        List<RouteSegment> result = new ArrayList<>();

        // Uses whichever point the stop's set yields first. A stop with no points, such as one
        // from TransportStop.fromLatLng, makes next() throw NoSuchElementException.
        GraphNode startNode = nodeByPoint.get(start.getPoints().iterator().next());
        GraphNode endNode = nodeByPoint.get(end.getPoints().iterator().next());

        ShortestPathFinder finder = new ShortestPathFinder(graph);
        finder.search(startNode);
        LinkedList<GraphNode> nodes = finder.buildPath(endNode);

        // No path, or start and end on the same node, gives an empty list; buildPath returns null
        // in both cases.
        if (nodes == null || nodes.size() < 2) return result;

        List<GraphEdge> edges = new ArrayList<>();

        for (int i = 0; i < nodes.size() - 1; i++) {
            edges.add(graph.get(nodes.get(i), nodes.get(i + 1)));
        }

        for (GraphEdge edge : edges) {
            result.add(RouteSegment.create(edge));
        }

        // merge adjacent segments

        boolean haveMerged = true;

        // Each pass merges only disjoint neighbouring pairs, so a longer run needs more passes.
        // For A, B, C where every merge succeeds, pass one gives [AB, C], pass two gives [ABC],
        // and pass three finds nothing and stops.
        while (haveMerged) {

            haveMerged = false;
            List<RouteSegment> fold = new ArrayList<>();

            for (int i = 0; i < result.size(); i++) {

                // The last segment has no right neighbour, and a null from merge means the two
                // segments cannot be joined.
                RouteSegment folded = i < result.size() - 1 ? result.get(i).merge(result.get(i + 1)) : null;

                if (folded != null) {
                    fold.add(folded);
                    // Skips the partner that was just folded into the merged segment.
                    i++;
                    haveMerged = true;
                    continue;
                }

                fold.add(result.get(i));
            }

            result = fold;
        }

        AppUtils.logDebug("----- SEARCH DONE, MILLIS: " + LocaleFormats.formatInteger(new Date().getTime() - startMillis) + " -----");

        return result;
    }

    TwoKeyMap<GraphNode, GraphNode, GraphEdge> addRideEdges(MapOverlays source, Map<RoutePoint2, GraphNode> nodeByPoint) {

        TwoKeyMap<GraphNode, GraphNode, GraphEdge> result = new TwoKeyMap<>();

        for (TransportStop stop : source.getStops()) {
            for (RoutePoint2 from : stop.getPoints()) {

                // A point with no following point returns a null pair and adds no ride edge.
                NullSafePair<RoutePoint2, Float> next = from.getEdgeTo();
                if (next == null) continue;

                GraphNode start = nodeByPoint.get(from);
                GraphNode end = nodeByPoint.get(next.first);

                // Ride edges carry the constant 1 and the pair's float truncated to int, so 152.7
                // becomes 152.
                result.put(start, end, new GraphEdge(start, end, 1, GraphEdge.EdgeType.RIDE, (int) (float) next.second));
            }
        }

        return result;
    }

    TwoKeyMap<GraphNode, GraphNode, GraphEdge> addSameStopEdges(MapOverlays source, Map<RoutePoint2, GraphNode> nodeByPoint) {

        TwoKeyMap<GraphNode, GraphNode, GraphEdge> result = new TwoKeyMap<>();

        for (TransportStop stop : source.getStops()) {

            List<RoutePoint2> points = new ArrayList<>(stop.getPoints());
            if (points.size() == 1) continue;

            for (int i = 0; i < points.size(); i++) {
                // Every ordered pair of distinct points gets an edge, so 3 points at one stop give
                // 6 edges.
                for (int j = 0; j < points.size(); j++) {
                    if (i == j) continue;
                    GraphNode start = nodeByPoint.get(points.get(i));
                    GraphNode end = nodeByPoint.get(points.get(j));
                    result.put(start, end, new GraphEdge(start, end, 3, GraphEdge.EdgeType.TRANSFER_SAME_STOP, 0));
                }
            }
        }

        return result;
    }

    TwoKeyMap<GraphNode, GraphNode, GraphEdge> addWalkEdges(MapOverlays source, Map<RoutePoint2, GraphNode> nodeByPoint) {

        TwoKeyMap<GraphNode, GraphNode, GraphEdge> result = new TwoKeyMap<>();
        List<TransportStop> stops = source.getStops();

        // Compares every ordered pair of stops, so the work grows with the square of the stop
        // count.
        for (int i = 0; i < stops.size(); i++) {
            for (int j = 0; j < stops.size(); j++) {

                if (i == j) continue;

                float distance = Route.distanceBetween(stops.get(i).getLatLng(), stops.get(j).getLatLng());
                // Written as a negation so that a NaN distance is skipped as well; only stops less
                // than 1000 apart are linked.
                if (!(distance < 1000)) continue;

                Set<RoutePoint2> fromSet = stops.get(i).getPoints();
                Set<RoutePoint2> toSet = stops.get(j).getPoints();

                for (RoutePoint2 from : fromSet) {
                    for (RoutePoint2 to : toSet) {
                        // Every point of one stop is linked to every point of the other, with the
                        // constant 10 and the distance truncated to int.
                        GraphEdge edge = new GraphEdge(nodeByPoint.get(from), nodeByPoint.get(to), 10, GraphEdge.EdgeType.TRANSFER_WALK, (int) distance);
                        result.put(nodeByPoint.get(from), nodeByPoint.get(to), edge);
                    }
                }
            }
        }

        return result;
    }
}
