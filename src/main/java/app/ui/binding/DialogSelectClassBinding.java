/*
 * Gives typed access to the class-selection dialog laid out in R.layout.dialog_select_class. It
 * uses the same d_seats_* id and field names as DialogSeatsBinding, but binds ten views with no
 * d_seats_btn_choose lookup, so a layout without that button still binds here. inflate creates the
 * tree and delegates to bind. bind checks each id in order and throws, naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

/**
 * Only obtainable through inflate or bind. The private constructor is fed by bind after all ten
 * lookups succeed.
 */
public final class DialogSelectClassBinding {
  private final LinearLayout rootView;

  public final MessageBar commonMsgError;

  public final LinearLayoutDialogFooter dSeatsBtn;

  public final CommonButtonLightAccent dSeatsBtnCancel;

  public final CommonButtonLight dSeatsBtnContinue;

  public final LabeledTextView dSeatsDeparture;

  public final LabeledTextView dSeatsDestination;

  public final TextViewDialogHeader dSeatsHeader;

  public final ListView dSeatsList;

  public final LinearLayout dSeatsStations;

  public final View spacer;

  private DialogSelectClassBinding(LinearLayout rootView, MessageBar commonMsgError,
      LinearLayoutDialogFooter dSeatsBtn, CommonButtonLightAccent dSeatsBtnCancel,
      CommonButtonLight dSeatsBtnContinue, LabeledTextView dSeatsDeparture,
      LabeledTextView dSeatsDestination, TextViewDialogHeader dSeatsHeader, ListView dSeatsList,
      LinearLayout dSeatsStations, View spacer) {
    this.rootView = rootView;
    this.commonMsgError = commonMsgError;
    this.dSeatsBtn = dSeatsBtn;
    this.dSeatsBtnCancel = dSeatsBtnCancel;
    this.dSeatsBtnContinue = dSeatsBtnContinue;
    this.dSeatsDeparture = dSeatsDeparture;
    this.dSeatsDestination = dSeatsDestination;
    this.dSeatsHeader = dSeatsHeader;
    this.dSeatsList = dSeatsList;
    this.dSeatsStations = dSeatsStations;
    this.spacer = spacer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogSelectClassBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false keeps the returned view as the dialog root, and addView then
   * attaches it when asked. parent must be non-null in that case.
   */
  public static DialogSelectClassBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_select_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a LinearLayout containing all ten ids below, each holding a view of
   * the class it is cast to. Otherwise a NullPointerException or ClassCastException is thrown.
   */
  public static DialogSelectClassBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A missing view breaks out of this block with id set to that view's id, so the code after the
    // block can name it. A full pass returns from inside.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar commonMsgError = (MessageBar) ViewBindings.findChildViewById(rootView, id);
      if (commonMsgError == null) {
        break missingId;
      }

      id = R.id.d_seats_btn;
      LinearLayoutDialogFooter dSeatsBtn = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsBtn == null) {
        break missingId;
      }

      id = R.id.d_seats_btn_cancel;
      CommonButtonLightAccent dSeatsBtnCancel = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsBtnCancel == null) {
        break missingId;
      }

      id = R.id.d_seats_btn_continue;
      CommonButtonLight dSeatsBtnContinue = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsBtnContinue == null) {
        break missingId;
      }

      id = R.id.d_seats_departure;
      LabeledTextView dSeatsDeparture = (LabeledTextView) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsDeparture == null) {
        break missingId;
      }

      id = R.id.d_seats_destination;
      LabeledTextView dSeatsDestination = (LabeledTextView) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsDestination == null) {
        break missingId;
      }

      id = R.id.d_seats_header;
      TextViewDialogHeader dSeatsHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsHeader == null) {
        break missingId;
      }

      id = R.id.d_seats_list;
      ListView dSeatsList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsList == null) {
        break missingId;
      }

      id = R.id.d_seats_stations;
      LinearLayout dSeatsStations = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsStations == null) {
        break missingId;
      }

      // spacer is the last id checked, so it is reported only when every other view is present.
      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only here, after every lookup, so a wrong root class
      // surfaces as ClassCastException rather than a missing-id message.
      return new DialogSelectClassBinding((LinearLayout) rootView, commonMsgError, dSeatsBtn,
          dSeatsBtnCancel, dSeatsBtnContinue, dSeatsDeparture, dSeatsDestination, dSeatsHeader,
          dSeatsList, dSeatsStations, spacer);
    }
    // Example: if d_seats_departure is absent, the first four lookups pass and id becomes
    // R.id.d_seats_departure. The message then ends with that id's full name, of the form
    // package:id/d_seats_departure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
