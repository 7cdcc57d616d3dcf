/*
 * Holds three fixed integer resource identifiers as public constants.
 */
package app.ids;

public final class FeedbackResIds {
    public static final int firstResId = 2131297388;
    public static final int secondResId = 2131298035;
    public static final int thirdResId = 2131298225;
}
