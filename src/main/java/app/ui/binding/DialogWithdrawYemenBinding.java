/*
 * Holds typed references to the views of the dialog_withdraw_yemen layout, whose root is a
 * RelativeLayout. An instance is built only through bind, either directly on an existing view tree
 * or through inflate, which inflates the layout first and then calls bind. bind looks up each
 * required child in a fixed order and throws on the first one that is absent, so a constructed
 * instance never holds a null view reference. The root is cast only after every lookup has
 * succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class DialogWithdrawYemenBinding {
    @NonNull
    public final CommonButtonLightAccent btnCancel;
    @NonNull
    public final CommonButtonLight btnNext;
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final CommonText editAmount;
    @NonNull
    public final LinearLayoutDialogFooter footer;
    @NonNull
    public final MessageBar messageBar;
    @NonNull
    public final TextViewDialogHeader header;
    /**
     * Kept private and exposed through getRoot; it is the same object that was passed to bind,
     * cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final LabeledTextView textBalance;

    /**
     * Called only from the end of bind, and arguments are matched by position, so any reordering
     * here must be mirrored at that call.
     */
    private DialogWithdrawYemenBinding(@NonNull RelativeLayout rootView,
        @NonNull CommonButtonLightAccent btnCancel, @NonNull CommonButtonLight btnNext,
        @NonNull MessageBar messageBar, @NonNull LinearLayout content,
        @NonNull LinearLayoutDialogFooter footer, @NonNull CommonText editAmount,
        @NonNull LabeledTextView textBalance, @NonNull TextViewDialogHeader header) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnNext = btnNext;
        this.messageBar = messageBar;
        this.content = content;
        this.footer = footer;
        this.editAmount = editAmount;
        this.textBalance = textBalance;
        this.header = header;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWithdrawYemenBinding bind(@NonNull View rootView) {
        // id always holds the ID most recently looked up, so after an early break it names the
        // missing view; e.g. with btn_cancel and btn_next present but common_msg_error absent, the
        // break leaves id equal to R.id.common_msg_error.
        int id;
        // The labeled block lets every failed lookup jump to the one error path below; the label
        // and the later String variable can share the name because labels live in their own
        // namespace.
        missingId: {
            id = R.id.btn_cancel;
            CommonButtonLightAccent btnCancel = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_next;
            CommonButtonLight btnNext = (CommonButtonLight) ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.common_msg_error;
            MessageBar messageBar = (MessageBar) ViewBindings.findChildViewById(rootView, id);
            if (messageBar == null) {
                break missingId;
            }

            id = R.id.content;
            LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.d_account_container_btn;
            LinearLayoutDialogFooter footer = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.edit_amount;
            CommonText editAmount = (CommonText) ViewBindings.findChildViewById(rootView, id);
            if (editAmount == null) {
                break missingId;
            }

            id = R.id.text_balance;
            LabeledTextView textBalance = (LabeledTextView) ViewBindings.findChildViewById(rootView, id);
            if (textBalance == null) {
                break missingId;
            }

            id = R.id.txt_header;
            TextViewDialogHeader header = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded; a root that is not a RelativeLayout
            // fails here with a ClassCastException rather than the missing-ID message.
            return new DialogWithdrawYemenBinding((RelativeLayout) rootView, btnCancel, btnNext,
                messageBar, content, footer, editAmount, textBalance, header);
        }
        // getResourceName returns the package:type/entry form, so the message shows something like
        // id/common_msg_error instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogWithdrawYemenBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWithdrawYemenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, because inflating with true returns the
        // parent instead of the new root; adding the view by hand below keeps bind working on the
        // layout's own root.
        View root = inflater.inflate(R.layout.dialog_withdraw_yemen, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, since addView is called on
            // it directly.
            parent.addView(root);
        }
        return bind(root);
    }
}
