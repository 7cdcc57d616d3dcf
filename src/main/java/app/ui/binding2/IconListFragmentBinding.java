/*
 * Binds a list fragment layout: an icon button, a header bar bound through
 * PrimaryDarkImageBinding, a ListView and an empty-state text. bind resolves these in order and
 * delegates the header bar's own children to the nested binding, so the result gives typed access
 * two levels deep. inflate inflates, optionally attaches, then binds.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;

public final class IconListFragmentBinding {
  private final CustomFragmentContainerRelative rootView;

  public final CommonButtonRightIcon iconButton;

  public final PrimaryDarkImageBinding content;

  public final ListView list;

  public final TextView emptyText;

  private IconListFragmentBinding(CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon iconButton, PrimaryDarkImageBinding content,
      ListView list, TextView emptyText) {
    this.rootView = rootView;
    this.iconButton = iconButton;
    this.content = content;
    this.list = list;
    this.emptyText = emptyText;
  }

  public CustomFragmentContainerRelative getRoot() {
    return rootView;
  }

  public static IconListFragmentBinding bind(View rootView) {
    int id = ResourceIds.button;
    CommonButtonRightIcon iconButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
    if (iconButton != null) {
      id = ResourceIds.headerBar;
      // Only the header bar view itself is looked up here. Its children are checked by
      // PrimaryDarkImageBinding.bind, which throws its own exception naming one of its ids, and
      // that happens before list and emptyText are ever looked up.
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView != null) {
        PrimaryDarkImageBinding content = PrimaryDarkImageBinding.bind(contentView);
        id = ResourceIds.list;
        ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
        if (list != null) {
          id = ResourceIds.emptyText;
          TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (emptyText != null) {
            // All four references are non-null at this point, so content, list and emptyText can
            // be used by callers without null checks.
            return new IconListFragmentBinding((CustomFragmentContainerRelative) rootView, iconButton, content, list, emptyText);
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static IconListFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static IconListFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent; the one-argument overload passes null
    // together with false.
    View view = inflater.inflate(LayoutIds.iconListFragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
