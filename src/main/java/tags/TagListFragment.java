/*
 * Shows the user's NFC tags as horizontal, one-per-page cards with pull-to-refresh, and handles
 * adding, editing, deleting and activating them. Loading is a chain of callbacks through the host
 * MainView. loadTags asks for subscriptions that are active now. onRawTagsLoaded collects them and
 * asks for cards. onTagsLoaded saves the cards to the local store, reads the card tags back and
 * builds a new TagListAdapter. Deletion goes from a confirm dialog to a server request, then to
 * local removal of the tag and its events in one store transaction. The centered card, tracked in
 * selectedTagId, decides whether pull-to-refresh is enabled.
 */
package tags;

import app.query.NfcTagQueries;
import app.transit.ui.MainView;
import app.events.EventDetailsDialog;
import app.ui.EditCardDialog;
import app.ui.NewCardDialog;
import app.ui.binding.FragmentTagsDskBinding;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TagListFragment extends Fragment implements TagListAdapter.TagListListener, EditCardDialog.EditCardListener, NewCardDialog.NewCardListener, EventDetailsDialog.DialogHost {

    private TagListAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach. Callbacks from requests check getContext() before
     * using it, because a request can complete after detach.
     */
    private MainView listener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * A value of 0 means no tag is centered, matching the id onCenteredTagChanged uses for a null
     * tag.
     */
    private long selectedTagId = 0;
    /**
     * Stays true while the popup is shown, so a second tap on the add button does not open another
     * menu.
     */
    private boolean menuOpen = false;

    public TagListFragment() {
    }

    /**
     * Must run inside a store transaction, as onTagDeleted does, so the events and the tag are
     * removed together.
     */
    private static void removeTagLocally(NfcTag pTag) {
        // Drop all stored events of the tag, then the tag itself
        App.getBoxStore().boxFor(EventEntry.class).query().equal(
                EventEntryEntityInfo.idTagIdProperty, pTag.getId())
                .build().remove();

        NfcTagQueries.deleteTag(pTag.getId());
    }

    private final View.OnClickListener addClickListener = v -> showAddMenu(v);

    private void resetSelection() {
        onCenteredTagChanged(null);
    }

    /**
     * The local copy is only changed after the server confirms the deletion. The item count is
     * checked before postRemoveTag. A count of 1 means the list is about to become empty, so the
     * empty label is shown and the selection is reset to 0, which also disables pull-to-refresh.
     */
    private void onTagDeleted(NfcTag pTag, Void pResult, RequestException pError) {
        if (getContext() != null) {
            if (pError != null) {
                listener.showError(pError.getUserMessage(getContext()));
            } else {
                Runnable runnable = () -> removeTagLocally(pTag);
                App.getBoxStore().runInTx(runnable);
                if (adapter != null) {
                    if (adapter.getItemCount() == 1) {
                        setEmptyLabelVisible(true);
                        AppUtils.runOnMainThread(() -> resetSelection());
                    }
                    adapter.postRemoveTag(pTag);
                }
            }
        }
    }

    private static void deleteTagRequest(NfcTag pTag, TransportApiClient.ResultCallback<Void> pCallback) {
        TransportApiClient.getInstance().deleteTag(pTag, pCallback);
    }

    /**
     * The search query is cleared first in every case, which removes the processing banner that
     * onTagSelect set. A successful result with no tag shows an error page. Otherwise the returned
     * tag replaces its local entry and the whole list is reloaded.
     */
    private void onTagWritten(TagRaw pTag, RequestException pException) {
        if (getContext() != null) {
            listener.setSearchQuery(null);
            if (pException != null) {
                listener.showError(pException.getUserMessage(getContext()));
            } else {
                if (pTag == null) {
                    listener.showPage(R.string.err_server_neutral);
                } else {
                    listener.setTitleRes(R.string.msg_dsk_card_swotch_complete);
                    NfcTag nfcTag = NfcTag.fromTagRaw(pTag);
                    if (nfcTag != null) {
                        NfcTagQueries.removeTag(nfcTag);
                    }
                    loadTags();
                }
            }
        }
    }

    private void onMenuDismissed(PopupMenu pMenu) {
        menuOpen = false;
    }

    private void showAddMenu(View pAnchor) {
        if (menuOpen) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), pAnchor);

        if (!AppSettings.getInstance().isHideAddBank()) {
            menu.getMenu().add(Menu.NONE, 5, 50, getString(R.string.menu_item_add_bank));
        }

        // A single entry is run at once instead of showing the menu
        if (menu.getMenu().size() == 1) {
            onMenuAction(menu.getMenu().getItem(0).getItemId());
        } else {
            // The flag is set only on the path that shows a popup. The direct single-entry path
            // leaves it false.
            menuOpen = true;
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            menu.setOnDismissListener(m -> onMenuDismissed(m));
            menu.show();
        }
    }

    private boolean onMenuItemSelected(MenuItem pItem) {
        int id = pItem.getItemId();
        return onMenuAction(id);
    }

    private void scrollToStart() {
        AppUtils.hideKeyboard(recyclerView);
    }

    /**
     * The spinner stops even when the result is null; in that case the previous adapter stays in
     * place. The list shown comes from NfcTagQueries.getCardTags after saving, not from the raw
     * response, so the local store decides what appears. Each successful load builds a new
     * adapter.
     */
    private void onTagsLoaded(List<SubscriptionStub> pStubs, List<NfcTag> pDbTags) {
        if (getContext() != null) {
            refreshLayout.setRefreshing(false);
            if (pDbTags == null) {
                return;
            }

            NfcTagQueries.saveTags(pDbTags);
            List<NfcTag> tags = NfcTagQueries.getCardTags();
            adapter = new TagListAdapter(this, tags, pStubs);

            if (tags.size() == 0) {
                setEmptyLabelVisible(true);
            }

            recyclerView.setAdapter(adapter);


        }
    }

    /**
     * A null subscription response stops the spinner and ends the chain without fetching cards.
     * Otherwise the stubs go into the list that loadTags created, and onTagsLoaded later receives
     * that same list.
     */
    private void onRawTagsLoaded(List<SubscriptionStub> pStubs, Consumer<List<NfcTag>> pCallback, List<SubscriptionStub> pResponse) {
        if (getContext() != null) {
            if (pResponse == null) {
                refreshLayout.setRefreshing(false);
            } else {
                pStubs.addAll(pResponse);

                listener.fetchCards(null, false, null, pCallback);
            }

        }
    }

    /**
     * A stub counts as active only when start < time < expiry, with both ends excluded. With start
     * 100 and expiry 200, a time of 150 is active, and times of 100 or 200 are not.
     */
    private static boolean isStubActive(long time, SubscriptionStub pStub) {
        if (pStub.expiryDateLong <= time) {
            return false;
        }
        return pStub.startDateLong < time;
    }

    public static TagListFragment newInstance() {
        TagListFragment fragment = new TagListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Always returns true, which marks the popup item as handled. Only id 5, the add-bank entry,
     * does anything.
     */
    private boolean onMenuAction(int pActionType) {
        if (pActionType == 5) {
            showAddBankDialog();
        }
        return true;
    }

    private void loadTags() {
        List<SubscriptionStub> stubs = new ArrayList<>();
        Consumer<List<NfcTag>> cbTags = items -> onTagsLoaded(stubs, items);
        Consumer<List<SubscriptionStub>> cbRawTags = response -> onRawTagsLoaded(stubs, cbTags, response);

        // The time is taken once, so every stub is filtered against the same moment.
        long now = new Date().getTime();
        listener.fetchSubscriptions(null, false, stub -> isStubActive(now, stub),
                cbRawTags);
    }

    private void showAddBankDialog() {
        if (getContext() != null) {
            // The default name is built from the number of transport cards plus one, so with 2
            // cards the template gets 3.
            NewCardDialog.newInstance(
                            getString(R.string.bank_card_name_template,
                                    NfcTagQueries.countTransportCards() + 1),
                            false)
                    .show(getChildFragmentManager(),
                            NewCardDialog.class.getCanonicalName());
        }

    }

    /**
     * Does nothing when there is no view or the labels are missing. INVISIBLE keeps the labels'
     * space in the layout.
     */
    private void setEmptyLabelVisible(boolean pVisible) {
        if (getView() == null) return;
        TextView upper = getView().findViewById(R.id.f_tags_label_no_tags_upper);
        TextView lower = getView().findViewById(R.id.f_tags_label_no_tags_lower);
        if (upper == null || lower == null) return;
        int vis = pVisible ? View.VISIBLE : View.INVISIBLE;
        AppUtils.animateVisibility(upper, vis);
        AppUtils.animateVisibility(lower, vis);
    }

    @Override
    public void onAppealRequested(long pTagId) {
        listener.selectAccount(pTagId);
    }

    @Override
    public void onEventClick(EventEntry pEntry) {
        //Open event details
        EventDetailsDialog.newInstance(pEntry.getId(), false)
                .show(getChildFragmentManager(), EventDetailsDialog.class.getCanonicalName());
    }

    @Override
    public void onTagEdit(NfcTag pTag) {
        EditCardDialog.newInstance(pTag)
                .show(getChildFragmentManager(), EditCardDialog.class.getSimpleName());
    }

    @Override
    public void onDismissed(long pId) {

    }

    /**
     * Repeated reports of the same id are ignored. Any refresh that is running is stopped, and
     * pull-to-refresh is enabled only while a real tag (id > 0) is centered.
     */
    @Override
    public void onCenteredTagChanged(NfcTag pTag) {
        if (getContext() == null)
            return;
        long newId = pTag == null ? 0 : pTag.getId();
        if (newId == selectedTagId) {
            return;
        }
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setEnabled(newId > 0);
        }
        selectedTagId = newId;
    }

    @Override
    public void onLoadingChanged(boolean pIsLoading) {
        listener.setLoading(pIsLoading);
    }

    @Override
    public void onNewCardDialogDismissed() {

    }

    @Override
    public void onTagDelete(NfcTag pTag) {
        TransportApiClient.ResultCallback<Void> cb = (res, err) -> onTagDeleted(pTag, res, err);
        // The delete request is sent only if the user confirms; cancelling does nothing.
        AppUtils.showConfirmCancelDialog(getActivity(), getString(R.string.dlg_title_warning),
                getString(R.string.warning_delete_tag, pTag.getName()),
                getString(R.string.btn_delete),
                android.R.drawable.ic_dialog_alert,
                () -> deleteTagRequest(pTag, cb),
                null);
    }

    @Override
    public void onTagSelect(NfcTag pTag) {
        TransportApiClient.ResultCallback<TagRaw> cb = (res, err) -> onTagWritten(res, err);
        // The search field shows a processing banner while the activation request runs;
        // onTagWritten clears it.
        listener.setSearchQuery(getString(R.string.banner_processing_request));
        TransportApiClient.getInstance().activateExternalCard(pTag.getId(), cb);
    }

    @Override
    public void onCardSaved(NfcTag pTag) {
        // Both this path and the edit path rely on the adapter's post methods to update the
        // visible list in place without a reload. If no list has loaded yet, only the title is
        // updated.
        NfcTagQueries.removeTag(pTag);
        if (adapter != null) {
            adapter.postAddTag(pTag);
            setEmptyLabelVisible(false);
        }

        if (listener != null) {
            listener.setTitleRes(R.string.f_tags_save_success_card);
        }
    }

    @Override
    public void onCardEdited(NfcTag pTag) {
        if (getContext() != null && adapter != null) {
            adapter.postReplaceTag(pTag);
            setEmptyLabelVisible(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }

        AppUtils.logDebug("----- ON ATTACH");
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        AppUtils.logDebug("----- ON CREATE VIEW");
        FragmentTagsDskBinding binding = FragmentTagsDskBinding.inflate(pInflater);

        new NavigationHeader((ViewGroup) binding.getRootView().findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_mytags_title),
                () -> listener.onMenuClicked()
        );

        recyclerView = binding.recyclerView;
        // A horizontal layout manager combined with PagerSnapHelper makes each swipe settle on
        // exactly one tag card.
        recyclerView.setItemViewCacheSize(20);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper helper = new PagerSnapHelper();

        helper.attachToRecyclerView(recyclerView);

        refreshLayout = binding.swipeRefresh;
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getAccentColor());
        refreshLayout.setOnRefreshListener(this::loadTags);
        // The spinner starts visible and is turned off only by onTagsLoaded, onRawTagsLoaded or a
        // change of the centered tag.
        refreshLayout.setRefreshing(true);

        binding.fab.setOnClickListener(addClickListener);

        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        AppUtils.logDebug("----- ON DETACH");
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewStateRestored(Bundle pSavedInstanceState) {
        super.onViewStateRestored(pSavedInstanceState);
        AppUtils.logDebug("----- ON VIEW STATE RESTORED");
        AppUtils.runOnMainThread(this::scrollToStart);
        // The first load is posted 350 later, after the restored view state has been applied;
        // later loads come from pull-to-refresh or a successful activation.
        AppUtils.postToMainDelayed(this::loadTags, 350);
    }

}
