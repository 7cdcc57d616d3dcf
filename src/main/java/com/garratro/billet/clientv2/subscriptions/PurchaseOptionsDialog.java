/*
 * Collects what a purchase needs before it goes ahead: the NFC card, an optional paying account
 * and, for arbitrary fares, a start date not in the past. `onCreateView` fills the spinners from
 * the fare passed in the arguments and defaults the date to today. The date picker callback and
 * the OK click both check the date against today. On a valid OK the dialog dismisses itself and
 * passes the fare, the selected card id and the account id to its host.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.fare.Fare;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.ui.binding.DialogOptionsFareBinding;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.LocaleFormats;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Calendar;
import java.util.Date;

public class PurchaseOptionsDialog extends AppCompatDialogFragment {
    private Fare fare;
    private long tagId;
    /**
     * Normalised with `DateRanges.atDayBoundary(..., true)` both when defaulted and when picked,
     * so comparisons with today use the same boundary.
     */
    private Date startDate;
    private MessageBar errorBar;
    private CommonText dateField;
    private SpinnerNfcTag cardSpinner;
    private SpinnerAccount accountSpinner;
    private PurchaseOptionsHost host;
    private final View.OnClickListener dateClickListener = this::showDatePicker;
    private final View.OnClickListener purchaseClickListener = this::onPurchaseClick;

    public interface PurchaseOptionsHost {
        void onPurchaseConfirmed(Fare fare, long tagId, long accountId);
        boolean hasAccounts();
    }

    /**
     * The month comes from `DatePicker` and is zero-based, which matches `Calendar.MONTH`. Picking
     * yesterday shows an error and keeps the previous `startDate` and field text; picking today or
     * later stores the date and displays it.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date date = DateRanges.atDayBoundary(calendar.getTime(), true);
        Date dateNow = DateRanges.atDayBoundary(new Date(), true);
        // Both sides pass through the same day-boundary normalisation, so picking today's date is
        // accepted.
        if (date.getTime() < dateNow.getTime()) {
            errorBar.setText(R.string.err_selected_date_in_past);
        }
        else {
            startDate = date;
            dateField.setText(LocaleFormats.formatDate(startDate));
        }
    }

    /**
     * Opens the picker on the current `startDate`; this needs an activity, so a click while
     * detached does nothing.
     */
    private void showDatePicker(View view) {
        DatePickerDialog.OnDateSetListener listener = this::onDateSet;
        if (getActivity() != null) {
            AppUtils.showDatePicker(
                    getActivity(),
                    startDate,
                    listener
            );
        }
    }

    private void onPurchaseClick(View view) {
        // Checks run in a fixed order (card, then date, then account), and the first failure shows
        // its message and stops the purchase.
        if (cardSpinner.getItem() == null) {
            errorBar.setText(R.string.err_card_not_selected);
            return;
        }
        if (fare.isArbitrary()) {
            Date dateNow = DateRanges.atDayBoundary(new Date(), true);
            // Rechecked at OK time because the date may have been valid when picked and have
            // become past since the dialog opened.
            if (startDate.getTime() < dateNow.getTime()) {
                errorBar.setText(R.string.err_selected_date_in_past);
                return;
            }
            // Writes the chosen date into the fare object itself, which `FareListDialog` later
            // reads back as `getStartDate()` to build the payment request.
            fare.setStartDate(startDate);
        }
        // In ticket store mode 1, an account is required; in other modes, a missing account
        // becomes account id 0.
        if (AppSettings.getInstance().getTicketStoreMode() == 1
                && accountSpinner.getItem() == null) {
            errorBar.setText(R.string.err_account_to_pay_from_not_found);
            return;
        }
        dismiss();
        long accountId = accountSpinner.getItem() == null ? 0 : accountSpinner.getItem().getId();
        // The card id comes from the spinner, not from the `tagId` argument, so the user's choice
        // overrides the preselection.
        host.onPurchaseConfirmed(fare, cardSpinner.getItem().getId(), accountId);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    static PurchaseOptionsDialog newInstance(Fare fare, long tagId) {
        PurchaseOptionsDialog frag = new PurchaseOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable("argFare", fare);
        args.putLong("argTagId", tagId);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PurchaseOptionsHost newHost = null;
        // The activity is tried before the parent fragment; when opened from `FareListDialog` via
        // its child fragment manager, the parent fragment is the host.
        if (context instanceof PurchaseOptionsHost) {
            newHost = (PurchaseOptionsHost) context;
        }
        else if (getParentFragment() instanceof PurchaseOptionsHost) {
            newHost = (PurchaseOptionsHost) getParentFragment();
        }
        else throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                PurchaseOptionsHost.class.getSimpleName() + " implementation.");
        this.host = newHost;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            fare = getArguments().getParcelable("argFare");
            tagId = getArguments().getLong("argTagId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogOptionsFareBinding binding = DialogOptionsFareBinding.inflate(inflater);

        errorBar = binding.commonMsgError;

        cardSpinner = binding.spinnerTag;
        // Only cards listed in the fare's tag ids are offered.
        cardSpinner.setItems(NfcTagQueries.getTagsByIds(fare.getTagIds()));
        // Preselects the card whose id equals the argument `tagId`, if it is among the fare's tags
        // and can be found. A `tagId` of 0 that matches no id leaves the spinner's default
        // selection.
        for (final long id: fare.getTagIds()) {
            if (tagId == id) {
                NfcTag t = NfcTagQueries.findTagById(id);
                if (t != null) {
                    cardSpinner.selectItem(t);
                }
                break;
            }
        }

        accountSpinner = binding.spinnerAccount;
        accountSpinner.setItems(AccountQueries.findMatchingAccounts(fare));
        // Relies on `host` already having been set in `onAttach`, which the fragment lifecycle
        // calls before `onCreateView`.
        if (!host.hasAccounts()) {
            accountSpinner.setVisibility(View.GONE);
        }

        dateField = binding.textDate;
        dateField.setReadonly(true);
        dateField.getEditText().setOnClickListener(dateClickListener);
        // Defaulting to today means non-arbitrary fares always have a non-null `startDate`, even
        // though their date field is never shown.
        startDate = DateRanges.atDayBoundary(new Date(), true);
        dateField.setText(LocaleFormats.formatDate(startDate));
        // The date field and its hint are made visible only for arbitrary fares.
        if (fare.isArbitrary()) {
            dateField.setVisibility(View.VISIBLE);
            binding.chooseDateMessage.setVisibility(View.VISIBLE);
        }
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnOk.setOnClickListener(purchaseClickListener);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
