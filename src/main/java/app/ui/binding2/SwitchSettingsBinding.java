/*
 * Binds a settings dialog layout rooted at a RelativeLayout with a header, a content layout, four
 * accent switches, a message bar, a light button and a footer. bind resolves nine children in a
 * nested chain and returns a binding only when every one of them exists. Otherwise it throws
 * naming the first absent id. inflate inflates the layout, optionally adds it to parent and then
 * binds, so both paths apply the same checks.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

public final class SwitchSettingsBinding {
  private final RelativeLayout rootView;

  public final CommonButtonLight button;

  public final LinearLayout contentLayout;

  public final LinearLayoutDialogFooter footer;

  public final TextViewDialogHeader header;

  public final MessageBar messageBar;

  /**
   * The four switch fields are declared first, fourth, second, third; each is tied to its own
   * settings switch id by the argument order in bind, not by where it is declared.
   */
  public final SwitchAccent switchFirst;

  public final SwitchAccent switchFourth;

  public final SwitchAccent switchSecond;

  public final SwitchAccent switchThird;

  /**
   * Four parameters share the SwitchAccent type, and bind passes them first, second, third,
   * fourth; a swap there would still compile but would put switches in the wrong fields.
   */
  private SwitchSettingsBinding(RelativeLayout rootView,
      CommonButtonLight button, MessageBar messageBar,
      LinearLayoutDialogFooter footer, LinearLayout contentLayout,
      SwitchAccent switchFirst, SwitchAccent switchSecond,
      SwitchAccent switchThird, SwitchAccent switchFourth,
      TextViewDialogHeader header) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.footer = footer;
    this.header = header;
    this.messageBar = messageBar;
    this.switchFirst = switchFirst;
    this.switchFourth = switchFourth;
    this.switchSecond = switchSecond;
    this.switchThird = switchThird;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SwitchSettingsBinding bind(View rootView) {
    int id = ResourceIds.settingsButton;
    CommonButtonLight button = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
    if (button != null) {
      // ResourceIds.messageBar is the same id DialogPasswordBinding looks up for its message bar.
      id = ResourceIds.messageBar;
      MessageBar messageBar = (MessageBar) ViewBindings.findChildViewById(rootView, id);
      if (messageBar != null) {
        id = ResourceIds.settingsFooter;
        LinearLayoutDialogFooter footer = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
        if (footer != null) {
          id = ResourceIds.settingsContent;
          LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
          if (contentLayout != null) {
            id = ResourceIds.settingsFirstSwitch;
            SwitchAccent switchFirst = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
            if (switchFirst != null) {
              id = ResourceIds.settingsSecondSwitch;
              SwitchAccent switchSecond = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
              if (switchSecond != null) {
                id = ResourceIds.settingsThirdSwitch;
                SwitchAccent switchThird = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
                if (switchThird != null) {
                  id = ResourceIds.settingsFourthSwitch;
                  SwitchAccent switchFourth = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
                  if (switchFourth != null) {
                    // The header is looked up last, so a layout missing both a switch and the
                    // header reports only the switch.
                    id = ResourceIds.settingsHeader;
                    TextViewDialogHeader header = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
                    if (header != null) {
                      return new SwitchSettingsBinding((RelativeLayout) rootView, button, messageBar, footer, contentLayout, switchFirst, switchSecond, switchThird, switchFourth, header);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // The message is built from the last id tried, for example settingsThirdSwitch when the first
    // two switches were found but the third was not.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }

  public static SwitchSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SwitchSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root rather than parent, which bind then
    // casts to RelativeLayout; addView attaches it only when asked and needs a non-null parent.
    View view = inflater.inflate(LayoutIds.switchSettings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
