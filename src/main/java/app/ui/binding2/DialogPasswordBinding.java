/*
 * Binds a password dialog layout with a header, a label, a password field, a text field, a string
 * spinner, a message bar, two buttons and a footer. bind resolves the nine children in a nested
 * chain, each lookup guarded by a null check. It builds the binding only when all of them exist;
 * otherwise it throws naming the first absent one. The inflate overloads inflate the layout,
 * optionally add it to a parent, then delegate to bind, so both entry points enforce the same
 * checks.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

public final class DialogPasswordBinding {
  private final LinearLayout rootView;

  public final CommonButtonLightAccent accentButton;

  public final CommonButtonLight lightButton;

  public final LinearLayoutDialogFooter footer;

  public final TextViewDialogHeader header;

  public final TextView label;

  public final MessageBar messageBar;

  public final CommonPassword password;

  public final SpinnerString spinner;

  public final CommonText text;

  /**
   * Parameters follow the lookup order in bind, not the field declaration order; the constructor
   * is private, so bind is its only caller and must pass arguments in this same order.
   */
  private DialogPasswordBinding(LinearLayout rootView,
      CommonButtonLightAccent accentButton, CommonButtonLight lightButton,
      MessageBar messageBar, LinearLayoutDialogFooter footer,
      TextViewDialogHeader header, CommonPassword password,
      CommonText text, SpinnerString spinner, TextView label) {
    this.rootView = rootView;
    this.accentButton = accentButton;
    this.lightButton = lightButton;
    this.messageBar = messageBar;
    this.footer = footer;
    this.header = header;
    this.password = password;
    this.text = text;
    this.spinner = spinner;
    this.label = label;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each cast assumes the layout declares the view with that class; a view found under the right
   * id but of another type raises ClassCastException instead of the missing-view exception.
   */
  public static DialogPasswordBinding bind(View rootView) {
    int id = ResourceIds.accentButton;
    CommonButtonLightAccent accentButton = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, id);
    if (accentButton != null) {
      id = ResourceIds.button;
      CommonButtonLight lightButton = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
      if (lightButton != null) {
        id = ResourceIds.messageBar;
        MessageBar messageBar = (MessageBar) ViewBindings.findChildViewById(rootView, id);
        if (messageBar != null) {
          id = ResourceIds.passwordDialogFooter;
          LinearLayoutDialogFooter footer = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
          if (footer != null) {
            id = ResourceIds.passwordDialogHeader;
            TextViewDialogHeader header = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
            if (header != null) {
              id = ResourceIds.password;
              CommonPassword password = (CommonPassword) ViewBindings.findChildViewById(rootView, id);
              if (password != null) {
                id = ResourceIds.passwordDialogText;
                CommonText text = (CommonText) ViewBindings.findChildViewById(rootView, id);
                if (text != null) {
                  id = ResourceIds.passwordDialogSpinner;
                  SpinnerString spinner = (SpinnerString) ViewBindings.findChildViewById(rootView, id);
                  if (spinner != null) {
                    id = ResourceIds.label;
                    TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (label != null) {
                      return new DialogPasswordBinding((LinearLayout) rootView, accentButton, lightButton, messageBar, footer, header, password, text, spinner, label);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached whenever any lookup returned null. getResourceName turns the id still held in id
    // into the resource's full name, so the message points to the exact missing child. For
    // example, it names passwordDialogSpinner when the text field was found but the spinner was
    // not.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static DialogPasswordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With true as the last argument, inflate would return parent instead of the layout root and
    // bind would cast the wrong view; false keeps the root and still gives it layout parameters
    // from parent.
    View view = inflater.inflate(LayoutIds.dialogPassword, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
