/*
 * Binds the seats dialog layout, R.layout.dialog_seats, to typed fields. inflate builds the view
 * tree, and bind resolves eleven child ids under a LinearLayout root, one after another in a fixed
 * order. The first id that cannot be found stops the walk and is reported by its resource name in
 * a NullPointerException. Otherwise the private constructor stores every reference, and getRoot
 * returns the root for the caller to display.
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

public final class DialogSeatsBinding {
  private final LinearLayout rootView;

  public final MessageBar commonMsgError;

  /**
   * Unlike the review-tickets binding, the button container here is a real child found under
   * R.id.d_seats_btn, not the root itself.
   */
  public final LinearLayoutDialogFooter dSeatsBtn;

  public final CommonButtonLightAccent dSeatsBtnCancel;

  public final CommonButtonLight dSeatsBtnChoose;

  public final CommonButtonLight dSeatsBtnContinue;

  public final LabeledTextView dSeatsDeparture;

  public final LabeledTextView dSeatsDestination;

  public final TextViewDialogHeader dSeatsHeader;

  public final ListView dSeatsList;

  public final LinearLayout dSeatsStations;

  public final View spacer;

  private DialogSeatsBinding(LinearLayout rootView, MessageBar commonMsgError,
      LinearLayoutDialogFooter dSeatsBtn, CommonButtonLightAccent dSeatsBtnCancel,
      CommonButtonLight dSeatsBtnChoose, CommonButtonLight dSeatsBtnContinue,
      LabeledTextView dSeatsDeparture, LabeledTextView dSeatsDestination,
      TextViewDialogHeader dSeatsHeader, ListView dSeatsList, LinearLayout dSeatsStations,
      View spacer) {
    this.rootView = rootView;
    this.commonMsgError = commonMsgError;
    this.dSeatsBtn = dSeatsBtn;
    this.dSeatsBtnCancel = dSeatsBtnCancel;
    this.dSeatsBtnChoose = dSeatsBtnChoose;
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

  public static DialogSeatsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached by hand after inflating with attachToRoot false, so the result is the
   * dialog layout rather than parent. attachToParent true requires a non-null parent.
   */
  public static DialogSeatsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_seats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. An id that exists but belongs to a view of another class
   * fails with ClassCastException at that cast, not with the missing-view message.
   */
  public static DialogSeatsBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks to the statements after this block, with id naming the view that
    // was missing. Only a complete run reaches the return.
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

      id = R.id.d_seats_btn_choose;
      CommonButtonLight dSeatsBtnChoose = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
      if (dSeatsBtnChoose == null) {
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

      // spacer is kept as a plain View, so any view class with this id is accepted, but the view
      // must still be present.
      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // The order of checks decides which id is reported. For example, with both d_seats_header
      // and spacer absent, the message names d_seats_header, because it is checked first.
      return new DialogSeatsBinding((LinearLayout) rootView, commonMsgError, dSeatsBtn,
          dSeatsBtnCancel, dSeatsBtnChoose, dSeatsBtnContinue, dSeatsDeparture, dSeatsDestination,
          dSeatsHeader, dSeatsList, dSeatsStations, spacer);
    }
    // getResourceName converts the numeric id left by the failed step into a readable
    // package:id/name string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
