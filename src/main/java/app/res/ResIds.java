/*
 * Holds fixed integer resource identifiers as public constants for other code to use.
 */
package app.res;

// Raw resource identifiers.
public final class ResIds {
    public static final int titleResId = 2131886713;
    public static final int labelResId = 2131886725;
    public static final int hintResId = 2131886726;
}
