/*
 * Wraps a Stop as a graph node whose identity is its internalId. Nodes built from different Stop
 * objects with the same id are therefore equal and act as the same map key.
 */
package route.graph;

import com.garratro.billet.commonlib.data.dto.Stop;

class StopNode {
    final Stop stop;

    StopNode(Stop stop) {
        this.stop = stop;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        StopNode other = (StopNode) obj;
        if (stop.internalId != other.stop.internalId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit internalId into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        return (int) (stop.internalId ^ (stop.internalId >>> 32));
    }

    @Override
    public String toString() {
        return stop.internalId + " " + stop.description;
    }
}
