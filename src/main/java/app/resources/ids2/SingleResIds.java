/*
 * Holds one integer constant and nothing else.
 */
package app.resources.ids2;

/**
 * Final class whose only member is one constant.
 */
public final class SingleResIds {
    public static final int VALUE_A = 2130969583;
}
