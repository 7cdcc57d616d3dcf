package com.garratro.billet.commonlib;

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
}
