/*
 * Holds one static final int; being a compile-time constant, its value is copied into the code
 * that reads it.
 */
package app.resources.ids;

public final class ResIdHolderThree {
       public static final int resIdThree = 0x7f110655;
}
