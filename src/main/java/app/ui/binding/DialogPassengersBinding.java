/*
 * Collects typed references to the thirteen required children of the dialog_passengers layout:
 * departure and destination labels, a stations container, the passenger list, a banner, the
 * header, the error bar, a footer with add, cancel and two continue buttons, and a spacer. A
 * binding comes either from inflating the layout resource or from an existing tree passed to bind;
 * both paths end in bind. bind looks up each id under the root, casts the result and builds the
 * object. If an id is absent, it throws a NullPointerException that names that id. The constructor
 * only copies its arguments into final fields, so the result is immutable.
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
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class DialogPassengersBinding {
  /**
   * Private; getRoot returns it. bind requires the top-level view of the layout to be a
   * LinearLayout.
   */
  private final LinearLayout root;

  public final MessageBar commonMsgError;

  public final LinearLayoutDialogFooter dPassengersBtn;

  public final CommonButtonLightAccent dPassengersBtnAdd;

  public final CommonButtonLightAccent dPassengersBtnCancel;

  public final CommonButtonLight dPassengersBtnContinueAuto;

  public final CommonButtonLight dPassengersBtnContinueManual;

  public final LabeledTextView dPassengersDeparture;

  public final LabeledTextView dPassengersDestination;

  public final TextViewDialogHeader dPassengersHeader;

  /**
   * Only the ListView itself is bound. Nothing in this class sets its adapter or rows, so the
   * caller must supply them.
   */
  public final ListView dPassengersList;

  public final TextViewPrimaryDark dPassengersMaxBanner;

  public final LinearLayout dPassengersStations;

  /**
   * Typed as a plain View, so whatever widget class carries the spacer id is accepted without a
   * cast.
   */
  public final View spacer;

  /**
   * Every argument is already known to be non-null when bind calls this. Callers outside cannot
   * construct a binding with null fields.
   */
  private DialogPassengersBinding(LinearLayout root, MessageBar commonMsgError,
      LinearLayoutDialogFooter dPassengersBtn, CommonButtonLightAccent dPassengersBtnAdd,
      CommonButtonLightAccent dPassengersBtnCancel,
      CommonButtonLight dPassengersBtnContinueAuto,
      CommonButtonLight dPassengersBtnContinueManual, LabeledTextView dPassengersDeparture,
      LabeledTextView dPassengersDestination, TextViewDialogHeader dPassengersHeader,
      ListView dPassengersList, TextViewPrimaryDark dPassengersMaxBanner,
      LinearLayout dPassengersStations, View spacer) {
    this.root = root;
    this.commonMsgError = commonMsgError;
    this.dPassengersBtn = dPassengersBtn;
    this.dPassengersBtnAdd = dPassengersBtnAdd;
    this.dPassengersBtnCancel = dPassengersBtnCancel;
    this.dPassengersBtnContinueAuto = dPassengersBtnContinueAuto;
    this.dPassengersBtnContinueManual = dPassengersBtnContinueManual;
    this.dPassengersDeparture = dPassengersDeparture;
    this.dPassengersDestination = dPassengersDestination;
    this.dPassengersHeader = dPassengersHeader;
    this.dPassengersList = dPassengersList;
    this.dPassengersMaxBanner = dPassengersMaxBanner;
    this.dPassengersStations = dPassengersStations;
    this.spacer = spacer;
  }

  /**
   * Returns the LinearLayout given to bind, the view to add to a container or dialog window.
   */
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Either returns a complete binding or throws. It never returns null and never returns a binding
   * with some fields missing.
   */
  public static DialogPassengersBinding bind(View rootView) {
    // Walks the required views in order; the last id tried names the missing one.
    int id;
    // The ids are tried in alphabetical order of their names, from common_msg_error to spacer.
    // Each lookup runs only after the previous one succeeded, so a second missing view is not
    // reported until the first is present. A view of the wrong class under a known id fails with
    // ClassCastException at its cast instead.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar commonMsgError = (MessageBar) ViewBindings.findChildViewById(rootView, R.id.common_msg_error);
      if (commonMsgError != null) {
        id = R.id.d_passengers_btn;
        LinearLayoutDialogFooter dPassengersBtn = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, R.id.d_passengers_btn);
        if (dPassengersBtn != null) {
          id = R.id.d_passengers_btn_add;
          CommonButtonLightAccent dPassengersBtnAdd = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, R.id.d_passengers_btn_add);
          if (dPassengersBtnAdd != null) {
            id = R.id.d_passengers_btn_cancel;
            CommonButtonLightAccent dPassengersBtnCancel = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, R.id.d_passengers_btn_cancel);
            if (dPassengersBtnCancel != null) {
              id = R.id.d_passengers_btn_continue_auto;
              CommonButtonLight dPassengersBtnContinueAuto = (CommonButtonLight) ViewBindings.findChildViewById(rootView, R.id.d_passengers_btn_continue_auto);
              if (dPassengersBtnContinueAuto != null) {
                id = R.id.d_passengers_btn_continue_manual;
                CommonButtonLight dPassengersBtnContinueManual = (CommonButtonLight) ViewBindings.findChildViewById(rootView, R.id.d_passengers_btn_continue_manual);
                if (dPassengersBtnContinueManual != null) {
                  id = R.id.d_passengers_departure;
                  LabeledTextView dPassengersDeparture = (LabeledTextView) ViewBindings.findChildViewById(rootView, R.id.d_passengers_departure);
                  if (dPassengersDeparture != null) {
                    id = R.id.d_passengers_destination;
                    LabeledTextView dPassengersDestination = (LabeledTextView) ViewBindings.findChildViewById(rootView, R.id.d_passengers_destination);
                    if (dPassengersDestination != null) {
                      id = R.id.d_passengers_header;
                      TextViewDialogHeader dPassengersHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, R.id.d_passengers_header);
                      if (dPassengersHeader != null) {
                        id = R.id.d_passengers_list;
                        ListView dPassengersList = (ListView) ViewBindings.findChildViewById(rootView, R.id.d_passengers_list);
                        if (dPassengersList != null) {
                          id = R.id.d_passengers_max_banner;
                          TextViewPrimaryDark dPassengersMaxBanner = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.d_passengers_max_banner);
                          if (dPassengersMaxBanner != null) {
                            id = R.id.d_passengers_stations;
                            LinearLayout dPassengersStations = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.d_passengers_stations);
                            if (dPassengersStations != null) {
                              id = R.id.spacer;
                              // This lookup has no cast, so only the spacer's presence is checked,
                              // not its class.
                              View spacer = ViewBindings.findChildViewById(rootView, R.id.spacer);
                              if (spacer != null) {
                                // The root cast comes after all thirteen children are found. If
                                // rootView is not a LinearLayout, this throws ClassCastException
                                // instead of the missing-view error.
                                return new DialogPassengersBinding((LinearLayout) rootView,
                                    commonMsgError, dPassengersBtn, dPassengersBtnAdd,
                                    dPassengersBtnCancel, dPassengersBtnContinueAuto,
                                    dPassengersBtnContinueManual, dPassengersDeparture,
                                    dPassengersDestination, dPassengersHeader, dPassengersList,
                                    dPassengersMaxBanner, dPassengersStations, spacer);
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Only a null lookup gets here, because every success path returns above. Example: if the
      // first ten views exist but d_passengers_list does not, id was last set to
      // R.id.d_passengers_list, and that is the id reported.
      break missingId;
    }
    // getResourceName converts the int into its package:type/entry name so the message is
    // readable. An id unknown to these resources would throw from getResourceName instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes a null parent and no attaching, so the root element's layout_ attributes are not
   * applied until the caller adds the view somewhere.
   */
  public static DialogPassengersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPassengersBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is passed deliberately: with true, inflate would return the parent, and bind would
    // then search the wrong tree and cast the parent to LinearLayout.
    View root = inflater.inflate(R.layout.dialog_passengers, parent, false);
    if (attachToParent) {
      // Attaching happens only after successful inflation. A null parent with attachToParent true
      // throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }
}
