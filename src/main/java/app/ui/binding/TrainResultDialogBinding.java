/*
 * Binds the dialog_train_result layout to typed fields: a LinearLayout root and eleven required
 * children, including two tag lists, two labeled fields, a list, a spinner and a plain spacer
 * view. inflate makes the tree detached, optionally attaches it with addView, and passes it to
 * bind, which resolves every child before building the instance. A missing child ends bind with a
 * NullPointerException naming it, and no binding is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.TagList;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class TrainResultDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MessageBar errorBar;

  @NonNull
  public final CommonButtonLightAccent cancelButton;

  @NonNull
  public final TagList classTags;

  @NonNull
  public final LabeledTextView departureField;

  @NonNull
  public final LabeledTextView destinationField;

  @NonNull
  public final TextViewDialogHeader header;

  @NonNull
  public final LinearLayout headerSub;

  @NonNull
  public final ListView resultList;

  @NonNull
  public final SpinnerString orderSpinner;

  @NonNull
  public final TagList timeTags;

  /**
   * This is typed only as View, so the lookup accepts any view class under this id.
   */
  @NonNull
  public final View spacer;

  private TrainResultDialogBinding(@NonNull LinearLayout rootView, @NonNull MessageBar errorBar,
      @NonNull CommonButtonLightAccent cancelButton, @NonNull TagList classTags,
      @NonNull LabeledTextView departureField, @NonNull LabeledTextView destinationField,
      @NonNull TextViewDialogHeader header, @NonNull LinearLayout headerSub,
      @NonNull ListView resultList, @NonNull SpinnerString orderSpinner, @NonNull TagList timeTags,
      @NonNull View spacer) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.cancelButton = cancelButton;
    this.classTags = classTags;
    this.departureField = departureField;
    this.destinationField = destinationField;
    this.header = header;
    this.headerSub = headerSub;
    this.resultList = resultList;
    this.orderSpinner = orderSpinner;
    this.timeTags = timeTags;
    this.spacer = spacer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainResultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is returned detached, with no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainResultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. A true value is honored by the addView
    // below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_train_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainResultDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The block is labeled so any failed null check can break straight to the exception after it.
    // Ids are tried alphabetically by name, from common_msg_error to spacer.
    missingId: {
      id = R.id.common_msg_error;
      // The generic findChildViewById result is cast to MessageBar here, so a view of another
      // class under this id throws ClassCastException instead of being reported missing.
      MessageBar errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }

      id = R.id.d_train_result_btn_cancel;
      CommonButtonLightAccent cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.d_train_result_class;
      TagList classTags = ViewBindings.findChildViewById(rootView, id);
      if (classTags == null) {
        break missingId;
      }

      id = R.id.d_train_result_departure;
      LabeledTextView departureField = ViewBindings.findChildViewById(rootView, id);
      if (departureField == null) {
        break missingId;
      }

      id = R.id.d_train_result_destination;
      LabeledTextView destinationField = ViewBindings.findChildViewById(rootView, id);
      if (destinationField == null) {
        break missingId;
      }

      id = R.id.d_train_result_header;
      TextViewDialogHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.d_train_result_header_sub;
      LinearLayout headerSub = ViewBindings.findChildViewById(rootView, id);
      if (headerSub == null) {
        break missingId;
      }

      id = R.id.d_train_result_list;
      ListView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = R.id.d_train_result_order;
      SpinnerString orderSpinner = ViewBindings.findChildViewById(rootView, id);
      if (orderSpinner == null) {
        break missingId;
      }

      id = R.id.d_train_result_time;
      TagList timeTags = ViewBindings.findChildViewById(rootView, id);
      if (timeTags == null) {
        break missingId;
      }

      id = R.id.spacer;
      // Since the target type is plain View, this step can fail only because the id is absent, not
      // because of a type mismatch.
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // The root cast is done last, so a root that is not a LinearLayout is detected only once all
      // children are resolved.
      return new TrainResultDialogBinding((LinearLayout) rootView, errorBar, cancelButton,
          classTags, departureField, destinationField, header, headerSub, resultList, orderSpinner,
          timeTags, spacer);
    }
    // id still holds the id that failed. When d_train_result_list is absent, the message ends with
    // id/d_train_result_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
