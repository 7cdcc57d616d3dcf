/*
 * Holds one map view id, assigned in a static initializer.
 */
package app.res2;

public final class ResourceIds {
    public static final int mapViewId;

    static {
        mapViewId = 2131298220;
    }
}
