package com.garratro.billet.commonlib;

/**
 * Fixed resource ids, which must match the resource table of this build.
 */
public final class IdConstants {
    public static final int firstResId = 2131755009;
    public static final int secondResId = 2131755017;
    public static final int thirdResId = 2131755027;
}
