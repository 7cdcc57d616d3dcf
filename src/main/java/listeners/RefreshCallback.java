package listeners;

/**
 * The data behind a view changed and the views around it should be refreshed.
 */
public interface RefreshCallback {
    void onRefresh();
}
