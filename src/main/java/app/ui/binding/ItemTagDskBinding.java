/*
 * Binds the tag item layout, a frame holding card details, fare information, logos, an active
 * label and an action button, into one object of final view fields. Both inflate methods build the
 * tree from the item layout and pass it to bind. Bind looks up each child in a fixed order and
 * constructs the binding only after all eleven are found. A missing child stops the lookups and
 * raises an exception naming it, so callers never receive a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class ItemTagDskBinding {
  /**
   * Root of the item and the only non-public field; callers read it through getRoot.
   */
  private final FrameLayout rootView;

  public final ImageButtonAccent btnAction;

  public final LinearLayout containerContent;

  public final RelativeLayout containerFare;

  public final TextView fareDates;

  public final TextViewPrimaryDark fareName;

  public final TextViewPrimaryDark farePrice;

  public final ImageView itemTagBrandingLogo;

  public final ImageViewAccent logoNfcPhone;

  public final TextView textActive;

  public final TextViewPrimaryDark textCardName;

  public final TextViewPrimaryDark textPan;

  /**
   * Called only from bind, after every argument has been checked for null.
   */
  private ItemTagDskBinding(FrameLayout rootView, ImageButtonAccent btnAction,
      LinearLayout containerContent, RelativeLayout containerFare,
      TextView fareDates, TextViewPrimaryDark fareName,
      TextViewPrimaryDark farePrice, ImageView itemTagBrandingLogo,
      ImageViewAccent logoNfcPhone, TextView textActive,
      TextViewPrimaryDark textCardName, TextViewPrimaryDark textPan) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.containerContent = containerContent;
    this.containerFare = containerFare;
    this.fareDates = fareDates;
    this.fareName = fareName;
    this.farePrice = farePrice;
    this.itemTagBrandingLogo = itemTagBrandingLogo;
    this.logoNfcPhone = logoNfcPhone;
    this.textActive = textActive;
    this.textCardName = textCardName;
    this.textPan = textPan;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemTagDskBinding inflate(LayoutInflater inflater) {
    // Without a parent, the root's layout parameters from its layout tag are not applied, so
    // whoever adds the view later must supply them. Attaching is off, so the null parent is never
    // touched.
    return inflate(inflater, null, false);
  }

  public static ItemTagDskBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, and attaching is done by hand below, so root stays the inflated
    // item rather than the parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.item_tag_dsk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemTagDskBinding bind(View rootView) {
    // Set before each lookup, so after a break it identifies the view that was not found.
    int id;
    missingId: {
      // The lookups run in this order; if several children are missing, only the first one reached
      // is reported.
      id = R.id.btn_action;
      ImageButtonAccent btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.container_content;
      LinearLayout containerContent = ViewBindings.findChildViewById(rootView, id);
      if (containerContent == null) {
        break missingId;
      }

      id = R.id.container_fare;
      RelativeLayout containerFare = ViewBindings.findChildViewById(rootView, id);
      if (containerFare == null) {
        break missingId;
      }

      id = R.id.fare_dates;
      TextView fareDates = ViewBindings.findChildViewById(rootView, id);
      if (fareDates == null) {
        break missingId;
      }

      id = R.id.fare_name;
      TextViewPrimaryDark fareName = ViewBindings.findChildViewById(rootView, id);
      if (fareName == null) {
        break missingId;
      }

      id = R.id.fare_price;
      TextViewPrimaryDark farePrice = ViewBindings.findChildViewById(rootView, id);
      if (farePrice == null) {
        break missingId;
      }

      id = R.id.item_tag_branding_logo;
      ImageView itemTagBrandingLogo = ViewBindings.findChildViewById(rootView, id);
      if (itemTagBrandingLogo == null) {
        break missingId;
      }

      id = R.id.logo_nfc_phone;
      ImageViewAccent logoNfcPhone = ViewBindings.findChildViewById(rootView, id);
      if (logoNfcPhone == null) {
        break missingId;
      }

      id = R.id.text_active;
      TextView textActive = ViewBindings.findChildViewById(rootView, id);
      if (textActive == null) {
        break missingId;
      }

      id = R.id.text_card_name;
      TextViewPrimaryDark textCardName = ViewBindings.findChildViewById(rootView, id);
      if (textCardName == null) {
        break missingId;
      }

      id = R.id.text_pan;
      TextViewPrimaryDark textPan = ViewBindings.findChildViewById(rootView, id);
      if (textPan == null) {
        break missingId;
      }

      // The FrameLayout cast assumes the layout's root is a FrameLayout and otherwise throws
      // ClassCastException, after all the child checks have passed.
      return new ItemTagDskBinding((FrameLayout) rootView, btnAction, containerContent,
          containerFare, fareDates, fareName, farePrice, itemTagBrandingLogo, logoNfcPhone,
          textActive, textCardName, textPan);
    }
    // Throwing NullPointerException instead of returning null makes a mismatch between layout and
    // binding fail at bind time rather than at a later field access.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
