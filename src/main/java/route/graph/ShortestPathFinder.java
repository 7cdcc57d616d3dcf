/*
 * Runs Dijkstra's algorithm over the adjacency map, summing the integer edge weights; the edges'
 * distance field plays no part. Each step scans the frontier set for the smallest tentative
 * distance. findShortestPaths must be called before pathTo, because it creates the maps that
 * pathTo reads. Each call also resets all search state, so one instance can search again from
 * another source.
 */
package route.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShortestPathFinder {

    /**
     * The search state fields stay null until findShortestPaths runs.
     */
    private Set<StopNode> settled;
    private Set<StopNode> frontier;
    private Map<StopNode, StopNode> previous;
    private Map<StopNode, Integer> distances;
    private final LinkedHashMap<StopNode, LinkedHashMap<StopNode, GraphEdge>> graph;

    ShortestPathFinder(Graph graph) {
        this.graph = graph.graph;
    }

    private void relax(StopNode node) {
        for (StopNode neighbour : unsettledNeighbors(node)) {
            // The strict comparison keeps the first predecessor found when two routes tie.
            // distanceTo(node) is finite here, since node came off the frontier, so the comparison
            // does not meet the MAX_VALUE sentinel on that side.
            if (distanceTo(neighbour) > distanceTo(node) + edgeWeight(node, neighbour)) {
                distances.put(neighbour, distanceTo(node) + edgeWeight(node, neighbour));
                previous.put(neighbour, node);
                // Settled nodes are never re-added to the frontier, so each node is settled at
                // most once.
                frontier.add(neighbour);
            }
        }
    }

    private int edgeWeight(StopNode fromNode, StopNode toNode) {
        return graph.get(fromNode).get(toNode).weight;
    }

    private StopNode closestUnsettled(Set<StopNode> nodes) {
        StopNode closest = null;
        for (StopNode node : nodes) {
            // A linear scan; when distances tie, the set's iteration order decides which node is
            // chosen.
            if (closest == null || distanceTo(node) < distanceTo(closest)) {
                closest = node;
            }
        }
        return closest;
    }

    private List<StopNode> unsettledNeighbors(StopNode node) {
        List<StopNode> unsettledNeighbours = new ArrayList<StopNode>();
        for (StopNode neighbour : graph.get(node).keySet()) {
            if (!isSettled(neighbour)) {
                unsettledNeighbours.add(neighbour);
            }
        }
        return unsettledNeighbours;
    }

    private int distanceTo(StopNode node) {
        Integer distance = distances.get(node);
        if (distance == null) {
            // Integer.MAX_VALUE marks a node with no distance yet, so any real path length
            // compares as shorter.
            return Integer.MAX_VALUE;
        } else {
            return distance;
        }
    }

    private boolean isSettled(StopNode node) {
        return settled.contains(node);
    }

    void findShortestPaths(StopNode source) throws InterruptedException {
        settled = new HashSet<StopNode>();
        frontier = new HashSet<StopNode>();
        distances = new HashMap<StopNode, Integer>();
        previous = new HashMap<StopNode, StopNode>();

        distances.put(source, 0);
        frontier.add(source);

        // Runs until every node reachable from the source is settled, checking for interruption
        // after each step so a caller can cancel the search.
        while (frontier.size() > 0) {
            StopNode current = closestUnsettled(frontier);
            settled.add(current);
            frontier.remove(current);
            relax(current);
            if (Thread.interrupted()) throw new InterruptedException();
        }
    }

    LinkedList<StopNode> pathTo(StopNode target) {
        LinkedList<StopNode> result = new LinkedList<>();
        // Returns null when the target has no predecessor, meaning it is either unreached or the
        // source itself.
        if (previous.get(target) == null) return null;
        // Follows predecessors back to the source, then reverses the list. Example: with C←B and
        // B←A, the walk collects C, B, A, which reverses to A, B, C.
        while (true) {
            result.add(target);
            if (previous.get(target) == null) {
                break;
            }
            target = previous.get(target);
        }
        Collections.reverse(result);
        return result;
    }
}
