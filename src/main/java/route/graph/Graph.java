/*
 * Holds the adjacency map from source node, to target node, to edge, so the path finder can take
 * it as one value.
 */
package route.graph;

import java.util.LinkedHashMap;

class Graph {
    final LinkedHashMap<StopNode, LinkedHashMap<StopNode, GraphEdge>> graph;

    Graph(LinkedHashMap<StopNode, LinkedHashMap<StopNode, GraphEdge>> graph) {
        this.graph = graph;
    }
}
