package route.graph;

/**
 * A directed edge of the stop graph. weight is what the search adds up; distance is only kept for
 * walk legs (the planar offset times 100000), ride edges carry 0.
 */
class GraphEdge {
    final StopNode from;
    final StopNode to;
    final int weight;
    final boolean ride;
    final int distance;

    GraphEdge(StopNode from, StopNode to, int weight, boolean ride, int distance) {
        this.from = from;
        this.to = to;
        this.weight = weight;
        this.ride = ride;
        this.distance = distance;
    }

    @Override
    public String toString() {
        return from + (ride ? " -ride-> " : " -walk-> ") + to + " (" + weight + ")";
    }
}
