/*
 * Draws one purchased-subscription row, or a divider row, inside a reused view. The `bind` method
 * resets every visibility, text, colour and background it touches so that nothing from the row's
 * previous item carries over. Non-divider rows look up the NFC card by tag id and pick their
 * colours and background from whether the subscription is active.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.query.NfcTagQueries;
import app.ui.binding.ItemSubscriptionNormalBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

class SubscriptionViewHolder {
    private final LinearLayout cardLayout;
    private final ViewGroup tagInfoGroup;
    private final ViewGroup iconGroup;
    private final TextView cardNumberView;
    private final TextView cardHolderView;
    private final TextView startDateView;
    private final TextView expiryDateView;
    private final TextView subscriptionNameView;
    private final TextView purchaseDateView;
    private final TextView dividerView;
    private final ImageView iconView;
    /**
     * Computed once per holder from the application context: 8 dp converted to pixels, applied on
     * all four sides of the card layout.
     */
    private final int margin = AppUtils.dpToPx(App.getContext(), 8);
    private final TextView priceView;
    private final TextView statusView;
    private final TextView detailView;
    private final TextView badgeView;

    public SubscriptionViewHolder(ItemSubscriptionNormalBinding binding) {
        cardLayout = binding.ticketContainer;
        tagInfoGroup = binding.cardContainer;
        iconGroup = binding.datesTable;
        cardNumberView = binding.textCardTop;
        cardHolderView = binding.textCardBottom;
        startDateView = binding.ticketStartDate;
        expiryDateView = binding.ticketEndDate;
        subscriptionNameView = binding.ticketNameLocal;
        purchaseDateView = binding.ticketDatePurchase;
        dividerView = binding.ticketDivider;
        iconView = binding.cardIcon;
        priceView = binding.titleStart;
        statusView = binding.titleEnd;
        detailView = binding.titlePurchase;
        badgeView = binding.textActive;
    }

    public void bind(PurchasedSubscription item) {
        // Divider items hide all card content and remove the background, then return before any of
        // the date, colour or margin logic runs.
        if (item.isDivider) {
            tagInfoGroup.setVisibility(View.GONE);
            iconGroup.setVisibility(View.GONE);
            subscriptionNameView.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            cardLayout.setBackground(null);
            badgeView.setVisibility(View.GONE);
            return;
        }
        // Shown again explicitly because the view may previously have displayed a divider, which
        // hid these groups.
        tagInfoGroup.setVisibility(View.VISIBLE);
        iconGroup.setVisibility(View.VISIBLE);
        subscriptionNameView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.GONE);
        // The card details are hidden when no tag with this id is found locally.
        NfcTag nfcTag = NfcTagQueries.findTagById(item.tagId);
        if (nfcTag != null) {
            tagInfoGroup.setVisibility(View.VISIBLE);
            cardNumberView.setText(nfcTag.getAlias());
            cardHolderView.setText(nfcTag.getName());
        }
        else {
            tagInfoGroup.setVisibility(View.GONE);
        }
        subscriptionNameView.setText(item.nameLocal);
        if (item.startDate != null) {
            startDateView.setText(LocaleFormats.formatDate(item.startDate));
        }
        else {
            // A missing start date shows the "expire never" string.
            startDateView.setText(cardLayout.getContext().getString(R.string.item_ticket_expire_never));
        }
        if (item.expiryDate != null) {
            // The expiry text comes from the item's own formatting rather than from
            // `LocaleFormats`, unlike the start and purchase dates.
            expiryDateView.setText(item.getExpiryText());
        }
        else {
            expiryDateView.setText(cardLayout.getContext().getString(R.string.item_ticket_expire_never));
        }
        if (item.purchaseDate != null) {
            purchaseDateView.setText(LocaleFormats.formatDate(item.purchaseDate));
        }
        else {
            purchaseDateView.setText(cardLayout.getContext().getString(R.string.item_ticket_purchase_date_not_set));
        }

        int currentColor;
        // Active rows use the app's configured accent and primary dark colours together with the
        // active content colour for dates, and show the badge. Inactive rows use one inactive
        // colour for the icon and all text and hide the badge.
        if (item.isActive()) {
            iconView.setColorFilter(AppSettings.getInstance().getAccentColor());
            subscriptionNameView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            cardNumberView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            cardHolderView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            currentColor = ContextCompat.getColor(purchaseDateView.getContext(), R.color.colorControlContentActive);
            priceView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            statusView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            detailView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
            startDateView.setTextColor(currentColor);
            expiryDateView.setTextColor(currentColor);
            purchaseDateView.setTextColor(currentColor);
            badgeView.setVisibility(View.VISIBLE);
        }
        else {
            currentColor = ContextCompat.getColor(purchaseDateView.getContext(), R.color.colorControlDecorInactive);
            iconView.setColorFilter(currentColor);
            subscriptionNameView.setTextColor(currentColor);
            cardNumberView.setTextColor(currentColor);
            cardHolderView.setTextColor(currentColor);
            priceView.setTextColor(currentColor);
            statusView.setTextColor(currentColor);
            detailView.setTextColor(currentColor);
            startDateView.setTextColor(currentColor);
            expiryDateView.setTextColor(currentColor);
            purchaseDateView.setTextColor(currentColor);
            badgeView.setVisibility(View.GONE);
        }

        // The cast assumes the card layout's parent is a `LinearLayout`; margins are reapplied on
        // each non-divider bind.
        LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) cardLayout.getLayoutParams();
        llayoutParams.setMargins(margin, margin, margin, margin);
        cardLayout.setLayoutParams(llayoutParams);

        Drawable background;
        // The background is chosen by the same `isActive()` test as the colours, so the two always
        // agree for a given item.
        if (item.isActive()) {
            background = ContextCompat.getDrawable(cardLayout.getContext(), R.drawable.bg_item_ticket_active);
        }
        else {
            background = ContextCompat.getDrawable(cardLayout.getContext(), R.drawable.bg_item_ticket_inactive);
        }
        cardLayout.setBackground(background);
    }
}
