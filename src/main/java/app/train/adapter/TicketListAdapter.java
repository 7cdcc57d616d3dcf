/*
 * Shows train tickets as cards built from ItemTicketTrainBinding. getView creates one
 * TicketViewHolder per new view and keeps it in the view's tag for reuse. bind fills the card from
 * the ticket and uses its status code to pick the date label, the status text and which buttons
 * show. Each button sends the ticket last bound to the matching TicketActionListener method; the
 * print, share and info actions also pass the clicked view as an anchor.
 */
package app.train.adapter;

import app.ui.binding.ItemTicketTrainBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.LocaleFormats;

import app.core.CurrencyUnit;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.data.dtotrain.TrainTicket;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.text.ParseException;
import java.util.List;

/**
 * List adapter mapping train tickets to item holders.
 */
public final class TicketListAdapter extends ArrayAdapter<TrainTicket> {

    private final TicketActionListener listener;
    private final LayoutInflater inflater;

    /**
     * The three methods that take an anchor receive the button that was clicked.
     */
    public interface TicketActionListener {
        void onPrimaryAction(TrainTicket ticket);

        void onEditRequested(TrainTicket ticket);

        void onPrintRequested(View anchor, TrainTicket ticket);

        void onShareRequested(View anchor, TrainTicket ticket);

        void onInfoRequested(View anchor, TrainTicket ticket);
    }

    public TicketListAdapter(Context context, TicketActionListener listener, List<TrainTicket> tickets) {
        super(context, R.layout.item_account, tickets);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder;
        if (convertView == null) {
            ItemTicketTrainBinding binding = ItemTicketTrainBinding.inflate(inflater);
            convertView = binding.getRoot();
            holder = new TicketViewHolder(binding);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        // bind sets each field it touches on every path, so a recycled card keeps nothing from its
        // previous ticket.
        holder.bind(getItem(position));
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * View holder managing ticket card visibility and click handling.
     */
    public class TicketViewHolder {

        private final LabeledTextView dateLabel;
        private final LabeledTextView statusLabel;
        private final LabeledTextView fromField;
        private final LabeledTextView toField;
        private final TextView startTimeText;
        private final TextView finishTimeText;
        private final LabeledTextView trainField;
        private final LabeledTextView coachField;
        private final LabeledTextView seatField;
        private final LabeledTextView passengerField;
        private final TextView priceText;
        private final CommonButtonRightIcon detailsButton;
        private final ImageButtonAccent printButton;
        private final ImageButtonAccent shareButton;
        private final ImageButtonAccent editButton;
        private final ImageButtonAccent infoButton;
        private final TextView stateBadge;
        /**
         * Language code read once per holder and used to pick localized station names.
         */
        private final String appLang;
        /**
         * Ticket last passed to bind; every click handler reads it, so clicks on a recycled card
         * act on its current ticket.
         */
        private TrainTicket ticket;

        public TicketViewHolder(ItemTicketTrainBinding binding) {
            appLang = getContext().getString(R.string.app_lang);
            dateLabel = binding.ticketPurchaseDate;
            statusLabel = binding.ticketState;
            fromField = binding.travelDepartureStation;
            toField = binding.travelDestinationStation;
            startTimeText = binding.travelDepartureTime;
            finishTimeText = binding.travelDestinationTime;
            trainField = binding.travelTrain;
            coachField = binding.travelCoach;
            seatField = binding.travelSeat;
            passengerField = binding.travelPassenger;
            priceText = binding.travelPrice;

            detailsButton = binding.btnPurchase;
            detailsButton.setOnClickListener(this::onPrimaryClick);

            editButton = binding.ticketBtnQr;
            editButton.setOnClickListener(this::onEditClick);

            printButton  = binding.ticketBtnShare;
            printButton.setOnClickListener(this::onPrintClick);

            shareButton = binding.ticketBtnOpen;
            shareButton.setOnClickListener(this::onShareClick);

            infoButton = binding.ticketBtnReturn;
            infoButton.setOnClickListener(this::onInfoClick);

            stateBadge = binding.ticketReturned;
        }

        private void onPrimaryClick(View view) {
            listener.onPrimaryAction(ticket);
        }

        private void onEditClick(View view) {
            listener.onEditRequested(ticket);
        }

        private void onPrintClick(View view) {
            listener.onPrintRequested(view, ticket);
        }

        private void onShareClick(View view) {
            listener.onShareRequested(view, ticket);
        }

        private void onInfoClick(View view) {
            listener.onInfoRequested(view, ticket);
        }

        /**
         * Example: status 5 shows only the badge; status 2 shows only the details button; any
         * other status shows the info, edit, print and share buttons and hides the badge and the
         * details button.
         */
        private void applyButtonVisibility(boolean returned, boolean reserved) {
            stateBadge.setVisibility(returned ? View.VISIBLE : View.GONE);
            infoButton.setVisibility(!returned && !reserved ? View.VISIBLE : View.GONE);
            editButton.setVisibility(!returned && !reserved ? View.VISIBLE : View.GONE);
            printButton.setVisibility(!returned && !reserved ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(!returned && !reserved ? View.VISIBLE : View.GONE);
            detailsButton.setVisibility(reserved ? View.VISIBLE : View.GONE);
        }

        public void bind(TrainTicket ticket) {
            this.ticket = ticket;

            // Status 2 marks a reservation, so the date row shows the expiry time under the
            // reserved-till label; any other status shows the creation date. When ISO 8601 parsing
            // fails, the raw string is shown.
            int status = ticket.act_status;
            if (status == 2) {
                String reservedTill = ticket.expiryDate;
                try {
                    reservedTill = LocaleFormats.formatTime(LocaleFormats.parseIso8601(reservedTill));
                } catch (ParseException ignored) { }
                dateLabel.setLabel(getContext().getString(R.string.lbl_reserved_till));
                dateLabel.setText(reservedTill);
            } else {
                String dateCreated = ticket.createdDate;
                try {
                    dateCreated = LocaleFormats.formatDate(LocaleFormats.parseIso8601(dateCreated));
                } catch (ParseException ignored) { }
                // The label of a row last bound to a reserved ticket is cleared again.
                dateLabel.setLabel("");
                dateLabel.setText(getContext().getString(R.string.date_and_ticket_template, dateCreated, ""));
            }

            // Statuses outside the known range are shown with the first state text
            if (status < 1 || status > 14) {
                status = 0;
            }
            // The status selects an entry of enr_ticket_states, so that array needs at least
            // fifteen entries to cover statuses up to 14.
            statusLabel.setText(getContext().getResources().getStringArray(R.array.enr_ticket_states)[status]);

            // A missing station clears its field instead of keeping a recycled card's name.
            fromField.setText(ticket.from != null ? ticket.from.getLocalizedName(appLang) : null);
            toField.setText(ticket.to != null ? ticket.to.getLocalizedName(appLang) : null);

            // Times are shown in the zone of the departure or arrival station, with the raw string
            // given as the fallback. Any exception during parsing or formatting leaves the raw
            // string displayed.
            String depTimeFormatted = ticket.timeStart;
            try {
                depTimeFormatted = LocaleFormats.formatDateInZoneWithFallback(LocaleFormats.parseIso8601(ticket.timeStart), ticket.from == null ? null : Station.getStationZone(ticket.from.id), ticket.timeStart);
            } catch (Exception ignored) { }
            startTimeText.setText(depTimeFormatted);

            String arrTimeFormatted = ticket.timeFinish;
            try {
                arrTimeFormatted = LocaleFormats.formatDateInZoneWithFallback(LocaleFormats.parseIso8601(ticket.timeFinish), ticket.to == null ? null : Station.getStationZone(ticket.to.id), ticket.timeFinish);
            } catch (Exception ignored) { }
            finishTimeText.setText(arrTimeFormatted);

            trainField.setText(ticket.train != null ? ticket.train.name : null);
            coachField.setText(ticket.coach != null ? ticket.coach.name : null);

            // The seat is cleared explicitly when absent, like the train and coach fields.
            seatField.setText((ticket.seat != null && ticket.seat.number != null) ? ticket.seat.number : null);

            passengerField.setText(ticket.getPersonFullName());

            // The amount field comes first; the string cost in params is parsed only when amount
            // is null. toMajor converts the value with the currency from AppSettings, which also
            // supplies the fraction digits and symbol. With no cost, the price is hidden.
            Double cost = ticket.amount;
            if (cost == null && ticket.params != null && ticket.params.cost != null) {
                cost = Double.parseDouble(ticket.params.cost);
            }
            if (cost != null) {
                CurrencyUnit currentCurrencyUnit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
                cost = currentCurrencyUnit.toMajor(cost);
                priceText.setText(LocaleFormats.formatDecimalWithUnit(cost, currentCurrencyUnit.getFractionDigits(), currentCurrencyUnit.getSymbol()));
                priceText.setVisibility(View.VISIBLE);
            } else {
                priceText.setVisibility(View.GONE);
            }

            // The range clamp above leaves 2 and 5 untouched, so the reservation and returned
            // checks still see the real status.
            applyButtonVisibility(status == 5, status == 2);
        }
    }
}
