package com.garratro.billet.commonlib;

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

}
