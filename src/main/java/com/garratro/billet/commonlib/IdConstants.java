package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Fixed resource ids, which must match the resource table of this build.
 */
public final class IdConstants {
    public static final int firstResId = 2131755009;
    public static final int secondResId = 2131755017;
    public static final int thirdResId = 2131755027;

    // Named references to resources, as the callers use them
    public static final int infoHtml = R.raw.registration_info;
}
