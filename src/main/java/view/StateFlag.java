/*
 * Single-method interface whose isReady returns a boolean flag.
 */
package view;

public interface StateFlag {
    boolean isReady();
}
