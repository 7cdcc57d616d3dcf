package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Resource ids.
 */
public final class ResourceIds2 {
    /**
     * Both values are set once in the static block.
     */
    public static final int firstResourceId;
    public static final int secondResourceId;

    static {
        firstResourceId = 2130903049;
        secondResourceId = 2130903050;
    }

    // Named references to resources, as the callers use them
    public static final int ITEM_LAYOUT_ID = R.array.locale_codes;
    public static final int ROW_LAYOUT_ID = R.array.locale_names;
}
