/*
 * Holds one static final int; being a compile-time constant, its value is copied into the code
 * that reads it.
 */
package app.resources.ids;

public final class ResIdHolderTwo {
       public static final int resIdTwo = 0x7f0c0192;
}
