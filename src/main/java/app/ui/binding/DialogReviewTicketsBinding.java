/*
 * Holds typed references to the views of the review-tickets dialog, so callers need no id lookups
 * or casts of their own. inflate builds R.layout.dialog_review_tickets and hands the new root to
 * bind. bind resolves each required child by id in a fixed order and casts it. It then either
 * builds the binding through the private constructor or throws, naming the first id it could not
 * find. Every field is final and set once, so a binding stays tied to the one view tree it was
 * bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from inflate or bind, because the constructor is private and bind calls it
 * only after every lookup has passed.
 */
public final class DialogReviewTicketsBinding {
  private final LinearLayout rootView;

  public final MessageBar commonMsgError;

  /**
   * This field is not looked up by id: bind assigns the root view itself here, so it and getRoot()
   * refer to the same LinearLayout.
   */
  public final LinearLayout dReviewTicketsBtn;

  public final CommonButtonLightAccent dReviewTicketsBtnCancel;

  public final CommonButtonLight dReviewTicketsBtnPurchase;

  public final LinearLayoutDialogFooter dReviewTicketsButtons;

  public final CheckBox dReviewTicketsCbAgree;

  public final HorizontalScrollView dReviewTicketsContainerTerms;

  public final TextViewDialogHeader dReviewTicketsHeader;

  public final ListView dReviewTicketsList;

  public final TextView dReviewTicketsTimer;

  public final TextViewPrimaryDark dReviewTicketsTotal;

  public final TextViewPrimaryDark dReviewTicketsTotalCommission;

  public final TextViewPrimaryDark dReviewTicketsTotalRaw;

  public final TextViewAccent dReviewTicketsTxtPolicy;

  public final TextViewAccent dReviewTicketsTxtTerms;

  public final View spacer;

  private DialogReviewTicketsBinding(LinearLayout rootView, MessageBar commonMsgError,
      LinearLayout dReviewTicketsBtn, CommonButtonLightAccent dReviewTicketsBtnCancel,
      CommonButtonLight dReviewTicketsBtnPurchase, LinearLayoutDialogFooter dReviewTicketsButtons,
      CheckBox dReviewTicketsCbAgree, HorizontalScrollView dReviewTicketsContainerTerms,
      TextViewDialogHeader dReviewTicketsHeader, ListView dReviewTicketsList,
      TextView dReviewTicketsTimer, TextViewPrimaryDark dReviewTicketsTotal,
      TextViewPrimaryDark dReviewTicketsTotalCommission,
      TextViewPrimaryDark dReviewTicketsTotalRaw, TextViewAccent dReviewTicketsTxtPolicy,
      TextViewAccent dReviewTicketsTxtTerms, View spacer) {
    this.rootView = rootView;
    this.commonMsgError = commonMsgError;
    this.dReviewTicketsBtn = dReviewTicketsBtn;
    this.dReviewTicketsBtnCancel = dReviewTicketsBtnCancel;
    this.dReviewTicketsBtnPurchase = dReviewTicketsBtnPurchase;
    this.dReviewTicketsButtons = dReviewTicketsButtons;
    this.dReviewTicketsCbAgree = dReviewTicketsCbAgree;
    this.dReviewTicketsContainerTerms = dReviewTicketsContainerTerms;
    this.dReviewTicketsHeader = dReviewTicketsHeader;
    this.dReviewTicketsList = dReviewTicketsList;
    this.dReviewTicketsTimer = dReviewTicketsTimer;
    this.dReviewTicketsTotal = dReviewTicketsTotal;
    this.dReviewTicketsTotalCommission = dReviewTicketsTotalCommission;
    this.dReviewTicketsTotalRaw = dReviewTicketsTotalRaw;
    this.dReviewTicketsTxtPolicy = dReviewTicketsTxtPolicy;
    this.dReviewTicketsTxtTerms = dReviewTicketsTxtTerms;
    this.spacer = spacer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This is the parentless form. Passing null as the inflater's root means the layout_ attributes
   * on the XML root get no parent to build layout params from, and the view is left unattached.
   */
  public static DialogReviewTicketsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogReviewTicketsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater would otherwise return parent
    // instead of the new root. Passing parent still lets the inflater create layout params for the
    // root from the XML.
    View root = inflater.inflate(R.layout.dialog_review_tickets, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a LinearLayout with all fifteen required ids somewhere beneath it. A
   * root of another class throws ClassCastException at the final cast. A view of the wrong class
   * under a known id throws at its own cast.
   */
  public static DialogReviewTicketsBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block is the single failure exit. Any null lookup breaks out with id still
    // holding that view's id, which skips the return and falls through to the exception below.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar commonMsgError = (MessageBar) ViewBindings.findChildViewById(rootView, id);
      if (commonMsgError == null) {
        break missingId;
      }

      // Reusing rootView needs no lookup, so this step can never break out of the block.
      LinearLayout dReviewTicketsBtn = (LinearLayout) rootView;

      id = R.id.d_review_tickets_btn_cancel;
      CommonButtonLightAccent dReviewTicketsBtnCancel = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsBtnCancel == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_btn_purchase;
      CommonButtonLight dReviewTicketsBtnPurchase = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsBtnPurchase == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_buttons;
      LinearLayoutDialogFooter dReviewTicketsButtons = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsButtons == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_cb_agree;
      CheckBox dReviewTicketsCbAgree = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsCbAgree == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_container_terms;
      HorizontalScrollView dReviewTicketsContainerTerms = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsContainerTerms == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_header;
      TextViewDialogHeader dReviewTicketsHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsHeader == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_list;
      ListView dReviewTicketsList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsList == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_timer;
      TextView dReviewTicketsTimer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTimer == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_total;
      TextViewPrimaryDark dReviewTicketsTotal = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTotal == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_total_commission;
      TextViewPrimaryDark dReviewTicketsTotalCommission = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTotalCommission == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_total_raw;
      TextViewPrimaryDark dReviewTicketsTotalRaw = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTotalRaw == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_txt_policy;
      TextViewAccent dReviewTicketsTxtPolicy = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTxtPolicy == null) {
        break missingId;
      }

      id = R.id.d_review_tickets_txt_terms;
      TextViewAccent dReviewTicketsTxtTerms = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
      if (dReviewTicketsTxtTerms == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups have returned non-null views. Each one is passed in
      // the same order the constructor declares its parameters.
      return new DialogReviewTicketsBinding((LinearLayout) rootView, commonMsgError,
          dReviewTicketsBtn, dReviewTicketsBtnCancel, dReviewTicketsBtnPurchase,
          dReviewTicketsButtons, dReviewTicketsCbAgree, dReviewTicketsContainerTerms,
          dReviewTicketsHeader, dReviewTicketsList, dReviewTicketsTimer, dReviewTicketsTotal,
          dReviewTicketsTotalCommission, dReviewTicketsTotalRaw, dReviewTicketsTxtPolicy,
          dReviewTicketsTxtTerms, spacer);
    }
    // Example: if d_review_tickets_timer is absent, every lookup up to d_review_tickets_list
    // succeeds. id is then set to R.id.d_review_tickets_timer, the null check breaks out, and
    // getResourceName turns that id into its full name of the form
    // package:id/d_review_tickets_timer.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a caller never receives a partly filled
    // binding. Only the first missing id is reported, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
