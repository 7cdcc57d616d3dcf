/*
 * Callbacks for a View's click, attach and detach, plus a dismissal.
 */
package app.ui.callback;

import android.view.View;

public interface ViewCallbacks {
    void onViewClicked(View v);
    void onViewAttached(View v);
    void onViewDetached(View v);
    void onDismissed();
}
