package app.ui;

import enr.transit.maf.R;

/**
 * The attribute sets that the app's custom views read from their layout attributes.
 */
public final class ResourceStyleables {

    public static final int[] tripPointDot = R.styleable.tripPointDot;

    public static final int[] LabeledTextView = R.styleable.LabeledTextView;

    public static final int[] PathStopEdit = R.styleable.PathStopEdit;

    public static final int[] PathStopEditEx = R.styleable.PathStopEditEx;

    private ResourceStyleables() {
    }
}
