package app.route2;

import java.util.Objects;

/**
 * A node of the route graph: one point of a route at one stop. Two nodes are equal when they hold
 * the same stop and the same point, so a node rebuilt from a leg finds its place in the graph.
 */
class GraphNode {

    final TransportStop stop;

    final RoutePoint2 point;

    GraphNode(TransportStop stop, RoutePoint2 point) {
        this.stop = stop;
        this.point = point;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GraphNode)) return false;
        GraphNode other = (GraphNode) o;
        return Objects.equals(stop, other.stop) && Objects.equals(point, other.point);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stop, point);
    }
}
