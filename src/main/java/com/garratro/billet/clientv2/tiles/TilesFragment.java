/*
 * Shows the stored menu tiles in a three-column staggered grid and runs the action of whichever
 * tile is tapped. A tap goes through onTileClick: with the edit button unchecked it reaches
 * onTileClicked, which marks the tile as busy and opens a child dialog; with it checked it opens
 * an edit/delete popup instead. The dialogs report back through the many listener methods here,
 * most of which end by calling setHolderSelected(false) on the shared selectedTile. Tickets loaded
 * at view creation refresh the subscription monitor tiles and are cached in tickets. Nearly
 * everything else goes through callback, the MainView host resolved in onAttach and cleared in
 * onDetach.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.accounts.AccountStore;
import app.topup.dialog.SumInputDialog;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import app.events.EventDetailsDialog;
import app.fare.Fare;
import app.transit.ui.MainView;
import app.moja.TopupMojaDialog;
import app.payment.CodePayDialog;
import app.payment.QrPayDialog;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.topup.TopUpHelper;
import app.transit.RouteStopQuery;
import app.ui.Confirm3DsDialog;
import app.ui.NewCardDialog;
import app.ui.QrScanDialog;
import app.ui.TopUpCardDialog;
import app.util.AppUtils;
import app.util.LocaleFormats;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.subscriptions.FareListDialog;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.TagInputDialog;
import com.garratro.billet.commonlib.control.CommonButtonImage;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SplitButton;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.MenuTileEntityInfo;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tags.AddTagDialog;
import tags.TagsFragment;
import tags.VirtualCardDialog;

import ui.tutorial.TutorialOverlay;

import view.StateFlag;

/**
 * Main screen tiles fragment
 *
 * Supports two modes:
 * 1. Normal mode - open menu items via tiles
 * 2. Edit mode - use gestures to reorder tiles
 *
 * In edit mode there will be {@link FabAccent FloatingActionButton}
 * creating a new {@link MenuTile}. Clicking on tile will open a dialog window
 * with all available settings and actions on tile.
 */

public class TilesFragment extends Fragment implements TileCreateDialog.TileCreateListener,
        TileGridAdapter.TileClickListener, TagInputDialog.TagInputListener, StateFlag, TilesDialog.TilesCallback, EventDetailsDialog.DialogHost, NfcPaymentDialog.NfcDialogListener, ShowQrDialog.QrDialogListener, AddTagDialog.AddTagListener, QrScanDialog.ScanListener, CodePayDialog.PayCodeListener, QrPayDialog.PaymentListener, AddMonitorDialog.MonitorCallback, TicketDialog.TicketDialogListener, FareListDialog.FareListHost, VirtualCardDialog.VirtualCardListener, NewCardDialog.NewCardListener, ChoiceDialogFragment.ChoiceDialogListener, ZoomDashDialog.DecimalInputListener, TopUpCardDialog.Listener, Confirm3DsDialog.Listener, SumInputDialog.Listener,
        TopupMojaDialog.AccountSelectListener, HtmlBottomSheet.DismissListener
{
    /**
     * View references below are assigned in onCreateView or onViewCreated, so they are null before
     * the view exists.
     */
    private NavigationHeader headerView;
    private FabAccent addFab;
    private CommonButtonImage editButton;
    private CommonButtonImage settingsButton;
    private View bannerView;
    private TextView bannerText;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private TileGridAdapter tilesAdapter;
    /**
     * Wrapper that the drag manager builds around tilesAdapter; this, not tilesAdapter, is the
     * adapter set on the RecyclerView.
     */
    private RecyclerView.Adapter dragAdapter;
    private RecyclerViewDragDropManager dragManager;
    private TutorialOverlay helpOverlay;
    /**
     * True while a popup (the add menu or a tile menu) is showing, so a second tap can't stack
     * another; each popup's dismiss listener resets it.
     */
    private boolean menuOpen = false;
    /**
     * Tile whose action or rename is in progress; its holder field is where setHolderSelected and
     * isHolderDragging read the busy indicator from.
     */
    private MenuTile selectedTile;
    private MainView callback;
    private SplitButton mainButton;
    /**
     * Cache filled only by bindSubscriptions; openSubscriptionMonitor treats null as not loaded
     * yet.
     */
    private List<TicketRaw> tickets;
    /**
     * Ticket from the last onFareBought, kept until the user answers the add-monitor choice in
     * onButtonSelected.
     */
    private TicketRaw pendingTicket;

    /**
     * Ids shared by setupSplitButton, which adds them as menu items, and onSplitButtonItem, which
     * dispatches on them.
     */
    private final int ITEM_REFRESH_BALANCE = 1;
    private final int ITEM_TOP_UP = 2;
    private final int ITEM_ADD_HEADER = 3;
    private final int ITEM_ADD_BANK = 4;
    private final int ITEM_ADD_VIRTUAL = 5;

    private final CompoundButton.OnCheckedChangeListener editCheckListener = this::onEditToggled;
    private final View.OnClickListener addClickListener = this::showMainHelp;
    /**
     * Opens the tile settings dialog as a child, so its TilesCallback results arrive at this
     * fragment.
     */
    private final View.OnClickListener settingsClickListener = (view) ->
    {
        if (getContext() == null) return;
        TilesDialog d = TilesDialog.newInstance();
        d.show(getChildFragmentManager(), TilesDialog.class.getSimpleName());
    };
    private final View.OnClickListener fabClickListener = this::showAddMenu;
    private final SplitButton.SelectionListener splitButtonListener = this::onSplitButtonItem;

    /**
     * Builds and starts the tutorial steps for the header button, the mode-specific buttons and,
     * if one is visible, the first tile. It does nothing while a tile action is busy or a tutorial
     * is already running. Offsets are ±4dp: steps in edit mode use +margin, steps in normal mode
     * use -margin.
     */
    private void showMainHelp (View unused)
    {
        if (isHolderDragging() || !helpOverlay.isIdle()) return;
        // May be null when no tile is laid out; the tile step is then skipped in both branches.
        View v = tilesAdapter.findFirstVisibleTileView(layoutManager, recyclerView);
        int margin = AppUtils.dpToPx(addFab.getContext(), 4);

        helpOverlay.addStep(headerView.getButton(), getString(R.string.tile_help_main_menu), -margin);

        if (editButton.isChecked())
        {
            helpOverlay.addStep(addFab, getString(R.string.tile_help_add_tile), margin);
            helpOverlay.addStep(editButton, getString(R.string.tile_help_deselect_edit), margin);
            if (v != null) helpOverlay.addStep(v, getString(R.string.tile_help_tile_edit), 0);
        }
        else
        {
            helpOverlay.addStep(settingsButton, getString(R.string.tile_help_btn_settings), -margin);
            helpOverlay.addStep(editButton, getString(R.string.tile_help_btn_edit), -margin);
            if (v != null) helpOverlay.addStep(v, getString(R.string.tile_help_tile_execute), 0);
        }

        helpOverlay.start();
    }

    /**
     * Posted 250ms after view creation from onCreateView.
     */
    private void onViewReady ()
    {
        // Clear search query
        callback.setSearchQuery(null);
    }

    /**
     * Raw List because it receives the fetchAccounts result from reloadAfterTopUp. Accounts are
     * stored before the context check, so the data is saved even if the fragment has detached;
     * only the button refresh needs a context.
     */
    private void updateAccounts (List accounts)
    {
        if (accounts == null) return;
        App.getBoxStore().boxFor(Account.class).put(accounts);
        if (getContext() == null) return;
        // Rebuilds the split button so its label shows the new summed balance.
        if (mainButton != null) setupSplitButton(mainButton);
    }

    private void deleteTile (MenuTile tile)
    {
        tilesAdapter.scrollToTile(tile);
    }

    /**
     * Clears the tile's busy state first so every exit path leaves the tile idle. An error, a null
     * page or a null content list shows a server error page. An empty page selects the no-events
     * message. Otherwise the first entry is converted, stored, and opened by its id.
     */
    private void onLastTripLoaded (final Paged paged, RequestException error)
    {
        if (getContext() == null) return;
        setHolderSelected(false);
        if (error != null || paged == null || paged.content == null)
        {
            callback.showPage(R.string.err_server_neutral);
            return;
        }

        if (paged.content.size() == 0)
        {
            callback.selectTab(R.string.err_no_events_received);
            return;
        }

        // Only index 0 is used; loadLastTrip asks for a single entry.
        EventEntry entry = EventEntry.fromRaw((EventEntryRaw) paged.content.get(0));
        App.getBoxStore().boxFor(EventEntry.class).put(entry);

        EventDetailsDialog dlg = EventDetailsDialog.newInstance(entry.getId(), true);
        dlg.show(getChildFragmentManager(), EventDetailsDialog.class.getSimpleName());
    }

    /**
     * Shows the loading banner and requests tickets. onTicketsLoaded hides the banner, retries on
     * failure and otherwise passes the list to onResult.
     */
    private void loadTickets (final Consumer<List<TicketRaw>> onResult)
    {
        TransportApiClient.ResultCallback<List<TicketRaw>> callback = (list, e) -> onTicketsLoaded(onResult, list, e);

        bannerText.setText(R.string.f_market_banner_load_fares);
        AppUtils.animateVisibility(bannerView, View.VISIBLE);
        TransportApiClient.getInstance().getTickets(callback);
    }

    /**
     * An unknown name1 makes valueOf throw (null name1 also throws), which is caught, so such a
     * tile does nothing beyond clearing its busy state.
     */
    private void navigateToItem (MenuTile tile)
    {
        setHolderSelected(false);

        ItemType item = null;

        try { item = ItemType.valueOf(tile.name1); }
        catch (Exception ex)
        {
            item = null;
        }

        if (item != null) this.callback.onItemSelected(item, false);
    }

    public static TilesFragment newInstance()
    {
        TilesFragment fragment = new TilesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The spinner on the main button stays until updateAccounts rebuilds the button through
     * setupSplitButton.
     */
    private void reloadAfterTopUp ()
    {
        Consumer<List<Account>> onResult = this::updateAccounts;
        mainButton.showLoading();
        this.callback.fetchAccounts(null, false, null, onResult);
    }

    /**
     * Refreshes every stored subscription monitor tile from freshly loaded tickets. It runs only
     * with a non-null list, an attached context and a lifecycle at least STARTED. Otherwise even
     * the tickets cache stays unchanged.
     */
    private void bindSubscriptions (List<TicketRaw> tickets)
    {
        if (tickets == null) return;
        if (getContext() == null) return;
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        this.tickets = tickets;

        // Each stub is matched to a monitor tile through tile.id3 == stub.ticketId.
        List<MenuTile> savedMonitors = MenuTile.loadSubscriptionMonitors();
        List<SubscriptionStub> tiles = SubscriptionStub.filterStubs(tickets, null);

        for (SubscriptionStub stub : tiles)
        {

            for (MenuTile tile : savedMonitors)
            {
                boolean isSameTicket = tile.id3 == stub.ticketId;
                if (!isSameTicket) continue;

                // If the transport card was renewed with the same subscription
                // update the subscription monitor tile
                boolean updated = false;
                // Renewal is considered only when the matched stub has no percentage and bit 0 of
                // tile.id4 is set; e.g. id4 = 3 passes, id4 = 2 does not.
                boolean useRenewed = stub.percentValue == null && (tile.id4 & 1L) > 0L;

                if (useRenewed)
                {
                    long currentTime = new Date().getTime();
                    List<SubscriptionStub> renewed = new ArrayList<>();

                    // Keeps stubs for the same card and fare that expire later than the matched
                    // stub and still lie in the future. Example: matched expiry 1000, current time
                    // 1500, candidates 2000 and 3000 both pass, while 1200 fails the current-time
                    // check.
                    for (SubscriptionStub newStub : tiles)
                    {
                        if (newStub.tagId != stub.tagId) continue;
                        if (newStub.fareId != stub.fareId) continue;
                        if (newStub.expiryDateLong <= stub.expiryDateLong) continue;
                        if (newStub.expiryDateLong <= currentTime) continue;

                        renewed.add(newStub);
                    }

                    if (renewed.size() > 0)
                    {
                        SubscriptionStub valid = renewed.get(0);

                        // Picks the earliest expiry among the candidates, so in the example above
                        // 2000 is applied rather than 3000.
                        for (SubscriptionStub newStub : renewed)
                        {
                            if (valid.expiryDateLong > newStub.expiryDateLong) valid = newStub;
                        }

                        AddMonitorDialog.applyStub(getContext(), tile, valid);
                        updated = true;
                    }
                }


                // Without a renewal, the tile keeps its ticket and only its percentage text and
                // coloured icon change.
                if (!updated)
                {
                    tile.percentDisplay = stub.percentDisplay;
                    tile.setBitmap(createStatusIcon(getContext(), stub.percentValue));
                }

                // The tile is written back to the box whether or not a renewal was applied.
                App.getBoxStore().boxFor(MenuTile.class).put(tile);
                if (tilesAdapter != null) tilesAdapter.removeTile(tile);
            }
        }
    }

    /**
     * Remembers the tile so onConfirmed, under request code 2, knows which tile gets the new
     * description.
     */
    private void renameTile (MenuTile tile)
    {
        selectedTile = tile;

        // Request code 2 routes the result to the rename branch of onConfirmed; the current
        // description is the prefilled text.
        TagInputDialog dlg = TagInputDialog.newTextInstance(2, null,
        getString(R.string.tile_dlg_rename_title),
        getString(R.string.tile_dlg_rename_msg),
        getString(R.string.tile_dlg_rename_label),
                tile.description, true
        );

        dlg.show(getChildFragmentManager(), TagInputDialog.class.getSimpleName());
    }

    /**
     * Drag starts only by a 600ms long press, never by moving, and only in edit mode or when the
     * tilesAllowDrag preference is on.
     */
    private void configureDrag (boolean allowDrag, boolean editMode)
    {
        dragManager.setLongPressTimeout(600);
        dragManager.setInitiateOnMove(false);
        dragManager.setInitiateOnLongPress(editMode || allowDrag);
    }

    /**
     * Shows or hides the progress indicator on the selected tile's holder; a missing tile or a
     * holder of another type is ignored.
     */
    private void setHolderSelected (boolean selected)
    {
        if (selectedTile == null) return;
        if (!(selectedTile.holder instanceof TileGridAdapter.GridTileHolder)) return;

        TileGridAdapter.GridTileHolder holder = (TileGridAdapter.GridTileHolder) selectedTile.holder;
        holder.setProgressVisible(selected);
    }

    /**
     * Rebuilds the button's menu and label from scratch, so it can be called again after accounts
     * or cards change.
     */
    private void setupSplitButton (SplitButton button)
    {
        button.setOnClickListener(splitButtonListener);
        button.clearMenu();
        button.setEnabled(true);

        // With at least one stored tag, the label is the sum of all account balances. Example:
        // 12.5 + 7.25 gives 19.75, formatted with the currency's fraction digits and symbol.
        if (NfcTagQueries.getAllTags().size() > 0)
        {
            button.addMenuItem(ITEM_REFRESH_BALANCE, R.string.f_tiles_refresh_balance);
            if (TopUpHelper.isTopUpAvailable()) button.addMenuItem(ITEM_TOP_UP, R.string.tag_menu_topup);
            List<Account> accounts = AccountQueries.getAllAccounts();
            double balance = 0;

            for (Account acc : accounts) balance += acc.getBalance();

            CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            String text = LocaleFormats.formatDecimalWithUnit(balance, unit.getFractionDigits(), unit.getSymbol());

            button.setLabel(text);
        }
        else
        {
            // Without tags, the label invites the user to add a card.
            button.setLabel(R.string.f_tiles_add_card);
        }

        if (!AppSettings.getInstance().isHideAddTransport())
        {
            button.addMenuItem(ITEM_ADD_HEADER, R.string.d_tag_new_header);
        }
        if (!AppSettings.getInstance().isHideAddBank())
        {
            button.addMenuItem(ITEM_ADD_BANK, R.string.menu_item_add_bank);
        }
        if (!AppSettings.getInstance().isHideAddBank())
        {
            button.addMenuItem(ITEM_ADD_VIRTUAL, R.string.menu_item_add_vurtual);
        }
    }

    private void loadLastTrip ()
    {
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> callback = this::onLastTripLoaded;
        // Requests one event entry filtered to the AUTHORIZATION type; onLastTripLoaded handles
        // the result.
        TransportApiClient.getInstance().getEventEntries(null, Collections.singletonList("AUTHORIZATION"), null, 1, callback);
    }

    private void addTransportCard ()
    {
        // A null dialog means nothing was shown, so the tile's busy state is cleared here;
        // otherwise onAddTagDialogDismissed clears it later.
        DialogFragment dlg = AddTagDialog.showAddTag(callback, this);
        if (dlg == null) setHolderSelected(false);
    }

    /**
     * Creates a monitor tile for a just-bought ticket. A ticket that yields no stub adds nothing.
     * The new tile is inserted and scrolled into view.
     */
    private void addSubscriptionMonitor (TicketRaw ticket)
    {
        if (getContext() == null) return;
        SubscriptionStub stub = SubscriptionStub.stubFromTicket(ticket);
        if (stub == null) return;

        MenuTile tile = new MenuTile();
        tile.actionType = MenuTile.ActionType.SUBSCRIPTION_MONITOR.name();
        tile.description = stub.name;
        AddMonitorDialog.applyStub(getContext(), tile, stub);

        int position = tilesAdapter.insertTile(tile);
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Confirmation text differs for headers and tiles. The action runs only when the positive
     * button is pressed; the cancel branch is null.
     */
    private void confirmDeleteTile (MenuTile tile)
    {
        Context context = getContext();
        String title = getString(R.string.tile_delete_title);

        String msg = tile.isHeader ?
        getString(R.string.tile_delete_msg_header, tile.description) :
        getString(R.string.tile_delete_msg_tile, tile.description);

        // Positive
        String okText = getString(R.string.btn_delete);

        AppUtils.showConfirmCancelDialog(context, title, msg,
                okText, android.R.drawable.ic_dialog_alert,
                () -> deleteTileNow(tile), null);
    }

    /**
     * Monitor tiles edit their ticket through the monitor list, which needs tickets loaded first.
     * Every other tile, including a fresh new MenuTile, goes to the create/edit dialog.
     */
    private void openTileSettings (MenuTile tile)
    {
        if (tile.getActionType() != MenuTile.ActionType.SUBSCRIPTION_MONITOR)
        {
            // Open add/edit tile dialog
            TileCreateDialog createDlg = TileCreateDialog.newInstance(tile);
            createDlg.show(getChildFragmentManager(), TileCreateDialog.class.getSimpleName());
        }
        else loadTickets((tickets) -> showSubscriptionsList(tile, tickets));
    }

    /**
     * Runs a tile's action in normal mode. Headers and taps made while another tile is busy are
     * ignored. The tile must have a laid-out holder, because the busy indicator is drawn on it.
     * The holder is stored on the tile, so later listener callbacks can clear the indicator
     * through setHolderSelected(false).
     */
    private void onTileClicked (MenuTile tile)
    {
        if (tile.isHeader) return;
        if (isHolderDragging()) return;

        int position = tilesAdapter.getPosition(tile);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;

        selectedTile = tile;
        tile.holder = holder;
        setHolderSelected(true);

        MenuTile.ActionType action = tile.getActionType();
        // A tile whose action type can't be resolved just clears the indicator it was given.
        if (action == null) { setHolderSelected(false); return; }

        switch (action)
        {
            case NAVIGATE:
            {
                navigateToItem(tile);
                break;
            }

            case SHOW_LAST_TRIP:
            {
                loadLastTrip();
                break;
            }

            case SUBSCRIPTION_MONITOR:
            {
                openSubscriptionMonitor(tile);
                break;
            }

            case PAY_NFC:
            {
                // A non-null warning for this card replaces the payment dialog and ends the action
                // here.
                String warning = TagsFragment.getNfcPayWarning(requireContext(), selectedTile.id1);
                if (warning != null)
                {
                    callback.openScreen(warning);
                    setHolderSelected(false);
                    return;
                }
                NfcPaymentDialog dialog = NfcPaymentDialog.newInstance(selectedTile.id1, "");
                dialog.show(getChildFragmentManager(), NfcPaymentDialog.class.getSimpleName());

                break;
            }

            case PAY_QR:
            {
                String warning = TagsFragment.getNfcPayWarning(requireContext(), selectedTile.id1);
                if (warning != null)
                {
                    callback.openScreen(warning);
                    setHolderSelected(false);
                    return;
                }

                ShowQrDialog dialog = ShowQrDialog.newInstance(selectedTile.id1, "");
                dialog.show(getChildFragmentManager(), ShowQrDialog.class.getSimpleName());
                break;
            }

            case ADD_TRANSPORT_CARD:
            {
                addTransportCard();
                break;
            }

            case ADD_BANK_CARD:
            {
                // The default name counts existing bank cards plus one, e.g. 2 stored cards give
                // the number 3 in the template.
                String cardName = getString(R.string.bank_card_name_template, NfcTagQueries.countBankCards() + 1L);
                NewCardDialog newCardDialog = NewCardDialog.newInstance(cardName, false);
                newCardDialog.show(getChildFragmentManager(), NewCardDialog.class.getSimpleName());
                break;
            }

            case ADD_VIRTUAL_CARD:
            {
                MainView cb = this.callback;
                // The add-card flow is offered only when top-up is available; otherwise null is
                // passed.
                VirtualCardDialog.showDialog(cb, this,
                        TopUpHelper.isTopUpAvailable() ? this::openAddCardFlow : null);

                // Clear selection
                AppUtils.postToMainDelayed(this::clearTileSelection, 500);
                break;
            }

            case SCAN_QR_CODE:
            {
                // With the pay-from-empty setting on and a total balance below 0.01, a message
                // with the top-up label is shown instead of the scanner.
                if (AppSettings.getInstance().isPayFromEmptyAllowed() && AccountQueries.getTotalBalance() < 0.01)
                {
                    setHolderSelected(false);
                    callback.openScreen(getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup)));
                    return;
                }

                // Scans start with zero coordinates; onScanned receives the real latitude and
                // longitude with the result.
                QrScanDialog dialog = QrScanDialog.newInstance(0.0, 0.0);
                dialog.show(getChildFragmentManager(), QrScanDialog.class.getSimpleName());
                break;
            }

            case PAY_BY_CODE:
            {
                if (AppSettings.getInstance().isPayFromEmptyAllowed() && AccountQueries.getTotalBalance() < 0.01)
                {
                    setHolderSelected(false);
                    callback.openScreen(getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup)));
                    return;
                }
                CodePayDialog dialog = CodePayDialog.newInstance(null, 0.0, 0.0);
                dialog.show(getChildFragmentManager(), CodePayDialog.class.getSimpleName());
                break;
            }
        }
    }

    /**
     * Draws a 96dp square in one colour chosen by the percentage left, then passes it to
     * MenuTile.makeTileBitmap. Examples: null gives error, 150 future, -5 past, 60 good, 30
     * warning, 10 bad. Because the boundaries are > 49 and > 24, exactly 50 is good, exactly 25 is
     * warning and 24 is bad.
     */
    public static Bitmap createStatusIcon (Context ctx, Integer percentRemaining)
    {
        int tileSize = AppUtils.dpToPx(ctx, 96);
        Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);

        int colorId = R.color.colorMonitorError;

        if (percentRemaining != null)
        {
            if (percentRemaining > 100) colorId = R.color.colorMonitorFuture;
            else if (percentRemaining < 0) colorId = R.color.colorMonitorPast;
            else if (percentRemaining > 49) colorId = R.color.colorMonitorGood;
            else if (percentRemaining > 24) colorId = R.color.colorMonitorWarning;
            else colorId = R.color.colorMonitorBad;
        }

        Canvas canvas = new Canvas(bitmap);
        int color = ContextCompat.getColor(ctx, colorId);
        canvas.drawColor(color);

        return MenuTile.makeTileBitmap(bitmap, true);
    }

    /**
     * Reports the progressVisible flag that setHolderSelected(true) sets, so this is true while a
     * tile action is busy. It gates showMainHelp, onEditToggled and onTileClicked.
     */
    private boolean isHolderDragging ()
    {
        if (selectedTile == null) return false;
        if (!(selectedTile.holder instanceof TileGridAdapter.GridTileHolder)) return false;

        TileGridAdapter.GridTileHolder holder = (TileGridAdapter.GridTileHolder) selectedTile.holder;
        return holder.progressVisible;
    }

    private void deleteTileNow (MenuTile tile)
    {
        tilesAdapter.scrollToTile(tile);
    }

    /**
     * Only non-expired tickets are offered. With none left, a page with the no-tickets message is
     * shown instead of the dialog.
     */
    private void showSubscriptionsList (MenuTile tile, List subscriptions)
    {
        List<SubscriptionStub> stubs = SubscriptionStub.filterStubs(subscriptions, SubscriptionStub.notExpired);

        if (stubs.size() == 0)
        {
            callback.showPage(R.string.msg_no_tickets_loaded);
            return;
        }

        AddMonitorDialog dlg = AddMonitorDialog.newInstance(stubs, tile);
        dlg.show(getChildFragmentManager(), AddMonitorDialog.class.getSimpleName());
    }

    private void clearTileSelection ()
    {
        setHolderSelected(false);
    }

    private void openAddCardFlow ()
    {
        TopUpHelper.showTopUpForMode(this, this.callback);
    }

    // Service

    private static boolean matchesQrTag (RouteStopQuery item, Fare fare)
    {
        // Called only from onScanned when routeNumber is non-null; a fare qualifies when it is a
        // QR fare whose id equals that route number.
        return fare.isQrPayment() && fare.getId() == item.routeNumber;
    }

    /**
     * Result of a scan that carried a route number. Errors are dropped silently. An empty list or
     * no account able to pay shows an error. Otherwise QrPayDialog opens with the fares, the stop
     * and the scan position.
     */
    private void onQrFaresLoaded (RouteStopQuery item, double lat, double lon, final Result<List<Fare>> result)
    {
        if (getContext() == null) return;

        if (result.error != null) return;

        if (result.getValue().size() == 0)
        {
            callback.showError(getString(R.string.error_no_qr_fare));
            return;
        }

        // Check balance
        if (!NfcTagQueries.anyAccountMatches(result.getValue()))
        {
            callback.showError(getString(R.string.err_insufficient_funds));
            return;
        }

        QrPayDialog dlg = QrPayDialog.newInstance(new ArrayList<>(result.getValue()), item.stopLabel, item.stopName,
                lat, lon);
        dlg.show(getChildFragmentManager(), QrPayDialog.class.getSimpleName());
    }

    // Item menu

    private void deleteTileFromMenu (MenuTile tile)
    {
        confirmDeleteTile(tile);
    }

    // Misc

    private void onQrPaymentFaresLoaded (RouteStopQuery item, double lat, double lon, final Result<List<Fare>> result)
    {
        if (getContext() == null) return;

        if (result.error != null) return;

        if (result.getValue().size() == 0)
        {
            callback.showError(getString(R.string.error_no_qr_fare));
            return;
        }

        if (!NfcTagQueries.anyAccountMatches(result.getValue()))
        {
            callback.showError(getString(R.string.err_insufficient_funds));
            return;
        }

        CodePayDialog.FareArgs args = new CodePayDialog.FareArgs(new ArrayList<>(result.getValue()), item.stopName);
        CodePayDialog dlg = CodePayDialog.newInstance(args, lat, lon);

        dlg.show(getChildFragmentManager(), CodePayDialog.class.getSimpleName());
    }

    private void renameTileFromMenu (MenuTile tile)
    {
        renameTile(tile);
    }

    /**
     * Item 1 (edit) opens settings directly for a tile, or a rename for a header. Item 2 asks
     * before deleting. Any other id is ignored. The result is always true, so the popup treats
     * each click as consumed.
     */
    private boolean onTileMenuItem (MenuTile tile, MenuItem item)
    {
        Runnable r;

        if (item.getItemId() == 1)
        {
            if (!tile.isHeader)
            {
                // Open action/filter dialog
                openTileSettings(tile);
                return true;
            }

            // Rename header
            r = () -> renameTileFromMenu(tile);
        }
        else if (item.getItemId() == 2) r = () -> deleteTileFromMenu(tile);
        else return true;

        // The rename or delete dialog is started through AppUtils.runOnMainThread rather than
        // inside the menu callback.
        AppUtils.runOnMainThread(r);
        return true;
    }

    private void onTileMenuDismissed (PopupMenu menu)
    {
        menuOpen = false;
    }

    // Internal & utility

    private void reloadTickets (Consumer callback)
    {
        loadTickets(callback);
    }

    /**
     * The banner is hidden only when the lifecycle is at least STARTED. On failure a delayed retry
     * is offered, and only if a monitor tile exists. The retry runs loadTickets with the same
     * consumer, so repeated failures can offer repeated retries. On success the list goes straight
     * to the consumer.
     */
    private void onTicketsLoaded (Consumer callback, List tickets, RequestException e)
    {
        boolean started = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (started) AppUtils.animateVisibility(bannerView, View.INVISIBLE);

        if (e != null || tickets == null)
        {
            final Runnable r = () -> reloadTickets(callback);
            if (started && MenuTile.hasSubscriptionMonitor()) this.callback.runWithDelay(R.string.err_refresh_subscriptions_retry, r);
            return;
        }

        callback.accept(tickets);
    }

    /**
     * Used by the add menu's monitor item. It hands a new, unsaved monitor tile to
     * AddMonitorDialog together with the non-expired tickets. With none, a message is selected
     * instead.
     */
    private void onSubscriptionsLoaded (List tickets)
    {
        List<SubscriptionStub> stubs = SubscriptionStub.filterStubs(tickets, SubscriptionStub.notExpired);

        if (stubs.size() == 0)
        {
            callback.selectTab(R.string.msg_no_tickets_loaded);
            return;
        }

        MenuTile tile = new MenuTile();
        tile.actionType = MenuTile.ActionType.SUBSCRIPTION_MONITOR.name();
        AddMonitorDialog dlg = AddMonitorDialog.newInstance(stubs, tile);
        dlg.show(getChildFragmentManager(), AddMonitorDialog.class.getSimpleName());
    }

    /**
     * Item 1 asks for a header name under request code 1 (onConfirmed's add-header branch). Item 2
     * opens settings for a blank tile. Item 3 loads tickets and then offers them as monitors.
     */
    private boolean onAddMenuItem (MenuItem item)
    {
        if (item.getItemId() == 1)
        {
            TagInputDialog dlg = TagInputDialog.newTextInstance(1, null,
            getString(R.string.tile_add_header),
            getString(R.string.tile_add_header_msg),
            getString(R.string.tile_add_header_label), "", true);

            dlg.show(getChildFragmentManager(), TagInputDialog.class.getSimpleName());
        }
        else if (item.getItemId() == 2)
        {
            openTileSettings(new MenuTile());
        }
        else if (item.getItemId() == 3)
        {
            // Load tickets to list
            loadTickets(this::onSubscriptionsLoaded);
        }

        return true;
    }

    private void onAddMenuDismissed (PopupMenu menu)
    {
        menuOpen = false;
    }

    /**
     * Works only in edit mode and when no popup is open. The header item is added only when the
     * tilesAdvanced preference is on, and the ids here must match onAddMenuItem.
     */
    private void showAddMenu (View v)
    {
        if (!editButton.isChecked()) return;
        if (menuOpen) return;
        PopupMenu menu = new PopupMenu(editButton.getContext(), addFab);

        if (SecurePrefs.getBooleanPref("tilesAdvanced"))
        {
            menu.getMenu().add(0, 1, 1, R.string.tile_add_header);
        }

        menu.getMenu().add(0, 2, 2, R.string.tile_add_tile);
        menu.getMenu().add(0, 3, 3, R.string.tile_add_monitor);

        menu.setOnMenuItemClickListener(this::onAddMenuItem);
        menu.setOnDismissListener(this::onAddMenuDismissed);

        menuOpen = true;
        menu.show();
    }

    /**
     * Ignored while a tile action is busy. Checking the button animates tiles, enables long-press
     * drag and shows the add button; the settings button is shown only when unchecked.
     */
    private void onEditToggled (CompoundButton view, boolean checked)
    {
        if (isHolderDragging()) return;

        if (tilesAdapter != null) tilesAdapter.setAnimateTiles(checked);
        configureDrag(SecurePrefs.getBooleanPref("tilesAllowDrag"), checked);
        AppUtils.animateVisibility(addFab, checked ? View.VISIBLE : View.INVISIBLE);
        AppUtils.animateVisibility(settingsButton, !checked ? View.VISIBLE : View.INVISIBLE);
    }

    private void openAddCardFlowFromSplit ()
    {
        TopUpHelper.showTopUpForMode(this, this.callback);
    }

    /**
     * The main part of the button has no menu id of its own, so one is chosen. It is refresh when
     * tags exist; otherwise it is the first add option not hidden by settings, falling back to
     * virtual.
     */
    private void onSplitButtonItem (boolean mainButton, int action)
    {
        if (mainButton && NfcTagQueries.getAllTags().size() > 0) action = ITEM_REFRESH_BALANCE;
        else if (mainButton)
        {
            if (!AppSettings.getInstance().isHideAddTransport()) action = ITEM_ADD_HEADER;
            else if (!AppSettings.getInstance().isHideAddBank()) action = ITEM_ADD_BANK;
            else action = ITEM_ADD_VIRTUAL;
        }

        if (action == ITEM_REFRESH_BALANCE)
        {
            // The refresh is posted with a 100ms delay rather than run inside the click.
            AppUtils.postToMainDelayed(this::reloadAfterTopUp, 100);
        }
        else if (action == ITEM_TOP_UP)
        {
            TopUpHelper.showTopUpForMode(this, callback);
        }
        else if (action == ITEM_ADD_HEADER)
        {
            // The ITEM_ADD_HEADER id starts the add-transport-card flow.
            addTransportCard();
        }
        else if (action == ITEM_ADD_BANK)
        {
            String cardName = getString(R.string.bank_card_name_template, NfcTagQueries.countBankCards() + 1L);
            NewCardDialog newCardDialog = NewCardDialog.newInstance(cardName, false);
            newCardDialog.show(getChildFragmentManager(), NewCardDialog.class.getSimpleName());
        }
        else if (action == ITEM_ADD_VIRTUAL)
        {
            MainView cb = this.callback;
            VirtualCardDialog.showDialog(cb, this,
                    TopUpHelper.isTopUpAvailable() ? this::openAddCardFlowFromSplit : null);
        }
    }

    /**
     * Entry point for every tile tap from TileGridAdapter. In edit mode it shows an edit/delete
     * popup anchored to the tile's view instead of running the action. The popup needs a laid-out
     * holder, so taps on tiles without one are dropped.
     */
    @Override
    public void onTileClick (MenuTile tile)
    {
        if (!editButton.isChecked())
        {
            // Open tile
            onTileClicked(tile);
            return;
        }

        if (menuOpen) return;

        int position = tilesAdapter.getPosition(tile);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;

        PopupMenu menu = new PopupMenu(editButton.getContext(), holder.itemView);
        menu.getMenu().add(0, 1, 1, R.string.tile_menu_edit);
        menu.getMenu().add(0, 2, 2, R.string.tile_menu_delete);

        menu.setOnMenuItemClickListener((item) -> onTileMenuItem(tile, item));
        menu.setOnDismissListener(this::onTileMenuDismissed);

        menuOpen = true;
        menu.show();
    }


    /**
     * Shows the success title, then reloads accounts so the split button's balance reflects the
     * top-up.
     */
    @Override
    public void onTopUpSuccess ()
    {
        callback.setTitleRes(R.string.msg_stt_topup_success);
        reloadAfterTopUp();
    }

    /** The top-up modes 1 (Moja) and 6 (text) show their dialog over this screen too. */
    @Override
    public void onAccountSelected (Account account)
    {
        reloadAfterTopUp();
    }

    @Override
    public void onSheetDismissed ()
    {
    }

    /**
     * Listener callback that only clears the tile's busy state; the flag argument is not used.
     */
    @Override
    public void onClosed (Boolean byKhales)
    {
        setHolderSelected(false);
    }

    /**
     * The request is forwarded only while a host is attached.
     */
    @Override
    public void onAppealRequested (long id)
    {
        MainView cb = callback;
        if (cb != null) cb.selectAccount(id);
    }

    /**
     * Request code 1 comes from the add menu and stores and inserts a new header. Request code 2
     * comes from renameTile and relies on selectedTile having been set there.
     */
    @Override
    public void onConfirmed (int id, NfcTag tag, String description)
    {
        if (id == 1)
        {
            // Header added
            final MenuTile tile = MenuTile.createHeader(description);
            MenuTile.updateTile(tile);
            if (tilesAdapter != null) tilesAdapter.insertTile(tile);
        }
        else if (id == 2)
        {
            // Tile renamed thru edit
            selectedTile.description = description;
            tilesAdapter.removeTile(selectedTile);
        }
    }

    @Override
    public void onQrDialogDismissed ()
    {
        setHolderSelected(false);
    }

    /**
     * An id of 0 is treated as a tile not yet stored, which is inserted and scrolled to. For an
     * existing tile, a non-negative position from the adapter lets a visible non-header holder get
     * a transparent background with the placeholder colour.
     */
    @Override
    public void onSaveTile (MenuTile tile)
    {
        if (getContext() == null) return;
        boolean isNewTile = tile.id == 0;

        if (isNewTile)
        {
            // Added a new tile
            int position = tilesAdapter.insertTile(tile);
            recyclerView.smoothScrollToPosition(position);
        }
        else
        {
            // Edited existing tile
            int position = tilesAdapter.removeTile(tile);

            if (position > -1 && !tile.isHeader)
            {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

                if (holder instanceof TileGridAdapter.BaseTileHolder)
                {
                    TileGridAdapter.BaseTileHolder tileHolder = (TileGridAdapter.BaseTileHolder) holder;
                    Drawable bg = TileGridAdapter.createTileBackground(getContext(), Color.TRANSPARENT, TileGridAdapter.placeholderColor);
                    tileHolder.container.setBackground(bg);
                }
            }
        }
    }

    /**
     * Returns true when it handled something: stopping a running tutorial comes first, then
     * leaving edit mode. performClick toggles the button, which fires onEditToggled. With nothing
     * to undo it returns false.
     */
    @Override
    public boolean isReady ()
    {
        if (!helpOverlay.isIdle())
        {
            helpOverlay.stop();
            return true;
        }

        if (editButton.isChecked())
        {
            editButton.performClick();
            return true;
        }

        return false;
    }

    @Override
    public void onDialogDismissed ()
    {
        setHolderSelected(false);
    }

    @Override
    public void setScreenLocked (boolean locked)
    {
        callback.setLoading(locked);
    }

    @Override
    public void onLoadingChanged (boolean loading)
    {
        callback.setLoading(loading);
    }

    /**
     * Routes a confirmed amount by mode; modes other than 5, 6, 7 and 8 do nothing. Mode 7 passes
     * a whole number, rounding the sum, so 12.6 becomes 13.
     */
    @Override
    public void onAmountConfirmed (int mode, double sum)
    {
        if (mode == 5) TopUpHelper.topUpVictoria(this, callback, sum);
        else if (mode == 8) TopUpHelper.topUpAccount(this, callback, sum);
        else if (mode == 6) TopUpHelper.topUpByCard(this, callback, sum);
        else if (mode == 7)
        {
            TopUpHelper.topUp((ActivitySplash) getActivity(), null, (int) Math.round(sum), SecurePrefs.getLongPref("s1"), callback);
        }
    }

    @Override
    public void onDismissed ()
    {
        setHolderSelected(false);
    }

    @Override
    public void onSkipped (int requestCode, NfcTag tag)
    {
    }

    @Override
    public void onTagAdded (NfcTag tag)
    {
        if (getContext() == null) return;
        if (callback != null) callback.setTitleRes(R.string.f_tags_save_success);
    }

    /**
     * Only request 100500, the add-monitor choice opened by onFareBought, is handled. Button index
     * 1 is the add button in that dialog's array. The ticket is added only if the lifecycle is at
     * least STARTED and a pending ticket exists.
     */
    @Override
    public void onButtonSelected (int request, int type, boolean cancelled)
    {
        if (request != 100500) return;

        if (type == 1 &&
                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) &&
                pendingTicket != null)
        {
            addSubscriptionMonitor(pendingTicket);
        }
    }

    @Override
    public void onNewCardDialogDismissed ()
    {
        setHolderSelected(false);
    }

    /**
     * Opens the ticket dialog for a monitor tile, matched by ticketId == tile.id3. If tickets
     * aren't cached yet, it starts a load that refreshes monitors and this tap opens nothing. If
     * no loaded ticket matches, it asks whether to run deleteTile for the tile.
     */
    public void openSubscriptionMonitor (MenuTile tile)
    {
        boolean found = false;
        if (tickets == null)
        {
            setHolderSelected(false);
            loadTickets(this::bindSubscriptions);
            return;
        }
        List<SubscriptionStub> stubs = SubscriptionStub.filterStubs(tickets, null);

        for (SubscriptionStub stub : stubs)
        {
            if (stub.ticketId != tile.id3) continue;

            // Open ticket dialog
            TicketDialog dlg = TicketDialog.newInstance(stub);
            dlg.show(getChildFragmentManager(), TicketDialog.class.getSimpleName());

            found = true;
            break;
        }

        if (!found)
        {
            setHolderSelected(false);
            final Runnable r = () -> deleteTile(tile);
            callback.showConfirmation(R.string.err_ticket_not_found_remove_tile, r);
        }
    }

    /**
     * Runs only with a context and a lifecycle at least STARTED. The amount is formatted in the
     * entry's own currency, not the app currency, before the entry is stored.
     */
    @Override
    public void onPaid (EventEntry entry)
    {
        if (getContext() == null) return;
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

        setHolderSelected(false);

        final CurrencyUnit unit = CurrencyUnit.of(entry.getAmountCurrency());
        String amount = LocaleFormats.formatDecimalWithUnit(entry.getAmount(), unit.getFractionDigits(), unit.getSymbol());
        String message = getString(R.string.msg_payment_qr_success, amount);

        callback.openUrl(message);
        App.getBoxStore().boxFor(EventEntry.class).put(entry);
    }

    @Override
    public void onDismissed (boolean state)
    {
        setHolderSelected(false);
    }

    /**
     * Always null, so no text entered in TagInputDialog is rejected here.
     */
    @Override
    public String validateInput (int reqCode, String text)
    {
        return null;
    }

    /**
     * The success title is set only while a host is still attached.
     */
    @Override
    public void onCardSaved (NfcTag tag)
    {
        NfcTagQueries.removeTag(tag);
        if (callback != null) callback.setTitleRes(R.string.f_tags_save_success_card);
    }

    /**
     * A QR that can't be parsed shows an error. A route number limits the fetch to the matching QR
     * fare and passes the stop label as entry station. Otherwise all QR fares for the stop are
     * fetched with no entry station.
     */
    @Override
    public void onScanned (String result, double latitude, double longitude)
    {
        // Parse result to query
        final RouteStopQuery item = RouteStopQuery.parse(result);

        if (item == null)
        {
            callback.showError(getString(R.string.error_unexpected_server_response, "invalid QR"));
            return;
        }

        Predicate<Fare> filter;
        Consumer<Result<List<Fare>>> onResult;
        String entryStation;

        if (item.routeNumber != null)
        {
            filter = (fare) -> matchesQrTag(item, fare);
            onResult = (result1 -> onQrFaresLoaded(item, latitude, longitude, result1));
            entryStation = item.stopLabel;
        }
        else
        {
            filter = Fare::isQrPayment;
            onResult = (result1 -> onQrPaymentFaresLoaded(item, latitude, longitude, result1));
            entryStation = null;
        }

        callback.fetchTickets(entryStation, item.stopName, null, true, filter, onResult);
    }

    @Override
    public void onCardCreated (NfcTag tag)
    {
        callback.openUrl(getString(R.string.msg_virtual_card_purchased, tag.getName()));
    }

    /**
     * Opens the fare list; the parent ticket id is not used.
     */
    @Override
    public void onStore (long parentTicket)
    {
        FareListDialog dlg = FareListDialog.newInstance();
        dlg.show(getChildFragmentManager(), FareListDialog.class.getCanonicalName());
    }

    @Override
    public void onDelete (long ticketId)
    {
        // Find monitor tiles associated with ticket and remove them
        final List<MenuTile> tiles = App.getBoxStore().boxFor(MenuTile.class).query()
                .equal(MenuTileEntityInfo.id3Property, ticketId)
                .and()
                .equal(MenuTileEntityInfo.actionTypeProperty, MenuTile.ActionType.SUBSCRIPTION_MONITOR.name(), QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build()
                .find();

        for (MenuTile tile : tiles)
        {
            tilesAdapter.scrollToTile(tile);
        }
    }

    /**
     * Code payments end the same way as QR payments.
     */
    @Override
    public void onCodePaid (EventEntry entry)
    {
        onPaid(entry);
    }

    @Override
    public AccountStore getSession ()
    {
        return callback.getAccount();
    }

    /**
     * Looks up QR fares by the entered code as the stop query; the false flag differs from
     * onScanned's true.
     */
    @Override
    public void checkCode (String query, Consumer<Result<List<Fare>>> callback)
    {
        this.callback.fetchTickets(null, query, null, false, Fare::isQrPayment, callback);
    }

    @Override
    public void loadFares (Predicate<Fare> filter, Consumer<Result<List<Fare>>> callback)
    {
        this.callback.fetchTickets(null, null, null, false, filter, callback);
    }

    @Override
    public void onVirtualCardDialogDismissed ()
    {
        setHolderSelected(false);
    }

    /**
     * A ticket that can't be turned into a subscription is ignored and leaves pendingTicket
     * unchanged. Otherwise the purchase is stored with the current time and the ticket is
     * remembered. It then becomes a monitor tile at once if the addTicketMonitor preference is on,
     * or after the user's choice in onButtonSelected.
     */
    @Override
    public void onFareBought (TicketRaw ticket)
    {
        PurchasedSubscription subscription = PurchasedSubscription.fromTicketRaw(ticket);
        if (subscription == null) return;

        subscription.purchaseDate = new Date();
        App.getBoxStore().boxFor(PurchasedSubscription.class).put(subscription);
        pendingTicket = ticket;

        if (SecurePrefs.getBooleanPref("addTicketMonitor"))
        {
            addSubscriptionMonitor(ticket);
        }
        else
        {
            // Ask whether a monitor tile should be added for the ticket
            ChoiceDialogFragment dlg = ChoiceDialogFragment.newInstance(100500,
                    getString(R.string.dlg_add_ticket_monitor_header),
                    getString(R.string.dlg_add_ticket_monitor_message),
                    getString(R.string.dlg_add_ticket_monitor_checkbox), false,
                    new String[]{getString(R.string.btn_cancel), getString(R.string.btn_add)}, 1);
            dlg.show(getChildFragmentManager(), ChoiceDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onMonitorAdded (MenuTile tile)
    {
        onSaveTile(tile);
    }

    @Override
    public void onAddTagDialogDismissed ()
    {
        setHolderSelected(false);
    }

    @Override
    public void onDismissed (long id)
    {
        setHolderSelected(false);
    }

    /**
     * Clears the busy state only when the flag is true.
     */
    @Override
    public void onTicketDismissed (boolean dialogOpen)
    {
        if (dialogOpen) setHolderSelected(false);
    }

    /**
     * Sets the search query and goes back before starting the top-up with the given code and
     * prices.
     */
    @Override
    public void onSumConfirmed (int amount, String khalesCode, long ticketPrice)
    {
        callback.setSearchQuery(getString(R.string.d_webview_khales_banner));
        callback.goBack();
        TopUpHelper.topUp((ActivitySplash) getActivity(), khalesCode, amount, ticketPrice, callback);
    }

    @Override
    public void onQrScanDialogDismissed (boolean removed)
    {
        if (removed) setHolderSelected(false);
    }

    /**
     * Returns an error text or null for a valid sum. Zero or negative is rejected. Example: with a
     * limit of 500, 600 returns the over-limit message with 500 formatted in the app currency.
     */
    @Override
    public String validateAmount (int code, double sum)
    {
        if (sum <= 0) return getString(R.string.ac_addcard_err_sum);
        else if (sum > AppSettings.getInstance().getMaxTopupAmount())
        {
            CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            String fmtAmount = LocaleFormats.formatDecimalWithUnit(AppSettings.getInstance().getMaxTopupAmount(),
                    unit.getFractionDigits(), unit.getSymbol());

            return getString(R.string.err_topup_amount_over_limit, fmtAmount);
        }

        return null;
    }

    @Override
    public void onSkipped (int index)
    {

    }

    /**
     * A null or empty error counts as success and shows the topped-up title.
     */
    @Override
    public void onConfirm3dsResult (String error)
    {
        if (!TextUtils.isEmpty(error)) callback.showError(error);
        else callback.setTitleRes(R.string.f_tags_tag_topped_msg);
    }

    @Override
    public void onRetryLimitReached ()
    {

        if (callback != null) callback.setPosition(R.string.err_add_transport_card_blocked);
        if (callback != null) callback.hideLoading();
    }

    @Override
    public boolean canShowItem (ItemType item)
    {
        return callback.isItemVisible(item);
    }

    @Override
    public boolean hasAccounts ()
    {
        return callback.isItemVisible(ItemType.ACCOUNTS);
    }

    @Override
    public void onDismissWithoutChoice (int mode, boolean unused)
    {

    }

    /**
     * Reapplies the tile preferences after the settings dialog closes; tiles are reloaded only
     * when asked.
     */
    @Override
    public void onTilesUpdated (boolean tilesReload)
    {
        if (tilesReload) tilesAdapter.refreshTiles();
        // Drag rules depend on the current edit mode as well as the preference, so both are passed
        // again.
        configureDrag(SecurePrefs.getBooleanPref("tilesAllowDrag"), editButton.isChecked());
        tilesAdapter.setLargeText(SecurePrefs.getBooleanPref("tilesLargeFont"));
        tilesAdapter.setExpanded(SecurePrefs.getBooleanPref("tilesAdvanced"));
    }

    /**
     * Accepts a host that implements MainView, checking the activity first and then the parent
     * fragment; any other host throws, so callback is non-null from here until onDetach.
     */
    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        Object caller = context;

        if (!(caller instanceof MainView))
        {
            if (getParentFragment() instanceof MainView) caller = getParentFragment();
            else throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    MainView.class.getSimpleName() + " implementation.");
        }

        callback = (MainView) caller;
    }

    /**
     * On the first run, when no tiles are stored, the preset tiles are built and stored, so the
     * grid always has content to load.
     */
    @Override
    public void onCreate (Bundle icicle)
    {
        super.onCreate(icicle);
        List<MenuTile> items = App.getBoxStore().boxFor(MenuTile.class).getAll();

        if (items.size() == 0)
        {
            // Initialize pre-set tiles
            items = TilesDialog.buildTiles(requireContext(), this, null);
            App.getBoxStore().boxFor(MenuTile.class).put(items);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle icicle)
    {
        // Initialize layout
        View root = inflater.inflate(R.layout.fragment_tiles, container, false);

        // Initialize header view
        headerView = new NavigationHeader(
                (ViewGroup) root.findViewById(R.id.header_inner), // header container
                getString(R.string.f_tiles_header), // title text
                () -> callback.onMenuClicked() // menu click listener
        );

        // The header's icon is replaced with a help icon whose listener starts the tutorial.
        headerView.replaceIcon(R.drawable.ic_help_thin_24, addClickListener);

        // Initialize floating action button
        addFab = (FabAccent) root.findViewById(R.id.f_tiles_fab);
        addFab.setOnClickListener(fabClickListener);

        bannerView = root.findViewById(R.id.common_banner);
        bannerText = (TextView) root.findViewById(R.id.common_banner_text);

        // Determine when view is ready to show things
        AppUtils.postToMainDelayed(this::onViewReady, 250);

        return root;
    }

    /**
     * Releases in order: the drag manager, then the RecyclerView's animator and adapter, then the
     * wrapper. References are nulled so the fragment holds no views after this.
     */
    @Override
    public void onDestroyView ()
    {
        if (dragManager != null)
        {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null)
        {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (dragAdapter != null)
        {
            // Release the wrapper
            WrapperAdapterUtils.releaseAll(dragAdapter);
            dragAdapter = null;
        }

        tilesAdapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        callback = null;
    }

    /**
     * dragManager is non-null only between onViewCreated and onDestroyView; an unfinished drag is
     * cancelled before pausing.
     */
    @Override
    public void onPause ()
    {
        // Stop drag
        dragManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
    }

    @Override
    public String toString ()
    {
        return getClass().getSimpleName();
    }

    /**
     * Builds the grid here, where helpOverlay assumes the root view is a RelativeLayout. The drag
     * manager must exist before configureDrag, and tilesAdapter must be wrapped before the
     * RecyclerView gets the wrapper. attachRecyclerView comes last, after the layout manager,
     * adapter and animator are set.
     */
    @Override
    public void onViewCreated (View view, Bundle icicle)
    {
        super.onViewCreated(view, icicle);
        helpOverlay = new TutorialOverlay((RelativeLayout) view);

        // Initialize recycler
        recyclerView = (RecyclerView) view.findViewById(R.id.f_tiles_recycler_view);

        // Initialize layout manager
        layoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);

        // Initialize drag manager
        dragManager = new RecyclerViewDragDropManager();
        dragManager.setDraggingItemShadowDrawable(null);
        // Edit mode is off at start, so only the tilesAllowDrag preference can enable long-press
        // drag.
        configureDrag(SecurePrefs.getBooleanPref("tilesAllowDrag"), false);

        // Initialize adapter
        tilesAdapter = new TileGridAdapter(this, new MenuTileList());
        tilesAdapter.setLargeText(SecurePrefs.getBooleanPref("tilesLargeFont"));
        tilesAdapter.setExpanded(SecurePrefs.getBooleanPref("tilesAdvanced"));

        // Activate drag manager
        dragAdapter = dragManager.createWrappedAdapter(tilesAdapter);

        DraggableItemAnimator itemAnimator = new DraggableItemAnimator();

        // Setup RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dragAdapter);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(false);

        // Attach the drag manager
        dragManager.attachRecyclerView(recyclerView);

        // Main split button
        mainButton = (SplitButton) view.findViewById(R.id.f_tiles_btn_main);
        // This label is replaced straight away by setupSplitButton with either the balance or the
        // add-card text.
        mainButton.setLabel(R.string.f_tiles_banner_main_btn);
        setupSplitButton(mainButton);

        // Add edit button
        editButton = (CommonButtonImage) view.findViewById(R.id.f_tiles_btn_edit);
        editButton.setColorFore(AppSettings.getInstance().getAccentColor());
        editButton.setOnCheckedChangeListener(editCheckListener);

        // Add settings button
        settingsButton = (CommonButtonImage) view.findViewById(R.id.f_tiles_btn_settings);
        settingsButton.setOnClickListener(settingsClickListener);

        // The settings button uses the accent colour on a dark theme and the primary dark colour
        // otherwise.
        if (SecurePrefs.isDarkTheme(settingsButton.getContext()))
        {
            settingsButton.setColorFore(AppSettings.getInstance().getAccentColor());
        }
        else
        {
            settingsButton.setColorFore(AppSettings.getInstance().getPrimaryDarkColor());
        }

        // Try to load subscriptions
        loadTickets(this::bindSubscriptions);
    }

}
