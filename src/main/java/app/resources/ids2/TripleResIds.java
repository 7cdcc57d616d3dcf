/*
 * Holds three consecutive integer constants and nothing else.
 */
package app.resources.ids2;

/**
 * Final class whose only members are three constants.
 */
public final class TripleResIds {
    public static final int VALUE_A = 2131165367;
    public static final int VALUE_B = 2131165368;
    public static final int VALUE_C = 2131165369;
}
