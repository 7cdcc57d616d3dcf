/*
 * Holds the views of one debt row and fills them from an EventEntry. Taps on the pay icon and on
 * the row go to a DebtItemListener, together with whichever entry was bound last. bind formats the
 * date, the amount with its currency, an optional distance taken from the JSON params, the action
 * text and, for authorizations only, the fare name. Until the first non-null bind, taps pass a
 * null entry.
 */
package app.debts;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class DebtItemHolder {

    interface DebtItemListener {
        void onDetails(EventEntry entry);

        void onPay(EventEntry entry);
    }

    /**
     * Not final because the holder is reused across rows: bind replaces it, and the click handlers
     * read it at tap time, so a tap reports the most recently bound non-null entry.
     */
    private EventEntry entry;
    private final TextView dateView;
    private final TextView actionView;
    private final TextView sumView;
    private final TextView actionTypeView;
    private final DebtItemListener listener;

    public DebtItemHolder(View view, DebtItemListener listener) {
        this.listener = listener;

        dateView = view.findViewById(R.id.item_debt_date);
        actionView = view.findViewById(R.id.item_debt_action);
        sumView = view.findViewById(R.id.item_debt_sum);
        actionTypeView = view.findViewById(R.id.item_debt_action_type);

        view.findViewById(R.id.item_debt_icon_pay).setOnClickListener(this::onPayClicked);
        view.findViewById(R.id.item_debt_root).setOnClickListener(this::onRootClicked);
    }

    private void onPayClicked(View view) {
        if (this.listener != null) {
            this.listener.onPay(this.entry);
        }
    }

    private void onRootClicked(View view) {
        if (this.listener != null) {
            this.listener.onDetails(this.entry);
        }
    }

    /**
     * A null entry returns before anything changes, so the row keeps its previous entry and texts.
     */
    public void bind(EventEntry entry) {
        if (entry == null) {
            return;
        }
        this.entry = entry;

        final Date date = entry.getSortDate();
        dateView.setText(LocaleFormats.formatDateTime(date));

        final CurrencyUnit currencyUnit = CurrencyUnit.of(entry.getAmountCurrency());
        String sumText = LocaleFormats.formatDecimalWithUnit(entry.getAmount(), currencyUnit.getFractionDigits(), currencyUnit.getSymbol());
        // If params is {"distance":"12 km"} and the formatted amount is S, the text becomes "12 km
        // S". A missing key or malformed JSON throws JSONException, which leaves the amount alone.
        if (!TextUtils.isEmpty(entry.getParams())) {
            try {
                final JSONObject params = new JSONObject(entry.getParams());
                final String dist = params.getString("distance");
                if (!TextUtils.isEmpty(dist)) {
                    sumText = dist + "   " + sumText;
                }
            } catch (JSONException ignored) { }
        }
        sumView.setText(sumText);

        actionView.setText(entry.getExtendedActionText());


        // Both branches set visibility because the holder is reused, and GONE lets
        // non-authorization rows collapse the line.
        if (entry.isAuthorization()) {
            actionTypeView.setVisibility(View.VISIBLE);
            actionTypeView.setText(entry.getFareName());
        } else {
            actionTypeView.setVisibility(View.GONE);
        }
    }

}
