package com.garratro.billet.clientv2.control;

/**
 * How RouteFinder weighs a trip. Every ride edge (one stop to the next) costs rideWeight and every
 * walk edge costs walkWeight, whatever its length; two stops are joined on foot when the squared
 * planar difference of their coordinates is under maxDistance (degrees squared).
 * TIME takes the fewest hops, walking up to about 550 m between stops; WALK walks less (about
 * 330 m, and only between stops of different routes) and pays more for each walk.
 */
public enum RouteMode {

    TIME(0.005, 1, 3),
    WALK(0.003, 1, 10);

    private final double maxOffset;
    private final int rideWeight;
    private final int walkWeight;

    RouteMode(double maxOffset, int rideWeight, int walkWeight) {
        this.maxOffset = maxOffset;
        this.rideWeight = rideWeight;
        this.walkWeight = walkWeight;
    }

    /**
     * The square of the largest coordinate offset that is walked.
     */
    public double maxDistance() {
        return maxOffset * maxOffset;
    }

    public int rideWeight() {
        return rideWeight;
    }

    public int walkWeight() {
        return walkWeight;
    }
}
