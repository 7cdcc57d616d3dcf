/*
 * Renders one EventEntry into a row of text views and status icons, and forwards taps on the row
 * to a listener. Both constructors capture the same child views, one from a generated binding and
 * one by id lookup. Each sets a root click handler that passes the most recently bound entry to
 * the listener, but only when the row was built as clickable. Until the first non-null bind, a tap
 * delivers null. Open tap groups take a short path that shows today's date and a fixed label.
 * Other entries get their sort date, a signed and colored amount, action text, an optional second
 * line and an open or closed icon.
 */
package app.events;

import app.ui.binding.EventItemBinding2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Date;

public class EventItemViewHolder {

    /**
     * Refund sums are drawn in one of these two greens. The light variant is chosen when the
     * holder was built with lightColors.
     */
    public static final int COLOR_GREEN = Color.parseColor("#22CE22");
    public static final int COLOR_LIGHT_GREEN = Color.parseColor("#6AF66A");

    private final OnEventClickListener listener;
    private final boolean lightColors;

    /**
     * Holds the last non-null entry passed to bind. Both click handlers report this entry, so a
     * reused row reports whatever it shows now, not what it showed when it was built.
     */
    private EventEntry event;

    private final ViewGroup line1;
    private final TextView dateView;
    private final TextView actionView;
    private final TextView sumView;
    private final TextView actionTypeView;
    private final ImageViewAccent tapGroupIcon;
    private final ImageView closedIcon;
    private final ImageView openIcon;

    /**
     * clickableRow is captured by the click lambda. When it is false, taps on the row are ignored.
     */
    public EventItemViewHolder(EventItemBinding2 b, EventItemViewHolder.OnEventClickListener listener, boolean clickableRow, boolean lightColors) {
        this.listener = listener;
        this.lightColors = lightColors;

        line1 = b.line1;
        dateView = b.dateText;
        actionView = b.actionText;
        sumView = b.sumText;
        actionTypeView = b.actionTypeText;
        tapGroupIcon = b.openTapGroupIcon;
        closedIcon = b.closedStatusIcon;
        openIcon = b.openStatusIcon;

        b.getRoot().setOnClickListener(v -> onRowClick(clickableRow, v));
    }

    public EventItemViewHolder(View v, EventItemViewHolder.OnEventClickListener listener, boolean clickableRow, boolean lightColors) {
        this.listener = listener;
        this.lightColors = lightColors;

        line1 = v.findViewById(R.id.item_event_line1);
        dateView = v.findViewById(R.id.item_event_date);
        actionView = v.findViewById(R.id.item_event_action);
        sumView = v.findViewById(R.id.item_event_sum);
        actionTypeView = v.findViewById(R.id.item_event_action_type);
        tapGroupIcon = v.findViewById(R.id.item_event_icon_status_open_tap_group);
        closedIcon = v.findViewById(R.id.item_event_icon_status_closed);
        openIcon = v.findViewById(R.id.item_event_icon_status_open);

        v.setOnClickListener(v1 -> onLineClick(clickableRow, v1));
    }

    private void onRowClick(boolean clickableRow, View v) {
        if (v == null || !clickableRow) return;
        listener.onEventClicked(this.event);
    }

    private void onLineClick(boolean clickableRow, View v) {
        if (v == null || !clickableRow) return;
        listener.onEventClicked(this.event);
    }

    public void bind(EventEntry event) {
        // A null entry leaves every view and the stored entry exactly as the previous bind set
        // them.
        if (event == null) return;
        this.event = event;

        if (event.isOpenTapGroup) {
            tapGroupIcon.setVisibility(View.VISIBLE);
            closedIcon.setVisibility(View.GONE);
            openIcon.setVisibility(View.GONE);

            // The date shown is the current date, formatted without a time, rather than any date
            // taken from the entry.
            dateView.setText(LocaleFormats.formatDate(new Date()));
            actionView.setText(actionView.getContext().getString(R.string.item_event_tap_group));
            // The sum and type texts are cleared so that a reused row does not keep stale values.
            // Returning here skips the amount, action and icon logic below.
            sumView.setText(null);
            actionTypeView.setText(null);

            line1.setVisibility(View.GONE);
            return;
        }

        // INVISIBLE keeps the icon's layout space, while GONE would remove it.
        tapGroupIcon.setVisibility(View.INVISIBLE);
        line1.setVisibility(View.VISIBLE);

        Date sortDate = event.getSortDate();
        if (sortDate != null) {
            dateView.setText(LocaleFormats.formatDateTime(sortDate));
        } else {
            // A missing sort date clears the text, so a reused row shows no stale date.
            dateView.setText(null);
        }

        // amount
        String amount = LocaleFormats.formatAmount(CurrencyUnit.of(event.getAmountCurrency()), event.getAmount());

        // Tap events show no sum text.
        if (!event.isTap()) {
            int color = AppSettings.getInstance().getPrimaryDarkColor();
            String prefix = "";
            // The 0.00001 threshold leaves zero or near-zero amounts unsigned. For example, a
            // charge of 2.5 shows "-" before the formatted amount in the primary dark color. A
            // refund of 2.5 shows "+" in green. A charge of 0 shows the plain amount.
            if (event.isCharge() && event.getAmount() > 0.00001) {
                prefix = "-";
            } else if (event.isRefund() && event.getAmount() > 0.00001) {
                color = lightColors ? COLOR_LIGHT_GREEN : COLOR_GREEN;
                prefix = "+";
            }

            amount = prefix + amount;
            sumView.setText(amount);
            sumView.setTextColor(color);
        } else {
            sumView.setText(null);
        }

        if (event.isExternal) {
            // External entries show their raw description. All others use the extended action
            // text.
            actionView.setText(event.description);
        } else {
            actionView.setText(event.getExtendedActionText());
        }

        if (event.isAuthorization()) {
            // The type line appears only for authorizations. It holds the raw action for external
            // entries and the fare name for all others.
            actionTypeView.setVisibility(View.VISIBLE);
            if (event.isExternal) {
                actionTypeView.setText(event.action);
            } else {
                actionTypeView.setText(event.getFareName());
            }
        } else {
            actionTypeView.setVisibility(View.GONE);
        }

        if (event.isOpenTapGroup) {
            tapGroupIcon.setVisibility(View.VISIBLE);
            closedIcon.setVisibility(View.GONE);
            openIcon.setVisibility(View.GONE);
        } else {
            tapGroupIcon.setVisibility(View.INVISIBLE);
            // Exactly one of the closed and open icons is shown, chosen by isClosed.
            closedIcon.setVisibility(event.isClosed() ? View.VISIBLE : View.GONE);
            openIcon.setVisibility(event.isClosed() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Receives the bound entry when a clickable row is tapped.
     */
    public interface OnEventClickListener {
        void onEventClicked(EventEntry entry);
    }
}
