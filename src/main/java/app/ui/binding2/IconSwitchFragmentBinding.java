/*
 * Binds a fragment layout with an icon button, an accent switch and a header bar whose children
 * are bound through PrimaryDarkImageBinding. bind checks the three direct children in order, then
 * binds the header bar and builds the result. inflate inflates, optionally attaches to parent, and
 * binds.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SwitchAccent;

public final class IconSwitchFragmentBinding {
  private final CustomFragmentContainerRelative rootView;

  public final SwitchAccent accentSwitch;

  public final CommonButtonRightIcon iconButton;

  public final PrimaryDarkImageBinding content;

  private IconSwitchFragmentBinding(CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon iconButton, SwitchAccent accentSwitch,
      PrimaryDarkImageBinding content) {
    this.rootView = rootView;
    this.accentSwitch = accentSwitch;
    this.iconButton = iconButton;
    this.content = content;
  }

  public CustomFragmentContainerRelative getRoot() {
    return rootView;
  }

  public static IconSwitchFragmentBinding bind(View rootView) {
    // The ids ResourceIds.button and ResourceIds.headerBar are the same ones
    // IconListFragmentBinding uses, and both bindings require a header bar under headerBar that
    // PrimaryDarkImageBinding accepts.
    int id = ResourceIds.button;
    CommonButtonRightIcon iconButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
    if (iconButton != null) {
      id = ResourceIds.fragmentSwitch;
      SwitchAccent accentSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
      if (accentSwitch != null) {
        id = ResourceIds.headerBar;
        View contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView != null) {
          // This nested bind throws if the header bar lacks its image, button or title, so the
          // message then names that inner id rather than headerBar.
          PrimaryDarkImageBinding content = PrimaryDarkImageBinding.bind(contentView);
          return new IconSwitchFragmentBinding((CustomFragmentContainerRelative) rootView, iconButton, accentSwitch, content);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static IconSwitchFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static IconSwitchFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout root as the returned view so bind casts the right object;
    // addView attaches it afterwards only when asked and needs a non-null parent.
    View view = inflater.inflate(LayoutIds.iconSwitchFragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
