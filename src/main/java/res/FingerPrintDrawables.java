/*
 * Gives the fingerprint icon's drawables short names: the still error and on icons, and six
 * animated transitions, one for each ordered pair of the off, on and error states.
 */
package res;

import enr.transit.maf.R;

/**
 * Fingerprint icon states (vectors) and the animated transitions between them.
 */
public final class FingerPrintDrawables {

    /**
     * Each name of the form X_to_Y is the animation from state X to state Y.
     */
    public static final int fingerprint_error = R.drawable.fingerprint_error;
    public static final int fingerprint_error_to_off = R.drawable.fingerprint_error_to_off;
    public static final int fingerprint_error_to_on = R.drawable.fingerprint_error_to_on;
    public static final int fingerprint_off_to_error = R.drawable.fingerprint_off_to_error;
    public static final int fingerprint_off_to_on = R.drawable.fingerprint_off_to_on;
    public static final int fingerprint_on = R.drawable.fingerprint_on;
    public static final int fingerprint_on_to_error = R.drawable.fingerprint_on_to_error;
    public static final int fingerprint_on_to_off = R.drawable.fingerprint_on_to_off;

}
