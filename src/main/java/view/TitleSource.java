/*
 * Single-method interface returning a title string through getTitle.
 */
package view;

public interface TitleSource {
    String getTitle();
}
