/*
 * Holds one static final int; being a compile-time constant, its value is copied into the code
 * that reads it.
 */
package app.resources.ids;

public final class ResIdHolderOne {
       public static final int resIdOne = 0x7f090720;
}
