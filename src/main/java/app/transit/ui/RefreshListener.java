/*
 * Callback for a refresh request and for changes to the query text.
 */
package app.transit.ui;

public interface RefreshListener {
    void onRefresh();

    void onQueryChanged(String query);
}
