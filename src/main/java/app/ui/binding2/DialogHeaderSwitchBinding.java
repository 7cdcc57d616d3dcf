/*
 * Binds a dialog layout made of a header, a message text, an accent switch and a footer, exposing
 * each as a public final field. inflate creates the view tree and bind resolves the four children
 * in a fixed order. bind throws as soon as one is missing, so a returned binding never holds a
 * null field.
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
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

public final class DialogHeaderSwitchBinding {
  private final LinearLayout rootView;

  public final SwitchAccent accentSwitch;

  public final LinearLayoutDialogFooter footer;

  public final TextViewDialogHeader header;

  public final TextView message;

  private DialogHeaderSwitchBinding(LinearLayout rootView,
      SwitchAccent accentSwitch, LinearLayoutDialogFooter footer,
      TextViewDialogHeader header, TextView message) {
    this.rootView = rootView;
    this.accentSwitch = accentSwitch;
    this.footer = footer;
    this.header = header;
    this.message = message;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run switch, footer, header, then message; if the switch and footer are found but the
   * header is not, id still holds switchDialogHeader and the message names that resource.
   */
  public static DialogHeaderSwitchBinding bind(View rootView) {
    int id = ResourceIds.switchDialogSwitch;
    SwitchAccent accentSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
    if (accentSwitch != null) {
      id = ResourceIds.switchDialogFooter;
      LinearLayoutDialogFooter footer = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
      if (footer != null) {
        id = ResourceIds.switchDialogHeader;
        TextViewDialogHeader header = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
          id = ResourceIds.switchDialogMessage;
          TextView message = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (message != null) {
            // The root is cast only after every child is found; a root that is not a LinearLayout
            // raises ClassCastException rather than the missing-view exception.
            return new DialogHeaderSwitchBinding((LinearLayout) rootView, accentSwitch, footer, header, message);
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static DialogHeaderSwitchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogHeaderSwitchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing true for attachToParent with a null parent throws NullPointerException at addView;
    // the one-argument overload avoids this by passing false.
    View view = inflater.inflate(LayoutIds.dialogHeaderSwitch, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
