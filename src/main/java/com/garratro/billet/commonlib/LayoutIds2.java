/*
 * Holds two integer resource id constants, each assigned once in the static initializer.
 */
package com.garratro.billet.commonlib;

public final class LayoutIds2 {

    public static final int firstResId;

    public static final int secondResId;

    static {

        firstResId = 2130968877;
        secondResId = 2130968909;

    }

}
