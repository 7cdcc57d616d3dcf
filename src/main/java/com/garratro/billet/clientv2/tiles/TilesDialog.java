/*
 * Presents the tile settings. Four switches write their preferences as soon as they are toggled,
 * while Save and Cancel only close the dialog. Reset calls loadSubscriptions, which shows a banner
 * and requests tickets from TransportApiClient. onSubscriptionsLoaded hides the banner and either
 * offers a retry or passes the list to showResetConfirm. On confirmation, buildTiles assembles
 * header, navigation, payment, other and subscription-monitor tiles, the stored MenuTile box is
 * replaced, and the host is told through TilesCallback.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import app.query.NfcTagQueries;
import app.core.SecurePrefs;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class TilesDialog extends AppCompatDialogFragment {

    /**
     * Implemented by the host. onTilesUpdated reports whether the stored tiles were replaced, and
     * canShowItem decides which navigation tiles buildTiles includes.
     */
    interface TilesCallback {
        void onTilesUpdated(boolean changed);
        boolean canShowItem(ItemType item);
    }

    private MessageBar messageBar;
    private View bannerView;
    private TextView bannerText;
    private TilesCallback listener;

    /**
     * Builds the default tile list in display order, using priority as a running counter that
     * gives each new tile its position. A counter value can go unused. For example, with no
     * payment method the payments header still takes a number: navigation header 0, three
     * navigation tiles 1 to 3, and the dropped payments header 4 leave the Other header at 5.
     */
    static List<MenuTile> buildTiles(Context context, TilesCallback callback, List<TicketRaw> subscriptions) {
        List<MenuTile> tiles = new ArrayList<>();
        MenuTile tile;
        int priority = 0;
        ItemType item;

        // A header carries only a description and the isHeader flag, with no action.
        tile = new MenuTile();
        tile.isHeader = true;
        tile.position = priority++;
        tile.description = context.getString(R.string.tile_default_navigation_header);

        tiles.add(tile);

        item = ItemType.CARDS_ALL;
        // Each navigation tile stores its ItemType name in name1 and takes its title and icon from
        // the same ItemType. The callback can leave out any of the three.
        if (callback.canShowItem(item)) {
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.NAVIGATE.name();
            tile.name1 = item.name();
            tile.description = context.getString(item.titleRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, item.iconResId));

            tiles.add(tile);
        }

        item = ItemType.ACCOUNTS;
        if (callback.canShowItem(item)) {
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.NAVIGATE.name();
            tile.name1 = item.name();
            tile.description = context.getString(item.titleRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, item.iconResId));

            tiles.add(tile);
        }

        item = ItemType.EVENTS;
        if (callback.canShowItem(item)) {
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.NAVIGATE.name();
            tile.name1 = item.name();
            tile.description = context.getString(item.titleRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, item.iconResId));

            tiles.add(tile);
        }

        // Payment tiles are collected in a separate list so the whole section, header included,
        // can be dropped at once.
        List<MenuTile> payments = new ArrayList<>();

        tile = new MenuTile();
        tile.isHeader = true;
        tile.position = priority++;
        tile.description = context.getString(R.string.tile_default_payments_header);

        payments.add(tile);

        // Both code-payment tiles depend on the same setting, so they appear together or not at
        // all.
        if (AppSettings.getInstance().isPayCodeAllowed()){
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.SCAN_QR_CODE.name();
            tile.description = context.getString(MenuTile.ActionType.SCAN_QR_CODE.labelRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, R.drawable.ic_qr_code_scan_black_24));

            payments.add(tile);
        }

        if (AppSettings.getInstance().isPayCodeAllowed()){
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.PAY_BY_CODE.name();
            tile.description = context.getString(MenuTile.ActionType.PAY_BY_CODE.labelRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, R.drawable.ic_outline_grid_view_24));

            payments.add(tile);
        }

        // Only the first tag returned is used, and its id goes into id1. A null or empty result
        // adds no tile.
        List<NfcTag> paymentTags = NfcTagQueries.getPaymentTags(true);
        if (paymentTags != null && paymentTags.size() > 0) {
            // payment NFC tag exists
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.PAY_NFC.name();
            tile.description = context.getString(MenuTile.ActionType.PAY_NFC.labelRes);
            tile.canColorize = true;
            tile.id1 = paymentTags.get(0).getId();
            tile.setBitmap(loadIcon(context, R.drawable.logo_nfc_black_200dp));

            payments.add(tile);
        }

        List<NfcTag> qrTags = NfcTagQueries.getTransitTags(true);
        if (qrTags != null && qrTags.size() > 0) {
            // QR-code tag exists
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.PAY_QR.name();
            tile.description = context.getString(MenuTile.ActionType.PAY_QR.labelRes);
            tile.canColorize = true;
            tile.id1 = qrTags.get(0).getId();
            tile.setBitmap(loadIcon(context, R.drawable.ic_qr_code_black_24));

            payments.add(tile);
        }

        // A size of 1 means only the header was added, so the section is skipped.
        if (payments.size() > 1) {
            // add header AND at least one payment method
            tiles.addAll(payments);
        }

        tile = new MenuTile();
        tile.isHeader = true;
        tile.position = priority++;
        tile.description = context.getString(R.string.tile_default_other_header);

        tiles.add(tile);

        // The two add-card tiles share the bank-card icon, and each is hidden by its own setting.
        if (!AppSettings.getInstance().isHideAddTransport()){
            tile = new MenuTile();
            tile.position   = priority++;
            tile.actionType = MenuTile.ActionType.ADD_TRANSPORT_CARD.name();
            tile.description = context.getString(MenuTile.ActionType.ADD_TRANSPORT_CARD.labelRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, R.drawable.ic_bank_card_black_24));

            tiles.add(tile);
        }

        if (!AppSettings.getInstance().isHideAddBank()){
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.ADD_BANK_CARD.name();
            tile.description = context.getString(MenuTile.ActionType.ADD_BANK_CARD.labelRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, R.drawable.ic_bank_card_black_24));

            tiles.add(tile);
        }

        if (AppSettings.getInstance().isQrOrNfcPayAvailable()){
            tile = new MenuTile();
            tile.position = priority++;
            tile.actionType = MenuTile.ActionType.ADD_VIRTUAL_CARD.name();
            tile.description = context.getString(MenuTile.ActionType.ADD_VIRTUAL_CARD.labelRes);
            tile.canColorize = true;
            tile.setBitmap(loadIcon(context, R.drawable.logo_nfc_black_200dp));

            tiles.add(tile);
        }

        // The last-trip tile is added in every case.
        tile = new MenuTile();
        tile.position = priority++;
        tile.actionType = MenuTile.ActionType.SHOW_LAST_TRIP.name();
        tile.description = context.getString(MenuTile.ActionType.SHOW_LAST_TRIP.labelRes);
        tile.canColorize = true;
        tile.setBitmap(loadIcon(context, R.drawable.ic_bus_stop_black_24dp));

        tiles.add(tile);

        // A null subscription list adds no monitor tiles. Otherwise each stub kept by filterStubs
        // with SubscriptionStub.current becomes a tile, filled with the same fields
        // AddMonitorDialog.applyStub writes and with id4 = 3, which sets both monitor flags (1 and
        // 2).
        if (subscriptions != null) {
            List<SubscriptionStub> subStubs = SubscriptionStub.filterStubs(subscriptions, SubscriptionStub.current);
            for (SubscriptionStub stub : subStubs) {
                tile = new MenuTile();
                tile.position = priority++;
                tile.actionType = MenuTile.ActionType.SUBSCRIPTION_MONITOR.name();
                tile.description = stub.name;
                tile.percentDisplay = stub.percentDisplay;
                tile.setBitmap(MenuTile.createTintedBitmap(context, stub.percentValue));
                tile.id1 = stub.fareId;
                tile.id2 = stub.tagId;
                tile.id3 = stub.ticketId;
                tile.id4 = 3L;

                tiles.add(tile);
            }
        }

        return tiles;
    }

    /**
     * Turns a drawable resource into a tile bitmap. A bitmap drawable's own bitmap is used as it
     * is, and a vector drawable is drawn onto a new square ARGB_8888 bitmap sized by
     * AppUtils.dpToPx(context, 96). Any other result, including a missing drawable, returns null
     * without reaching makeTileBitmap.
     */
    private static Bitmap loadIcon(Context context, int iconResId) {
        Drawable eventDrawable = ContextCompat.getDrawable(context, iconResId);
        Bitmap bitmap;
        if (eventDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) eventDrawable).getBitmap();
        } else if (eventDrawable instanceof VectorDrawable) {
            int preferredIconSize = AppUtils.dpToPx(context, 96);
            bitmap = Bitmap.createBitmap(preferredIconSize, preferredIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ((VectorDrawable) eventDrawable).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            ((VectorDrawable) eventDrawable).draw(canvas);
        } else {
            return null;
        }
        // a bitmap drawable's bitmap belongs to the resource cache: only a drawn copy is recycled
        return MenuTile.makeTileBitmap(bitmap, !(eventDrawable instanceof BitmapDrawable));
    }

    private void onSubscriptionsLoaded(Consumer<List<TicketRaw>> onSuccess, List subscriptions, RequestException error) {
        // The response can arrive after the dialog has stopped. Below STARTED it is ignored, and
        // the banner and message bar are left untouched.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        AppUtils.animateVisibility(bannerView, View.INVISIBLE);

        // An error or a null list shows a sticky message whose action repeats the request with the
        // same success callback.
        if (error != null || subscriptions == null) {
            messageBar.setTextStickyWithAction(R.string.err_refresh_subscriptions_retry, () -> reloadSubscriptions(onSuccess));
        } else {
            onSuccess.accept(subscriptions);
        }
    }

    private void reloadSubscriptions(Consumer<List<TicketRaw>> onSuccess) {
        loadSubscriptions(onSuccess);
    }

    /**
     * Closes and reports false, because the switches have already written their preferences.
     */
    private void onCancel(View v) {
        dismiss();

        if (listener != null) {
            listener.onTilesUpdated(false);
        }
    }

    /**
     * The Save button is bound to this listener, so Save dismisses the dialog and reports no tile
     * change, just as cancelling does.
     */
    private final View.OnClickListener saveListener = this::onCancel;

    /**
     * Runs only after the user confirms a reset. All stored MenuTile objects are removed before
     * the rebuilt list is put, so old and new tiles are not mixed.
     */
    private void onResetConfirmed(List subscriptions) {
        List<MenuTile> tiles = buildTiles(getContext(), listener, subscriptions);

        // store result
        App.getBoxStore().boxFor(MenuTile.class).removeAll();
        App.getBoxStore().boxFor(MenuTile.class).put(tiles);

        // The host is notified with true after dismiss, since the stored tiles have changed.
        dismiss();

        if (listener != null) {
            listener.onTilesUpdated(true);
        }
    }

    private void showResetConfirm(List subscriptions) {
        String confirmText = getString(R.string.tile_default_dlg_header);
        String confirmMsg = getString(R.string.tile_default_dlg_message);
        String okButtonText = getString(R.string.btn_reset);

        // Only a confirm action is passed; the cancel action is null.
        AppUtils.showConfirmCancelDialog(getContext(), confirmText, confirmMsg, okButtonText,
                R.drawable.ic_warning_yellow_48dp,
                // confirm
                () -> onResetConfirmed(subscriptions),
                // cancel
                null
        );
    }

    /**
     * Reset first refreshes the subscriptions, so the confirmation appears only after a successful
     * load.
     */
    private void onResetClick(View v) {
        loadSubscriptions(this::showResetConfirm);
    }

    private final View.OnClickListener resetListener = this::onResetClick;

    /**
     * Each switch handler writes its boolean preference immediately under its own key, the same
     * key onCreateView reads to set the switch.
     */
    private static void onDragChanged(CompoundButton btn, boolean isChecked) {
        SecurePrefs.putBooleanPref("tilesAllowDrag", isChecked);
    }

    private static void onLargeFontChanged(CompoundButton btn, boolean isChecked) {
        SecurePrefs.putBooleanPref("tilesLargeFont", isChecked);
    }

    private static void onAdvancedChanged(CompoundButton btn, boolean isChecked) {
        SecurePrefs.putBooleanPref("tilesAdvanced", isChecked);
    }

    private static void onUseStartChanged(CompoundButton btn, boolean isChecked) {
        SecurePrefs.putBooleanPref("tilesUseStart", isChecked);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * The banner is shown before the request and hidden in onSubscriptionsLoaded. The lambda sends
     * the result there together with the caller's success callback.
     */
    private void loadSubscriptions(Consumer<List<TicketRaw>> onSuccess) {
        // bind callback
        TransportApiClient.ResultCallback<List<TicketRaw>> action =
                (list, error) -> onSubscriptionsLoaded(onSuccess, list, error);

        // refresh subs
        bannerText.setText(R.string.f_market_banner_load_fares);
        AppUtils.animateVisibility(bannerView, View.VISIBLE);

        TransportApiClient.getInstance().getTickets(action);
    }

    /**
     * The arguments bundle is empty, and the dialog reads nothing from it.
     */
    public static TilesDialog newInstance() {
        Bundle args = new Bundle();
        TilesDialog fragment = new TilesDialog();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);

        // The activity is tried before the parent fragment. If neither implements TilesCallback,
        // attaching fails.
        if (context instanceof TilesCallback) {
            listener = (TilesCallback) context;
        } else if (getParentFragment() instanceof TilesCallback) {
            listener = (TilesCallback) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    TilesCallback.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_settings_tiles, null);

        messageBar = content.findViewById(R.id.common_msg_error);
        bannerView = content.findViewById(R.id.common_banner);
        bannerText = content.findViewById(R.id.common_banner_text);

        SwitchAccent switchAllowDrag = content.findViewById(R.id.d_settings_tiles_switch_drag);
        // Each switch is set from the stored preference before its listener is attached, so
        // setting the initial state writes nothing back.
        switchAllowDrag.setChecked(SecurePrefs.getBooleanPref("tilesAllowDrag"));
        switchAllowDrag.setOnCheckedChangeListener((b, isChecked) -> onDragChanged(b, isChecked));

        SwitchAccent switchLargeFont = content.findViewById(R.id.d_settings_tiles_switch_font);
        switchLargeFont.setChecked(SecurePrefs.getBooleanPref("tilesLargeFont"));
        switchLargeFont.setOnCheckedChangeListener((b, isChecked) -> onLargeFontChanged(b, isChecked));

        SwitchAccent switchAdvanced = content.findViewById(R.id.d_settings_tiles_switch_more);
        switchAdvanced.setChecked(SecurePrefs.getBooleanPref("tilesAdvanced"));
        switchAdvanced.setOnCheckedChangeListener((b, isChecked) -> onAdvancedChanged(b, isChecked));

        SwitchAccent switchUseStart = content.findViewById(R.id.d_settings_tiles_switch_start);
        switchUseStart.setChecked(SecurePrefs.getBooleanPref("tilesUseStart"));
        switchUseStart.setOnCheckedChangeListener((b, isChecked) -> onUseStartChanged(b, isChecked));

        LinearLayout containerButtons = content.findViewById(R.id.d_settings_tiles_container_btn);

        // Save, Cancel and Reset sit in a separate container and are looked up inside it.
        CommonButtonLight saveButton = containerButtons.findViewById(R.id.d_settings_tiles_btn_save);
        saveButton.setOnClickListener(saveListener);

        CommonButtonLightAccent cancelButton = containerButtons.findViewById(R.id.d_settings_tiles_btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        CommonButtonLightAccent resetButton = containerButtons.findViewById(R.id.d_settings_tiles_btn_reset);
        resetButton.setOnClickListener(resetListener);

        return content;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so that later callbacks do not reach a detached host; onCancel and
        // onResetConfirmed check for null before calling it.
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
