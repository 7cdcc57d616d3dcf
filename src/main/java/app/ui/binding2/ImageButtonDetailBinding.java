/*
 * Binds a detail row rooted at a LinearLayout holding a primary image, a secondary image, a dark
 * image button, a title and a RelativeLayout content area. Only bind is provided: it takes an
 * already inflated view, checks the five children in order, and throws naming the first absent
 * one. There is no inflate or getRoot, so callers inflate the layout themselves and keep their own
 * reference to the root.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.ImageButtonPrimaryDark;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

public final class ImageButtonDetailBinding {
  private final LinearLayout rootView;

  public final ImageButtonPrimaryDark button;

  public final RelativeLayout contentLayout;

  public final ImageView image;

  public final ImageView secondaryImage;

  public final TextViewPrimaryDark title;

  private ImageButtonDetailBinding(LinearLayout rootView,
      ImageButtonPrimaryDark button, RelativeLayout contentLayout,
      ImageView image, ImageView secondaryImage,
      TextViewPrimaryDark title) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.image = image;
    this.secondaryImage = secondaryImage;
    this.title = title;
  }

  /**
   * Lookups go image, button, secondary image, content, then title; a root holding only the image
   * and button yields a message naming detailSecondaryImage.
   */
  public static ImageButtonDetailBinding bind(View rootView) {
    int id = ResourceIds.detailImage;
    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (image != null) {
      id = ResourceIds.detailButton;
      ImageButtonPrimaryDark button = (ImageButtonPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (button != null) {
        id = ResourceIds.detailSecondaryImage;
        ImageView secondaryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (secondaryImage != null) {
          id = ResourceIds.detailContent;
          RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
          if (contentLayout != null) {
            id = ResourceIds.detailTitle;
            TextViewPrimaryDark title = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
              // The root is cast to LinearLayout only after all five children are found; a root of
              // another class throws ClassCastException here.
              return new ImageButtonDetailBinding((LinearLayout) rootView, button, contentLayout, image, secondaryImage, title);
            }
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }
}
