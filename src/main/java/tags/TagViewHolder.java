/*
 * Fills one tag card view from an NfcTag and its optional SubscriptionStub: name, a masked number
 * in spaced groups, card frame, icon, subscription panel and active badge. The card's action
 * button opens a popup menu whose items depend on the tag type and active state. Chosen items go
 * to TagActionListener with the tag id saved by the last bind. A menuOpen flag keeps a second
 * popup from opening until an item is chosen, the menu is dismissed or the holder is rebound.
 */
package tags;

import app.ui.binding.ItemTagDskBinding;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;
import app.util.LocaleFormats;

import app.core.CurrencyUnit;

import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;

import enr.transit.maf.R;

import java.util.List;

class TagViewHolder {
    public interface TagActionListener {
        void onEditCard(long tagId);
        void onDeleteTag(long tagId);
        void onSetActive(long tagId);
    }

    /**
     * Loaded once from the assets of the first context seen, then shared by all instances.
     */
    private static Typeface typeface;

    private static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pan.otf");
        }
        return typeface;
    }

    private final TextView title;
    private final ViewGroup root;
    private final TextView number;
    private final ImageButton menuButton;
    private final TagActionListener listener;
    private final ImageView icon;
    private final ViewGroup subscriptionPanel;
    private final TextView subscriptionName;
    private final TextView price;
    private final TextView validity;
    private final TextView activeBadge;
    private long tagId;

    /**
     * Reset by item clicks, menu dismissal and bind, so the button can open the menu again.
     */
    private boolean menuOpen = false;


    TagViewHolder(@NonNull ItemTagDskBinding binding, @Nullable TagActionListener listener) {
        super();
        this.listener = listener;
        root = binding.containerContent;
        title = binding.textCardName;
        menuButton = binding.btnAction;
        icon = binding.logoNfcPhone;
        subscriptionPanel = binding.containerFare;
        subscriptionName = binding.fareName;
        price = binding.farePrice;
        validity = binding.fareDates;
        number = binding.textPan;
        number.setTypeface(loadTypeface(number.getContext()));
        activeBadge = binding.textActive;
    }

    /**
     * The cases match the item ids added in showTagMenu: 1 sets active, 2 edits, 6 deletes. Once a
     * listener exists, true is returned for any item, including an id that matches no case.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        menuOpen = false;
        if (listener == null)
            return false;
        switch (menuItem.getItemId()) {
            case 1:
                listener.onSetActive(tagId);
                break;
            case 2:
                listener.onEditCard(tagId);
                break;
            case 6:
                listener.onDeleteTag(tagId);
                break;
        }
        return true;
    }

    private void onMenuDismissed(PopupMenu menu) {
        menuOpen = false;
    }

    private void showTagMenu(@NonNull NfcTag tag, @NonNull View anchor) {
        if (menuOpen)
            return;
        menuOpen = true;
        final PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        // The order argument equals the item id, so items appear in the order set active (1), edit
        // (2), delete (6). Edit and delete are added only for bank, transport and virtual cards.
        if (tag.isBankCard() || tag.isTransportCard() || tag.isVirtualCard()) {
            popupMenu.getMenu().add(
                    0, 2, 2,
                    number.getContext().getString(R.string.menu_item_tag_edit_card));
            popupMenu.getMenu().add(
                    0, 6, 6,
                    number.getContext().getString(R.string.menu_item_tag_delete_tag));
        }
        if (!tag.isActive()) {
            popupMenu.getMenu().add(
                    0, 1, 1,
                    number.getContext().getString(R.string.menu_set_active));
        }
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.setOnDismissListener(this::onMenuDismissed);
        popupMenu.show();
    }

    long getTagId() {
        return tagId;
    }

    void bind(@NonNull NfcTag tag, @Nullable SubscriptionStub subscription) {
        AppUtils.logDebug("render tag: " + tag.getType());
        menuOpen = false;
        // Saved so menu callbacks report the tag from the most recent bind.
        tagId = tag.getId();
        if (tag.isBankCard()) {
            root.setBackgroundResource(R.drawable.bg_frame_accent_thick);
        } else {
            root.setBackgroundResource(R.drawable.bg_frame_accent_thin);
        }
        title.setText(tag.getName());
        // Each "**" in the uid becomes six asterisks before AppUtils.splitByLength is applied with
        // length 4; for example "1234**5678" becomes "1234******5678". At least one group is
        // needed for get(0).
        final List<String> groups =  AppUtils.splitByLength(tag.getUid().replace("**", "******"), 4);
        final StringBuilder uuid = new StringBuilder(groups.get(0));
        // Groups after the first are joined with two spaces.
        for (int i = 1; i < groups.size(); i++) {
            uuid.append("  ").append(groups.get(i));
        }
        number.setText(uuid.toString());
        // A new click listener capturing this tag is set at every bind.
        menuButton.setOnClickListener(view -> showTagMenu(tag, view));

        // we may receive a tag which doesn't support the menu
        if (tag.isBankCard() || tag.isVirtualCard() || tag.isTransportCard())
            icon.setVisibility(View.VISIBLE);
        else
            icon.setVisibility(View.INVISIBLE);

        // INVISIBLE rather than GONE keeps the panel's space in the layout when there is no
        // subscription.
        if (subscription == null) {
            subscriptionPanel.setVisibility(View.INVISIBLE);
        } else {
            subscriptionPanel.setVisibility(View.VISIBLE);
            subscriptionName.setText(subscription.name);
            String fareDates = "";
            // Any exception while parsing or formatting either date leaves the validity text
            // empty.
            try {
                fareDates = LocaleFormats.formatDate(LocaleFormats.parseIso8601(subscription.startDate))
                        + " - " +
                        LocaleFormats.formatDate(LocaleFormats.parseIso8601(subscription.expiryDate));
            } catch (Exception ignored) {}

            validity.setText(fareDates);

            // Without a currency, the price text is cleared; otherwise priceCents is converted
            // with that currency's toMajor before formatting.
            if (subscription.priceCurrency == null) {
                price.setText(null);
            } else {
                CurrencyUnit cu = CurrencyUnit.of(subscription.priceCurrency);
                price.setText(LocaleFormats.formatAmount(cu,
                    cu.toMajor(subscription.priceCents)));
            }

        }
        // The badge uses INVISIBLE rather than GONE, so the layout keeps its space for inactive
        // tags.
        if (tag.isActive()) {
            activeBadge.setVisibility(View.VISIBLE);
        } else {
            activeBadge.setVisibility(View.INVISIBLE);
        }

    }
}
