package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Integer dimension identifiers set once in the static initializer; they stay fixed at runtime.
 */
public final class DimenIds {

    public static final int firstDimenId;

    public static final int secondDimenId;

    static {

        firstDimenId = 2131165799;
        secondDimenId = 2131165800;

    }

    // Named references to resources, as the callers use them
    public static final int labelTextSize = R.dimen.label_text_size;
    public static final int valueTextSize = R.dimen.value_text_size;
}
