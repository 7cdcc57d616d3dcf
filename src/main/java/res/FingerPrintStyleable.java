package res;

import enr.transit.maf.R;

/**
 * Attributes of FingerPrintView: its state (off, on, error in the order of FingerPrintView.State).
 */
public final class FingerPrintStyleable {

    public static final int[] FingerPrintView = R.styleable.FingerPrintView;
    public static final int FingerPrintView_state = R.styleable.FingerPrintView_state;

}
