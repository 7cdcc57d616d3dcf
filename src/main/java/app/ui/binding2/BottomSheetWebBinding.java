/*
 * Wraps an inflated bottom-sheet layout holding a dialog header and a web view, and gives typed
 * final references to both. Either inflate overload inflates the layout and hands the root to
 * bind. bind can also be called directly on a view inflated elsewhere. It looks up each required
 * child and fails fast if one is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.BottomSheetWebView;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

public final class BottomSheetWebBinding {
  private final LinearLayout rootView;

  public final TextViewDialogHeader header;

  public final BottomSheetWebView webView;

  private BottomSheetWebBinding(LinearLayout rootView,
      TextViewDialogHeader header, BottomSheetWebView webView) {
    this.rootView = rootView;
    this.header = header;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BottomSheetWebBinding bind(View rootView) {
    // id is reassigned before each lookup, so when a child is missing it still holds that child's
    // id, and the exception below names that resource.
    int id = ResourceIds.webSheetHeader;
    TextViewDialogHeader header = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
    if (header != null) {
      id = ResourceIds.webView;
      BottomSheetWebView webView = (BottomSheetWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView != null) {
        return new BottomSheetWebBinding((LinearLayout) rootView, header, webView);
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static BottomSheetWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BottomSheetWebBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent without
    // attaching; attaching happens below only on request.
    View view = inflater.inflate(LayoutIds.bottomSheetWeb, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
