/*
 * Finds least-cost paths from one node over a TwoKeyMap adjacency map using Dijkstra's method,
 * summing each edge's weight. search must run before buildPath, because it creates the distance,
 * predecessor, frontier and visited state that buildPath reads. Each call to search replaces that
 * state.
 */
package app.route2;

import app.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShortestPathFinder {

    private Map<GraphNode, Integer> distances;

    private Map<GraphNode, GraphNode> predecessors;

    private Set<GraphNode> frontier;

    private Set<GraphNode> visited;

    private final TwoKeyMap<GraphNode, GraphNode, GraphEdge> graph;

    ShortestPathFinder(TwoKeyMap<GraphNode, GraphNode, GraphEdge> graph) {
        this.graph = graph;
    }

    /**
     * Only unvisited neighbours are updated. A lower total replaces the stored distance and
     * predecessor, and because frontier is a set it keeps one entry per node.
     */
    private void relax(GraphNode candidate) {
        for (GraphNode neighbour : neighborsOf(candidate)) {
            if (distanceOf(neighbour) > distanceOf(candidate) + edgeCost(candidate, neighbour)) {
                distances.put(neighbour, distanceOf(candidate) + edgeCost(candidate, neighbour));
                predecessors.put(neighbour, candidate);
                frontier.add(neighbour);
            }
        }
    }

    private int edgeCost(GraphNode v1, GraphNode v2) {
        return graph.get(v1, v2).weight;
    }

    /**
     * A linear scan, so each step costs the size of the frontier; on a tie, the first node the set
     * yields wins.
     */
    private GraphNode pickClosest(Set<GraphNode> graphNodes) {
        GraphNode closest = null;
        for (GraphNode node : graphNodes) {
            if (closest == null) closest = node;
            else if (distanceOf(node) < distanceOf(closest))
                closest = node;
        }
        return closest;
    }

    private int distanceOf(GraphNode node) {
        Integer dist = distances.get(node);
        // Unreached nodes count as Integer.MAX_VALUE, so any reachable total beats them.
        return dist == null ? Integer.MAX_VALUE : dist;
    }

    private List<GraphNode> neighborsOf(GraphNode item) {
        List<GraphNode> result = new ArrayList<>();
        Map<GraphNode, GraphEdge> row = graph.getRow(item);
        if (row != null) for (GraphNode neighbour : row.keySet()) {
            if (!isVisited(neighbour))
                result.add(neighbour);
        }
        return result;
    }

    private boolean isVisited(GraphNode v) {
        return visited.contains(v);
    }

    void search(GraphNode from) throws InterruptedException {

        visited = new HashSet<>();
        frontier = new HashSet<>();
        distances = new HashMap<>();
        predecessors = new HashMap<>();

        distances.put(from, 0);
        frontier.add(from);

        while (frontier.size() > 0) {

            GraphNode item = pickClosest(frontier);
            visited.add(item);
            frontier.remove(item);
            relax(item);

            // Checked once per settled node; Thread.interrupted also clears the interrupt flag.
            if (Thread.interrupted()) throw new InterruptedException();
        }
    }

    LinkedList<GraphNode> buildPath(GraphNode to) {

        LinkedList<GraphNode> result = new LinkedList<>();

        // Null when the target was never reached, and also when the target is the search start,
        // which has no predecessor.
        if (predecessors.get(to) == null) return null;

        for (GraphNode current = to; ; ) {
            result.add(current);
            // With predecessors B to A and C to B, target C collects [C, B, A], which is reversed
            // to [A, B, C].
            if (predecessors.get(current) == null) break;
            current = predecessors.get(current);
        }

        Collections.reverse(result);

        return result;
    }
}
