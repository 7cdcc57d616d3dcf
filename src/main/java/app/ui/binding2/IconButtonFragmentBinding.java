/*
 * Binds a fragment layout rooted at a CustomFragmentContainerRelative that holds two right-icon
 * buttons, two linear layouts, a frame, an accent image button, a title, a label and a divider.
 * bind walks nine lookups in a nested chain and returns a binding only when all of them succeed.
 * Otherwise the first missing id is reported in a NullPointerException. inflate delegates to bind
 * after inflating and optionally attaching the view, and getRoot returns the container.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

public final class IconButtonFragmentBinding {
  private final CustomFragmentContainerRelative rootView;

  public final CommonButtonRightIcon firstIconButton;

  public final LinearLayout firstLayout;

  public final FrameLayout frame;

  public final ImageButtonAccent imageButton;

  public final TextView label;

  public final CommonButtonRightIcon secondIconButton;

  public final LinearLayout secondLayout;

  public final TextViewPrimaryDark title;

  public final View divider;

  /**
   * Some parameters share a type: firstIconButton with secondIconButton, and firstLayout with
   * secondLayout. Swapping either pair in the call from bind still compiles, so their order must
   * be checked by hand.
   */
  private IconButtonFragmentBinding(CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon firstIconButton,
      CommonButtonRightIcon secondIconButton, FrameLayout frame,
      LinearLayout firstLayout, LinearLayout secondLayout,
      ImageButtonAccent imageButton, TextViewPrimaryDark title,
      TextView label, View divider) {
    this.rootView = rootView;
    this.firstIconButton = firstIconButton;
    this.secondIconButton = secondIconButton;
    this.frame = frame;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.imageButton = imageButton;
    this.title = title;
    this.label = label;
    this.divider = divider;
  }

  public CustomFragmentContainerRelative getRoot() {
    return rootView;
  }

  public static IconButtonFragmentBinding bind(View rootView) {
    int id = ResourceIds.firstIconButton;
    CommonButtonRightIcon firstIconButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
    if (firstIconButton != null) {
      id = ResourceIds.secondIconButton;
      CommonButtonRightIcon secondIconButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
      if (secondIconButton != null) {
        id = ResourceIds.frame;
        FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frame != null) {
          id = ResourceIds.firstLayout;
          LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
          if (firstLayout != null) {
            id = ResourceIds.secondLayout;
            LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondLayout != null) {
              id = ResourceIds.imageButton;
              ImageButtonAccent imageButton = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
              if (imageButton != null) {
                id = ResourceIds.iconFragmentTitle;
                TextViewPrimaryDark title = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
                if (title != null) {
                  id = ResourceIds.label;
                  TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (label != null) {
                    id = ResourceIds.divider;
                    // The divider is taken as a plain View with no cast, so a view of any type
                    // under this id is accepted; only its absence fails.
                    View divider = ViewBindings.findChildViewById(rootView, id);
                    if (divider != null) {
                      // Casting rootView to CustomFragmentContainerRelative is the last step,
                      // after all nine children are found; a root of another class throws
                      // ClassCastException here.
                      return new IconButtonFragmentBinding((CustomFragmentContainerRelative) rootView, firstIconButton, secondIconButton, frame, firstLayout, secondLayout, imageButton, title, label, divider);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // id holds the last id tried. For example, if firstIconButton, secondIconButton and frame
    // succeed and firstLayout is missing, id is firstLayout and the message names that resource.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static IconButtonFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static IconButtonFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the inflated root rather than parent; addView then
    // attaches it when requested, which needs a non-null parent.
    View view = inflater.inflate(LayoutIds.iconButtonFragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
