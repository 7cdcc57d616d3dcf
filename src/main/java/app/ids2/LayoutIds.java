/*
 * Holds three integer constants named after news layouts, each assigned once when the class
 * initializes.
 */
package app.ids2;

public final class LayoutIds {
    public static final int newsDialogLayout;
    public static final int newsItemLayout;
    public static final int newsListLayout;

    static {
        newsDialogLayout = 2130968642;
        newsItemLayout = 2130969255;
        newsListLayout = 2130969488;
    }
}
