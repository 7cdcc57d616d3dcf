/*
 * Gives typed access to the views of the dialog_event_filter layout, so calling code can reach its
 * buttons, period fields, spinners and content container without doing its own id lookups. Both
 * inflate overloads end in bind, and bind can also be given a view tree that was inflated
 * elsewhere. bind resolves the children one id at a time and builds the holder only once all ten
 * are present. The first absent one stops the lookups with a NullPointerException naming that id.
 * After construction nothing changes, since every reference is final and assigned once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;

import enr.transit.maf.R;

public final class DialogEventFilterBinding {
    /**
     * Kept private and exposed through getRoot. bind casts the passed view to LinearLayout, so a
     * layout whose top element is another type fails with a ClassCastException.
     */
    private final LinearLayout rootView;

    public final CommonButtonRightIcon btnClear;

    public final CommonButtonRightIcon btnClose;

    public final CommonButtonRightIcon btnMonth;

    public final CommonButtonRightIcon btnToday;

    public final CommonButtonRightIcon btnWeek;

    public final LinearLayout containerContent;

    public final CommonText periodEnd;

    public final CommonText periodStart;

    public final SpinnerString spinnerAction;

    public final SpinnerNfcTag spinnerTag;

    /**
     * Private, so the only way to get an instance is through bind, which passes a non-null value
     * for every argument.
     */
    private DialogEventFilterBinding(LinearLayout rootView, CommonButtonRightIcon btnClear,
            CommonButtonRightIcon btnClose, CommonButtonRightIcon btnMonth,
            CommonButtonRightIcon btnToday, CommonButtonRightIcon btnWeek,
            LinearLayout containerContent, CommonText periodEnd, CommonText periodStart,
            SpinnerString spinnerAction, SpinnerNfcTag spinnerTag) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.btnClose = btnClose;
        this.btnMonth = btnMonth;
        this.btnToday = btnToday;
        this.btnWeek = btnWeek;
        this.containerContent = containerContent;
        this.periodEnd = periodEnd;
        this.periodStart = periodStart;
        this.spinnerAction = spinnerAction;
        this.spinnerTag = spinnerTag;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogEventFilterBinding inflate(LayoutInflater inflater) {
        // With no parent the inflated root is left detached, so the caller must place getRoot
        // somewhere itself, for example as a dialog's content.
        return inflate(inflater, null, false);
    }

    public static DialogEventFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the root gets layout parameters from it. attachToRoot stays
        // false because with true LayoutInflater would return the parent instead of the layout's
        // own root, which bind needs.
        View root = inflater.inflate(R.layout.dialog_event_filter, parent, false);
        if (attachToParent) {
            // Adding the root here keeps the returned root the same in both cases. attachToParent
            // true with a null parent throws a NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogEventFilterBinding bind(View rootView) {
        // Each lookup records its id first so a missing view can be named in the exception.
        int id;
        // Every break out of this block skips the return and lands on the error path below, with
        // id still set to the view that was not found.
        missingId: {
            id = R.id.btn_clear;
            // findChildViewById searches the children of rootView rather than rootView itself. A
            // view that has this id but another type fails the cast with a ClassCastException
            // instead of producing the message below.
            CommonButtonRightIcon btnClear = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.btn_clear);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btn_close;
            CommonButtonRightIcon btnClose = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.btn_close);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_month;
            CommonButtonRightIcon btnMonth = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.btn_month);
            if (btnMonth == null) {
                break missingId;
            }

            id = R.id.btn_today;
            CommonButtonRightIcon btnToday = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.btn_today);
            if (btnToday == null) {
                break missingId;
            }

            id = R.id.btn_week;
            CommonButtonRightIcon btnWeek = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.btn_week);
            if (btnWeek == null) {
                break missingId;
            }

            id = R.id.container_content;
            LinearLayout containerContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_content);
            if (containerContent == null) {
                break missingId;
            }

            id = R.id.period_end;
            CommonText periodEnd = (CommonText) ViewBindings.findChildViewById(rootView, R.id.period_end);
            if (periodEnd == null) {
                break missingId;
            }

            id = R.id.period_start;
            CommonText periodStart = (CommonText) ViewBindings.findChildViewById(rootView, R.id.period_start);
            if (periodStart == null) {
                break missingId;
            }

            id = R.id.spinner_action;
            SpinnerString spinnerAction = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.spinner_action);
            if (spinnerAction == null) {
                break missingId;
            }

            id = R.id.spinner_tag;
            SpinnerNfcTag spinnerTag = (SpinnerNfcTag) ViewBindings.findChildViewById(rootView, R.id.spinner_tag);
            if (spinnerTag == null) {
                break missingId;
            }

            return new DialogEventFilterBinding((LinearLayout) rootView, btnClear, btnClose,
                    btnMonth, btnToday, btnWeek, containerContent, periodEnd, periodStart,
                    spinnerAction, spinnerTag);
        }
        // For example, if btn_clear and btn_close are found but btn_month is not, id holds
        // R.id.btn_month. Its resource name goes into the message, and the later ids are never
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
