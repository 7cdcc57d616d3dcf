/*
 * Holds two integer constants, assigned once in the static initializer.
 */
package app.ids2;

public final class DimenIds {
    public static final int marginLarge;
    public static final int marginSmall;

    static {
        marginLarge = 2131165312;
        marginSmall = 2131165313;
    }
}
