package app.route2;

/**
 * A directed edge of the route graph. weight is what the search adds up; cost is carried into the
 * segment built from the edge (the ridden or walked distance in metres, 0 for a change at the
 * same stop).
 */
class GraphEdge {

    enum EdgeType {
        RIDE, TRANSFER_SAME_STOP, TRANSFER_WALK
    }

    final GraphNode from;

    final GraphNode to;

    final int weight;

    final EdgeType type;

    final int cost;

    GraphEdge(GraphNode from, GraphNode to, int weight, EdgeType type, int cost) {
        this.from = from;
        this.to = to;
        this.weight = weight;
        this.type = type;
        this.cost = cost;
    }
}
