/*
 * Renders one NfcTag as a RecyclerView card and routes its buttons and popup menu to a TagActions
 * callback. The constructor finds the views but wires only the QR button, so a QR click before the
 * first bind reports tag id 0. bind sets the tag id and attaches the remaining listeners. What
 * bind shows depends on the tag kind (bank, transport, e-wallet, token, virtual, QR), its block
 * state and many AppSettings flags read on every bind. The popup menu is built on demand from the
 * same tag and flags, and onMenuItemSelected maps its item ids back to actions. The default QR
 * choice is stored in SecurePrefs and shown by the button tint.
 */
package app.transit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SecurePrefs;
import app.topup.TopUpHelper;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.List;
import java.util.Locale;

public class TagViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared by every holder; loadTypeface loads it from assets once and keeps it in this static
     * field.
     */
    private static Typeface typeface;
    /**
     * Text for a tag whose account is missing, looked up once from the first holder that needs it
     * and then reused.
     */
    private static String deletedAccountName;
    private final TagActions actions;
    private final TextView cardNameView;
    private final TextView cardTypeView;
    private final TextView cardNumberView;
    private final TextView accountView;
    private final TextView balanceView;
    private final LinearLayout accountContainer;
    private final TextView blockedView;
    private final TextView panView;
    private final ImageButtonAccent qrButton;
    private final ImageButtonAccent nfcButton;
    private final ImageButtonAccent actionButton;
    private final ImageButtonAccent defaultQrButton;
    private final ImageButtonAccent infoButton;
    private final ImageView brandingLogo;
    /**
     * Set by bind; every action callback receives this id rather than the tag object.
     */
    private long tagId;
    /**
     * Stops a second popup opening while one is showing; cleared on item selection, on dismiss and
     * on bind.
     */
    private boolean menuOpen;

    public TagViewHolder(View v, TagActions actions) {
        super(v);
        this.actions = actions;
        this.cardNameView = (TextView)v.findViewById(R.id.item_tag_card_name);
        this.cardTypeView = (TextView)v.findViewById(R.id.item_tag_card_type);
        this.cardNumberView = (TextView)v.findViewById(R.id.item_tag_card_number);
        this.accountView = (TextView)v.findViewById(R.id.item_tag_account);
        this.balanceView = (TextView)v.findViewById(R.id.item_tag_balance);
        this.accountContainer = (LinearLayout)v.findViewById(R.id.item_tag_account_container);
        this.blockedView = (TextView)v.findViewById(R.id.item_tag_text_block);
        this.panView = (TextView)v.findViewById(R.id.item_tag_pan);
        this.panView.setTypeface(loadTypeface(this.panView.getContext()));
        this.brandingLogo = (ImageView)v.findViewById(R.id.item_tag_branding_logo);
        // The logo is set once when the holder is created; bind only toggles its visibility.
        if (actions.getBrandingLogo() != null) {
            this.brandingLogo.setImageBitmap(actions.getBrandingLogo());
        }

        this.qrButton = (ImageButtonAccent)v.findViewById(R.id.item_tag_btn_qr);
        this.nfcButton = (ImageButtonAccent)v.findViewById(R.id.item_tag_btn_nfc);
        this.actionButton = (ImageButtonAccent)v.findViewById(R.id.item_tag_action_icon);
        this.defaultQrButton = (ImageButtonAccent)v.findViewById(R.id.item_tag_btn_default_qr);
        this.infoButton = (ImageButtonAccent)v.findViewById(R.id.item_tag_btn_info);
        // Only the QR listener is wired here. bind attaches the NFC, info, action and default-QR
        // listeners, and may skip some depending on the tag.
        this.qrButton.setOnClickListener(this::onQrClick);
    }

    /**
     * Creates the typeface on the first call only. Later calls ignore the context argument and
     * return the cached instance.
     */
    private static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pan.otf");
        }

        return typeface;
    }

    private long getTagId() {
        return this.tagId;
    }

    private void onQrClick(View v) {
        this.actions.onQrTag(this.tagId, this.qrButton);
    }

    private void onInfoClick(View v) {
        this.actions.onInfoTag(this.tagId);
    }

    private void onNfcClick(View v) {
        if (this.actions != null) {
            this.actions.onNfcTag(this.tagId, this.nfcButton);
        }

    }

    /**
     * Clears menuOpen first, since a selection closes the popup. The ids match showTagMenu: 1
     * system unblock, 2 and 3 edit (card or tag wording), 4 block, 5 unblock, 6 delete, 7 top up,
     * 8 subscribe. Unknown ids return false so the event is not consumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        this.menuOpen = false;
        if (this.actions == null) {
            return false;
        } else {
            switch (item.getItemId()) {
                case 1:
                    this.actions.onSystemUnblock(this.getTagId());
                    return true;
                case 2:
                case 3:
                    this.actions.onEditTag(this.tagId);
                    return true;
                case 4:
                    this.actions.onBlockTag(this.getTagId());
                    return true;
                case 5:
                    this.actions.onUnblockTag(this.getTagId());
                    return true;
                case 6:
                    this.actions.onDeleteTag(this.getTagId());
                    return true;
                case 7:
                    this.actions.onTopUp(this.getTagId());
                    return true;
                case 8:
                    this.actions.onSubscribe(this.getTagId());
                    return true;
                default:
                    return false;
            }
        }
    }

    private void onMenuDismissed(PopupMenu menu) {
        this.menuOpen = false;
    }

    /**
     * Builds the menu from the tag's state each time it opens. Each item's order argument equals
     * its id, so items appear sorted by id whatever order they are added in.
     */
    private void showTagMenu(NfcTag tag, View v) {
        if (!this.menuOpen) {
            this.menuOpen = true;
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            // Bank and QR cards get the edit-card label (id 2), other tags the edit-tag label (id
            // 3). Both lead to onEditTag.
            if (!tag.isBankCard() && !tag.isQr()) {
                popup.getMenu().add(0, 3, 3, this.actionButton.getContext().getString(R.string.menu_item_tag_edit_tag));
            } else {
                popup.getMenu().add(0, 2, 2, this.actionButton.getContext().getString(R.string.menu_item_tag_edit_card));
            }

            // A system-blocked tag offers only edit and system unblock. Everything in the next
            // block is skipped for it.
            if (tag.isSystemBlocked()) {
                popup.getMenu().add(0, 1, 1, R.string.menu_item_tag_system_unblock);
            }

            if (!tag.isSystemBlocked()) {
                // Block and unblock are hidden entirely when the setting says so. Otherwise
                // exactly one of them is offered, depending on whether the user has blocked the
                // tag.
                if (!AppSettings.getInstance().isHideBlockTransport()) {
                    if (tag.isUserBlocked()) {
                        popup.getMenu().add(0, 5, 5, this.actionButton.getContext().getString(R.string.menu_item_tag_unblock));
                    } else {
                        popup.getMenu().add(0, 4, 4, this.actionButton.getContext().getString(R.string.menu_item_tag_block));
                    }
                }

                // Delete depends on a per-kind setting for bank, transport or virtual cards. A tag
                // of none of these three kinds never gets a delete item.
                if (tag.isBankCard() && AppSettings.getInstance().isDeleteBankAllowed() || tag.isTransportCard() && AppSettings.getInstance().isDeleteTransportAllowed() || tag.isVirtualCard() && AppSettings.getInstance().isDeleteVirtualAllowed()) {
                    popup.getMenu().add(0, 6, 6, this.actionButton.getContext().getString(R.string.menu_item_tag_delete_tag));
                }

                if (TopUpHelper.canTopUpTag(tag)) {
                    popup.getMenu().add(0, 7, 7, this.actionButton.getContext().getString(R.string.tag_menu_topup));
                }

                // Subscribe is offered only when the subscription count is above 0 and the tag is
                // transport, virtual or e-wallet.
                if (AppSettings.getInstance().getSubscriptionCount() > 0 && (tag.isTransportCard() || tag.isVirtualCard() || tag.isEWallet())) {
                    popup.getMenu().add(0, 8, 8, this.actionButton.getContext().getString(R.string.action_purchase_subscription));
                }
            }

            popup.setOnMenuItemClickListener(this::onMenuItemSelected);
            popup.setOnDismissListener(this::onMenuDismissed);
            popup.show();
        }
    }

    private void onDefaultQrClick(View v) {
        // Stores the choice first, then tints this holder with the accent colour. Other holders
        // are greyed only through updateDefaultQrTint.
        SecurePrefs.putLongPref("qrDefaultTagId", this.tagId);
        this.defaultQrButton.setColorFilter(AppSettings.getInstance().getAccentColor());
        if (this.actions != null) {
            this.actions.onDefaultQr(this.tagId);
        }

    }

    /**
     * Greys out only holders whose tag differs. The matching holder keeps its tint, which
     * onDefaultQrClick or bind set to the accent colour.
     */
    public void updateDefaultQrTint(long defaultTagId) {
        if (defaultTagId != this.tagId) {
            this.defaultQrButton.setColorFilter(ContextCompat.getColor(this.defaultQrButton.getContext(), R.color.colorControlDecorInactive));
        }

    }

    /**
     * Redraws a possibly recycled card for the given tag. menuOpen is reset because the previous
     * tag's popup state does not apply. tappingForCard decides whether the NFC button can appear
     * at all.
     */
    public void bind(NfcTag tag, boolean tappingForCard) {
        AppUtils.logDebug("render tag: " + tag.getUid());
        this.menuOpen = false;
        this.tagId = tag.getId();
        // A null name becomes empty, so the trim below cannot fail.
        String title = tag.getName() == null ? "" : tag.getName();
        // Names with this prefix are shown without a title
        if (title.trim().toLowerCase(Locale.ROOT).startsWith("landbank pay")) {
            title = "";
        }

        this.cardNameView.setText(title);
        // The first matching kind in this order sets the label, so a tag that reports several
        // kinds shows the earliest one.
        if (tag.isBankCard()) {
            this.cardTypeView.setText(R.string.menu_item_add_bank);
        } else if (tag.isTransportCard()) {
            this.cardTypeView.setText(R.string.tag_type_transport);
        } else if (tag.isEWallet()) {
            this.cardTypeView.setText(R.string.tag_type_e_wallet);
        } else if (tag.isToken()) {
            this.cardTypeView.setText(R.string.tag_type_token);
        } else if (tag.isVirtualCard()) {
            this.cardTypeView.setText(R.string.menu_item_add_vurtual);
        } else {
            this.cardTypeView.setText(R.string.lbl_unknown_tag_type);
        }

        // Hidden on every bind, and shown again only in the linked-account branch below when the
        // setting allows.
        if (this.infoButton != null) {
            this.infoButton.setVisibility(View.GONE);
        }

        // INVISIBLE (4) keeps the layout space of the hidden balance and account.
        if (AppSettings.getInstance().isBalanceHidden()) {
            this.balanceView.setVisibility(4);
            this.accountView.setVisibility(4);
        }

        // A system block takes precedence over a user block and is drawn fully opaque; a user
        // block is drawn at 0.7 alpha.
        if (tag.isSystemBlocked()) {
            this.blockedView.setVisibility(0);
            this.blockedView.setAlpha(1.0F);
            this.blockedView.setText(R.string.item_tag_blocked_system);
        } else if (tag.isUserBlocked()) {
            this.blockedView.setVisibility(View.VISIBLE);
            this.blockedView.setAlpha(0.7F);
            this.blockedView.setText(R.string.item_tag_blocked_user);
        } else {
            this.blockedView.setVisibility(View.GONE);
        }

        StringBuilder accBuff;
        // Bank cards show only the masked PAN in the shared font; the number and account rows are
        // hidden.
        if (tag.isBankCard()) {
            this.cardNumberView.setVisibility(View.GONE);
            this.accountContainer.setVisibility(View.GONE);
            // Each "**" in the UID is widened to six asterisks before grouping, e.g. "1234**5678"
            // becomes "1234******5678".
            String pan = tag.getUid().replace("**", "******");
            List<String> panTurple = AppUtils.splitByLength(pan, 4);
            // get(0) needs the split to give at least one group. Groups are joined with two
            // spaces, e.g. ["1234", "5678"] gives "1234  5678".
            accBuff = new StringBuilder(panTurple.get(0));

            for(int i = 1; i < panTurple.size(); ++i) {
                accBuff.append("  ");
                accBuff.append(panTurple.get(i));
            }

            this.panView.setText(accBuff.toString());
            this.panView.setVisibility(View.VISIBLE);
        } else if (tag.isEWallet()) {
            this.cardNumberView.setVisibility(View.VISIBLE);
            this.accountContainer.setVisibility(View.GONE);
            this.panView.setVisibility(View.GONE);
            this.cardNumberView.setText(AppUtils.formatPhoneNumber(App.getContext(), tag.getUid()));
        } else {
            // accBuff stays empty here and serves only as the blank text when the alias gives no
            // groups.
            accBuff = new StringBuilder();
            // The alias is grouped like the PAN, with two spaces between groups.
            List<String> cardNumberTurple = AppUtils.splitByLength(tag.getAlias(), 4);
            if (cardNumberTurple.size() > 0) {
                String[] numberParts = new String[]{cardNumberTurple.get(0)};
                StringBuilder numBuff = new StringBuilder(numberParts[0]);

                for(int part = 1; part < cardNumberTurple.size(); ++part) {
                    numBuff.append("  ");
                    numBuff.append(cardNumberTurple.get(part));
                }

                this.cardNumberView.setText(numBuff.toString());
            } else {
                this.cardNumberView.setText(accBuff.toString());
            }

            this.accountContainer.setVisibility(View.VISIBLE);
            this.panView.setVisibility(View.GONE);
            this.cardNumberView.setVisibility(View.VISIBLE);
            if (tag.isEWallet()) {
                this.accountView.setText(this.actions.getAccountName());
                this.balanceView.setText(this.actions.getBalance());
            } else {
                // Account id 0 means no link and skips the store lookup. An id with no stored
                // account also yields null, and the card falls through to the placeholder text.
                Account account = tag.getAccountId() == 0L ? null : (Account)App.getBoxStore().boxFor(Account.class).get(tag.getAccountId());
                if (account != null) {
                    this.accountView.setText(account.getName());
                    this.balanceView.setText(account.formatBalance());
                    // The info button appears only for a linked account when the setting allows,
                    // and its listener is attached only here.
                    if (this.infoButton != null && AppSettings.getInstance().isShowTagBalanceInfo()) {
                        this.infoButton.setOnClickListener(this::onInfoClick);
                        this.infoButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (deletedAccountName == null) {
                        deletedAccountName = this.blockedView.getContext().getString(R.string.item_tag_deleted_account_name);
                    }

                    this.accountView.setText(deletedAccountName);
                    // The balance is cleared so a recycled holder does not show another tag's
                    // amount.
                    this.balanceView.setText((CharSequence)null);
                }
            }
        }

        // Blocked tags, by system or user, never show the QR or NFC buttons.
        if (!tag.isSystemBlocked() && !tag.isUserBlocked()) {
            // QR is hidden unless an allowed pairing holds: a QR card with QR-card pay, a
            // transport card with transport QR pay, or a virtual card or e-wallet with the virtual
            // QR setting.
            if ((!AppSettings.getInstance().isQrPayForQrCardAllowed() || !tag.isQr()) && (!AppSettings.getInstance().isQrPayTransportAllowed() || !tag.isTransportCard()) && (!AppSettings.getInstance().isQrPayVirtualAllowed() || !tag.isVirtualCard()) && (!AppSettings.getInstance().isQrPayVirtualAllowed() || !tag.isEWallet())) {
                this.qrButton.setVisibility(View.GONE);
            } else {
                this.qrButton.setVisibility(View.VISIBLE);
            }

            boolean isNfcEnabled = false;
            // When tappingForCard is true, each kind still needs its own NFC setting; e-wallets
            // use the virtual-card setting.
            if (tappingForCard) {
                if (tag.isTransportCard() && AppSettings.getInstance().isNfcPayTransportAllowed() || tag.isVirtualCard() && AppSettings.getInstance().isNfcPayVirtualAllowed() || tag.isEWallet() && AppSettings.getInstance().isNfcPayVirtualAllowed() || tag.isQr() && AppSettings.getInstance().isNfcPayForQrCardAllowed()) {
                    isNfcEnabled = true;
                }

                if (tag.isQr() && AppSettings.getInstance().isNfcPayForQrCardAllowed()) {
                    isNfcEnabled = true;
                }
            }

            if (isNfcEnabled) {
                this.nfcButton.setVisibility(View.VISIBLE);
                // The listener is attached only when the button is shown.
                this.nfcButton.setOnClickListener(this::onNfcClick);
            } else {
                this.nfcButton.setVisibility(View.GONE);
            }
        } else {
            this.qrButton.setVisibility(8);
            this.nfcButton.setVisibility(8);
        }

        // The lambda captures this tag, so the menu reflects the tag as bound; each bind replaces
        // it.
        this.actionButton.setOnClickListener((v) -> {
            this.showTagMenu(tag, v);
        });
        // The branding logo is shown only for transport and virtual cards.
        if (!tag.isTransportCard() && !tag.isVirtualCard()) {
            this.brandingLogo.setVisibility(View.GONE);
        } else {
            this.brandingLogo.setVisibility(View.VISIBLE);
        }

        // Choosing a default QR tag needs at least one configured QR prefix and is never offered
        // for bank cards.
        if (AppSettings.getInstance().getQrPrefixes() == null || AppSettings.getInstance().getQrPrefixes().length <= 0 || tag.isBankCard()) {
            this.defaultQrButton.setVisibility(View.GONE);
        } else {
            this.defaultQrButton.setVisibility(View.VISIBLE);
            this.defaultQrButton.setOnClickListener(this::onDefaultQrClick);
            // The tint shows whether this tag is the stored default: accent colour if the ids
            // match, inactive grey otherwise.
            if (SecurePrefs.getLongPref("qrDefaultTagId") != tag.getId()) {
                this.defaultQrButton.setColorFilter(ContextCompat.getColor(this.defaultQrButton.getContext(), R.color.colorControlDecorInactive));
            } else {
                this.defaultQrButton.setColorFilter(AppSettings.getInstance().getAccentColor());
            }
        }

    }

    /**
     * Implemented by the list owner. Ids passed are the holder's tagId. getBrandingLogo may return
     * null, and then the logo view keeps the image from its layout.
     */
    public interface TagActions {
        void onEditTag(long tagId);

        void onBlockTag(long tagId);

        void onUnblockTag(long tagId);

        void onDeleteTag(long tagId);

        void onSystemUnblock(long tagId);

        void onQrTag(long tagId, ImageButtonAccent button);

        void onInfoTag(long tagId);

        void onNfcTag(long tagId, ImageButtonAccent button);

        void onTopUp(long tagId);

        String getBalance();

        String getAccountName();

        Bitmap getBrandingLogo();

        void onDefaultQr(long tagId);

        void onSubscribe(long tagId);
    }
}
