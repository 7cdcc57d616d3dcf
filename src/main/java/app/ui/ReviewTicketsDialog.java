/*
 * Shows locked tickets for a final check before purchase. onCreateView binds the views and
 * listeners, then posts setupTickets for 200 ms later. setupTickets builds one TicketItem per
 * ticket for TicketItemAdapter, shows the base total, the booking fee and its percentage, and the
 * grand total, and starts a countdown to the reservation expiry. The purchase button is enabled
 * only while the terms box is checked and expired is false; onTermsChecked applies that rule each
 * time either one changes. Confirming dismisses the dialog and calls onPurchaseConfirmed on the
 * listener found in onAttach. The terms and policy links open bundled HTML assets in an
 * HtmlDialog.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.CurrencyUnit;
import app.ui.binding.DialogReviewTicketsBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewTicketsDialog extends AppCompatDialogFragment {

    private MessageBar messageBar;

    private ListView ticketList;
    private TextViewPrimaryDark totalText;
    private CheckBox termsCheckBox;
    private CommonButtonLight purchaseButton;

    private TextView timerText;
    private CountDownTimer countDownTimer;

    private ArrayList<LockedTicket> tickets;
    private ReviewTicketsListener listener;

    /**
     * Set to true only in the timer's onFinish. From then on the purchase button stays disabled
     * whatever the checkbox state.
     */
    private boolean expired = false;

    /**
     * Stays "en" until onCreate replaces it with the app_lang resource. TicketItem uses it to pick
     * localized station and class names.
     */
    private String language = "en";

    public static ReviewTicketsDialog newInstance(ArrayList<LockedTicket> tickets) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("argTickets", tickets);

        ReviewTicketsDialog dialog = new ReviewTicketsDialog();
        dialog.setArguments(args);
        return dialog;
    }// newInstance

    private final View.OnClickListener closeClickListener = this::onCloseClick;
    private void onCloseClick(final View view) {
        ReviewTicketsDialog.this.dismiss();
    }

    private final View.OnClickListener purchaseClickListener = this::onPurchaseClick;
    /**
     * Dismisses first, then notifies the listener that onAttach resolved.
     */
    private void onPurchaseClick(final View view) {
        ReviewTicketsDialog.this.dismiss();
        listener.onPurchaseConfirmed();
    }

    private final CompoundButton.OnCheckedChangeListener termsCheckedListener = this::onTermsChecked;
    /**
     * Purchase is enabled only when expired is false and the box is checked. setupTickets and
     * onFinish also call this with a null button to apply the rule again; the button argument is
     * never read.
     */
    private void onTermsChecked(CompoundButton buttonView, boolean isChecked) {
        purchaseButton.setEnabled(!expired && isChecked);
    }

    private final View.OnClickListener policyClickListener = this::onPolicyClick;
    private void onPolicyClick(final View view) {

        // Arabic files are chosen only when app_lang is exactly "ar". Any other language uses the
        // _en files.
        boolean isRTL = "ar".equals(getString(R.string.app_lang));

        // One listener serves both links. The policy view's id selects a privacy-policy file, and
        // any other view (the terms text) selects a terms file. Example: tapping terms with
        // app_lang "ar" opens terms_ar.html.
        String fileName = view.getId() == R.id.d_review_tickets_txt_policy ?
            (isRTL ? "privacy_policy_ar.html" : "privacy_policy_en.html") :
            (isRTL ? "terms_ar.html" : "terms_en.html");

        InputStream inputStream = null;
        String content = null;

        try {
            // The buffer is sized from available(), and a single read fills it. The bytes are
            // decoded with the platform default charset. An IOException leaves content null.
            inputStream = getContext().getAssets().open(fileName);
            byte buffer[] = new byte[inputStream.available()];
            inputStream.read(buffer);
            content = new String(buffer);
            AppUtils.closeQuietly(inputStream);
        } catch (IOException e) {
        }

        // If content is null or empty, the message bar shows err_policy_text_not_found instead of
        // opening the dialog.
        if (content != null && !"".equals(content)) {
            HtmlDialog.newInstance(content).show(getChildFragmentManager(), HtmlDialog.class.getSimpleName());
        } else {
            showMessage(R.string.err_policy_text_not_found);
        }
    }

    /**
     * Runs 200 ms after onCreateView, posted through purchaseButton. It returns early if the
     * fragment has lost its context or view by then.
     */
    private void setupTickets() {

        if (getContext() == null || getView() == null) {
            return;
        }

        CurrencyUnit currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());

        List<TicketItem> items = new ArrayList<>();
        double totalRaw = 0.0;
        double total = 0.0;
        // Both totals add the amounts already converted in each TicketItem: the base price, and
        // the price with commission.
        for (LockedTicket ticket : tickets) {
            TicketItem item = new TicketItem(ticket);

            items.add(item);
            totalRaw += item.priceBase;
            total += item.priceWithCommission;
        }// for

        ticketList.setDivider(null);
        ticketList.setDividerHeight(AppUtils.dpToPx(getContext(), 16));

        ticketList.setAdapter(new TicketItemAdapter(getContext(), R.layout.item_ticket_review, items));

        // The fee is the difference between the totals, and its rate is a percentage of the base.
        // A zero base gives 0 instead of dividing by zero. Example: base 200.00 and total 210.00
        // give a fee of 10.00 and a rate of 100*10/200 = 5.0, shown with one decimal.
        double commission = total - totalRaw;
        double commissionRate = totalRaw != 0.0 ? 100.0 * commission / totalRaw : 0.0;
        String commissionText = LocaleFormats.formatDecimal(commissionRate, 1);

        ((TextView) getView().findViewById(R.id.d_review_tickets_total_raw)).setText(
            getString(R.string.d_purchase_total_raw, LocaleFormats.formatAmount(currency, totalRaw))
        );
        ((TextView) getView().findViewById(R.id.d_review_tickets_total_commission)).setText(
            getString(R.string.d_purchase_total_bookig_fee, LocaleFormats.formatAmount(currency, commission), commissionText)
        );

        String totalText = LocaleFormats.formatAmount(currency, total);
        this.totalText.setText(getString(R.string.d_purchase_total, totalText));

        // millis stays 0 if the expiry is in the past or any exception occurs, such as an empty
        // list or a null date. CountDownTimer.start with 0 calls onFinish at once, which marks the
        // dialog expired.
        long millis = 0L;
        try {
            // The first ticket's expiry date drives the countdown for the whole list.
            Date expireDate = tickets.get(0).getExpireDate();
            Date currentDate = new Date();

            long remaining = expireDate.getTime() - currentDate.getTime();

            if (remaining >= 0L) {
                // While time remains, the button rule is applied again with expired still false. A
                // box that is already checked therefore enables purchase.
                termsCheckedListener.onCheckedChanged(null, termsCheckBox.isChecked());
                millis = remaining;
            }

        } catch (Exception e) {
        }// try

        // Ticks every second. The field is assigned before start, so onTick can cancel this same
        // timer.
        countDownTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the fragment is detached, the timer stops itself and the update is skipped.
                Context context = getContext();
                if (context == null) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    return;
                }

                // Converts milliseconds to m:ss, with seconds padded to two digits. Example:
                // 125000 ms gives total 125, min 2 and sec 5, shown as "2:05". Minutes are not
                // capped at 59.
                int total = (int) (millisUntilFinished / 1000L);
                int min = total / 60;
                int sec = total - min * 60;

                String time = min + ":" + (sec > 9 ? "" : "0") + sec;

                timerText.setText(getString(R.string.txt_timer_remaining, time));
            }

            @Override
            public void onFinish() {
                Context context = getContext();
                if (context == null) {
                    return;
                }

                timerText.setText(R.string.txt_reservatiom_time_finish);
                expired = true;
                // With expired now true, this call disables purchase whatever the checkbox state.
                termsCheckedListener.onCheckedChanged(null, termsCheckBox.isChecked());
            }
        };
        countDownTimer.start();
    }// setupTickets

    public void showMessage(int resourceId) {
        if (messageBar != null) {
            messageBar.setText(resourceId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same lookup as in EditCardDialog: first the context, then the parent fragment. If
        // neither implements ReviewTicketsListener, it throws RuntimeException.
        Fragment listenerFragment = context instanceof ReviewTicketsListener ? null : super.getParentFragment();
        Object listenerContext = listenerFragment != null ? listenerFragment : context;

        if (!(listenerContext instanceof ReviewTicketsListener)) {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                    ReviewTicketsListener.class.getSimpleName() +
                    " implementation.");
        }
        listener = (ReviewTicketsListener) listenerContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null) {
            tickets = getArguments().getParcelableArrayList("argTickets");
        }

        language = getString(R.string.app_lang);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DialogReviewTicketsBinding binding = DialogReviewTicketsBinding.inflate(inflater);

        messageBar = binding.commonMsgError;
        ticketList = binding.dReviewTicketsList;
        totalText = binding.dReviewTicketsTotal;
        timerText = binding.dReviewTicketsTimer;

        binding.dReviewTicketsBtnCancel.setOnClickListener(closeClickListener);

        purchaseButton = binding.dReviewTicketsBtnPurchase;
        purchaseButton.setOnClickListener(purchaseClickListener);
        purchaseButton.setText(getString(R.string.btn_purchase));
        // Starts disabled. Only onTermsChecked enables it, once the box is checked before expiry.
        purchaseButton.setEnabled(false);

        termsCheckBox = binding.dReviewTicketsCbAgree;
        termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);

        TextViewAccent termsText = binding.dReviewTicketsTxtTerms;
        AppUtils.underlineText(termsText);
        termsText.setOnClickListener(policyClickListener);

        TextViewAccent policyText = binding.dReviewTicketsTxtPolicy;
        AppUtils.underlineText(policyText);
        policyText.setOnClickListener(policyClickListener);

        purchaseButton.postDelayed(this::setupTickets, 200L);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public interface ReviewTicketsListener {
        void onPurchaseConfirmed();
    }// interface

    /**
     * Display values worked out once per ticket when setupTickets builds the list. As an inner
     * class it reads the dialog's language field.
     */
    private class TicketItem {
        final String coachClass;

        final double priceBase;
        final double priceWithCommission;

        final String fromName;
        final String departureDate;
        final String toName;
        final String arrivalDate;
        final String trainName;
        final String coachName;

        final SeatType seatType;
        final String seatNumber;

        final String personName;

        TicketItem(LockedTicket ticket) {
            CurrencyUnit currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            this.coachClass = ticket.coach.getCoachClassName(language);
            // Both prices are stored after CurrencyUnit.toMajor. The totals in setupTickets and
            // the row price text use these converted values.
            this.priceBase = currency.toMajor(ticket.getPriceBase());
            this.priceWithCommission = currency.toMajor(ticket.getPriceWithCommission());

            this.fromName = ticket.from.getLocalizedName(language);
            // A parse failure leaves date null, which gives an empty string. Otherwise the date is
            // formatted in the departure station's zone, with the raw timeStart as the fallback.
            Date date = null;
            try {
                date = LocaleFormats.parseIso8601(ticket.timeStart);
            } catch (ParseException e) {
            }
            this.departureDate = date == null ? "" : LocaleFormats.formatDateInZoneWithFallback(date, Station.getStationZone(ticket.from.id), ticket.timeStart);

            this.toName = ticket.to.getLocalizedName(language);
            date = null;
            try {
                date = LocaleFormats.parseIso8601(ticket.timeFinish);
            } catch (ParseException e) {
            }
            this.arrivalDate = date == null ? "" : LocaleFormats.formatDateInZoneWithFallback(date, Station.getStationZone(ticket.to.id), ticket.timeFinish);

            this.trainName = ticket.train.name;
            this.coachName = ticket.coach.name;

            // With no seat, a coach whose service point type is "COACH" gives STANDING, and any
            // other coach gives ANY_SEAT. A ticket with a seat gives NORMAL and carries the seat
            // number.
            if (ticket.seat == null) {
                seatNumber = "";
                this.seatType = ticket.coach.servicePoint != null && "COACH".equals(ticket.coach.servicePoint.type) ? SeatType.STANDING : SeatType.ANY_SEAT;
            } else {
                seatNumber = ticket.seat.number;
                this.seatType = SeatType.NORMAL;
            }

            this.personName = ticket.person.getNameFull();
        }// TicketItem
    }// class

    private enum SeatType {
        NORMAL,
        STANDING,
        ANY_SEAT
    }

    /**
     * Caches one row's views so that a reused row skips findViewById. It is stored in the row's
     * tag by TicketItemAdapter.
     */
    private class TicketViewHolder {
        final ViewGroup placeContainer;
        final TextView messageView;

        LabeledTextView trainView;
        LabeledTextView departureView;
        LabeledTextView destinationView;
        TextView departureDateView;
        TextView destinationDateView;

        LabeledTextView classView;
        TextView personView;
        TextView priceView;

        LabeledTextView coachView;
        LabeledTextView seatView;

        TicketViewHolder(View rootView) {
            trainView = rootView.findViewById(R.id.item_sc_train);
            classView = rootView.findViewById(R.id.item_sc_class);
            personView = rootView.findViewById(R.id.item_sc_person_name);
            priceView = rootView.findViewById(R.id.item_sc_price);
            departureView = rootView.findViewById(R.id.item_sc_departure);
            destinationView = rootView.findViewById(R.id.item_sc_destination);
            departureDateView = rootView.findViewById(R.id.item_sc_date_departure);
            destinationDateView = rootView.findViewById(R.id.item_sc_date_destination);

            coachView = rootView.findViewById(R.id.item_sc_coach);
            seatView = rootView.findViewById(R.id.item_sc_seat);

            placeContainer = rootView.findViewById(R.id.item_ticket_review_container_place);
            messageView = rootView.findViewById(R.id.item_ticket_review_message);
        }// TicketViewHolder

        void bind(TicketItem item) {
            trainView.setText(item.trainName);
            classView.setText(item.coachClass);
            personView.setText(item.personName);

            CurrencyUnit currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            // Shows the base price without commission, using the currency's fraction digits and
            // symbol.
            priceView.setText(LocaleFormats.formatDecimalWithUnit(item.priceBase, currency.getFractionDigits(), currency.getSymbol()));

            departureView.setText(item.fromName);
            destinationView.setText(item.toName);
            departureDateView.setText(item.departureDate);
            destinationDateView.setText(item.arrivalDate);

            coachView.setText(item.coachName);
            // STANDING and ANY_SEAT show fixed strings; only NORMAL shows the seat number.
            if (item.seatType == SeatType.STANDING) {
                seatView.setText(R.string.seat_standing_number);
            } else if (item.seatType != SeatType.ANY_SEAT) {
                seatView.setText(item.seatNumber);
            } else {
                seatView.setText(R.string.seat_unseated);
            }

            // Visibility is set on every bind because a reused row may have been left in another
            // state.
            placeContainer.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }// bind
    }// class

    private class TicketItemAdapter extends ArrayAdapter<TicketItem> {

        TicketItemAdapter(Context context, int resource, List<TicketItem> trains) {
            super(context, resource, trains);
        }// TicketItemAdapter

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated from item_ticket_review and keeps its holder in the tag. A
            // recycled row gets its holder back from that tag.
            TicketViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_ticket_review, null);

                viewHolder = new TicketViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TicketViewHolder) convertView.getTag();
            }

            viewHolder.bind(getItem(position));
            return convertView;
        }// getView
    }// class
}// class
