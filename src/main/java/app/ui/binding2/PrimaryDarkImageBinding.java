/*
 * Binds a header bar rooted at a RelativeLayout with an image, a dark image button and a title;
 * the list and switch fragment bindings use it for their headerBar child. bind checks headerImage,
 * imageButton and headerTitle in that order and throws naming the first missing one.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.ImageButtonPrimaryDark;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

public final class PrimaryDarkImageBinding {
  private final RelativeLayout rootView;

  public final ImageButtonPrimaryDark button;

  public final ImageView image;

  public final TextViewPrimaryDark title;

  private PrimaryDarkImageBinding(RelativeLayout rootView,
      ImageButtonPrimaryDark button, ImageView image,
      TextViewPrimaryDark title) {
    this.rootView = rootView;
    this.button = button;
    this.image = image;
    this.title = title;
  }

  /**
   * rootView here is the header bar view itself, so children are searched only beneath it, not
   * across the whole fragment that contains it.
   */
  public static PrimaryDarkImageBinding bind(View rootView) {
    int id = ResourceIds.headerImage;
    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (image != null) {
      id = ResourceIds.imageButton;
      ImageButtonPrimaryDark button = (ImageButtonPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (button != null) {
        id = ResourceIds.headerTitle;
        TextViewPrimaryDark title = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
          return new PrimaryDarkImageBinding((RelativeLayout) rootView, button, image, title);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }
}
