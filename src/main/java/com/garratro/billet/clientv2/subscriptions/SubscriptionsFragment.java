/*
 * Shows the user's purchased subscriptions and keeps a local ObjectBox copy in step with the
 * server. loadSubscriptions fetches tickets and converts them in onSubscriptionsLoaded. That
 * method replaces the stored PurchasedSubscription set in one transaction, then refreshList
 * re-queries the store. refreshList lists active entries and, when the switch is on, a divider
 * followed by expired ones. The fragment needs a MainView host, either its activity or its parent
 * fragment, for errors, titles and progress text. The host is set in onAttach and cleared in
 * onDetach. It also hosts FareListDialog for purchases and starts a card activation when dialog 1
 * is confirmed.
 */
package com.garratro.billet.clientv2.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding.FragmentSubscriptionsBinding;

import app.fare.Fare;
import app.query.NfcTagQueries;
import app.transit.ui.MainView;
import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscriptionEntityInfo;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriptionsFragment extends Fragment
				implements FareListDialog.FareListHost, SubscriptionDskAdapter.AdapterCallback,
				ChoiceDialogFragment.ChoiceDialogListener, MessageDialog.DialogListener {
	private boolean initialized = false;
	private MainView host;
	private SwitchAccent expiredSwitch;
	private SwipeRefreshLayout refreshLayout;
	private SubscriptionDskAdapter adapter;
	private TextView bannerText;
	private FabAccent addFab;

	/**
	 * Both orders put the latest expiry first, because o2 is compared before o1. An entry expiring
	 * on day 5 precedes one expiring on day 1.
	 */
	private int compareActive(PurchasedSubscription o1, PurchasedSubscription o2) 				{ return compareDates(o2.expiryDate, o1.expiryDate); }
	private int compareExpired(PurchasedSubscription o1, PurchasedSubscription o2) 			{ return compareDates(o2.expiryDate, o1.expiryDate); }
	@Override
	public boolean hasAccounts() {			return host.isItemVisible(ItemType.ACCOUNTS);		}
	@Override
	public void loadFares(Predicate<Fare> onDataReady, Consumer<Result<List<Fare>>> onRequestResult) {
		// The fetch goes through the host with null filters, and the dialog's callbacks are passed
		// through unchanged.
		host.fetchTickets(null, null,null, false, onDataReady, onRequestResult);
	}

	@Override
	public void onFareBought(TicketRaw raw) {
		// A purchase triggers a server reload. A stub built from the ticket is also stored when
		// stubFromTicket returns one.
		loadSubscriptions(true);
		host.setTitleRes(R.string.msg_ticket_purchased_refreshing);
		SubscriptionStub stub = SubscriptionStub.stubFromTicket(raw);
		if (stub != null)
			App.getBoxStore().boxFor(SubscriptionStub.class).put(stub);
	}


	/**
	 * Toggling the switch only re-queries the local store and makes no network call.
	 */
	private void onExpiredSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		refreshList();
	}

	private void hideProgress() {
		// Passing null clears the processing text that onDialogDismissed sets through setSearchQuery.
		host.setSearchQuery(null);
	}

	public static SubscriptionsFragment newInstance() {
		SubscriptionsFragment fragment = new SubscriptionsFragment();

		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Object obj = context;
		// The activity is tried first, then the parent fragment. If neither implements MainView,
		// attaching fails with a RuntimeException.
		if (!(context instanceof MainView)) {
			obj = getParentFragment();
			if (!(obj instanceof MainView)) {
				throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
			}
		}
		host = (MainView) obj;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentSubscriptionsBinding bind = FragmentSubscriptionsBinding.inflate(inflater);
		final SubscriptionsFragment self = this;
		new NavigationHeader((ViewGroup) bind.getRootView().findViewById(R.id.header_inner), getString(R.string.f_tickets_title), () -> host.onMenuClicked());
		expiredSwitch = bind.oldSwitch;
		expiredSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> self.onExpiredSwitchChanged(buttonView, isChecked));
		refreshLayout = bind.swipeRefresh;
		// Pull-to-refresh passes false because the layout already shows its own spinner.
		refreshLayout.setOnRefreshListener( () -> self.loadSubscriptions(false));
		refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(), AppSettings.getInstance().getAccentColor());
		adapter = new SubscriptionDskAdapter(refreshLayout.getContext(), this);
		bind.ticketsList.setAdapter( adapter);
		bannerText = bind.listBanner;
		addFab = bind.fab;
		addFab.setOnClickListener(addClickListener);
		return bind.getRootView();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		final SubscriptionsFragment self = this;
		AppUtils.runOnMainThread(() -> self.hideProgress());
		// The cached list is shown at once, then refreshed from the server.
		refreshList();
		loadSubscriptions(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With host null, a late onSubscriptionsLoaded returns before touching any views.
		host = null;
	}


	private static void saveSubscriptions(ArrayList<PurchasedSubscription> subscriptions) {
		// Running inside runInTx makes the removeAll and the put commit together, so no reader
		// sees an empty box in between.
		App.getBoxStore().boxFor(PurchasedSubscription.class).removeAll(); // очищаем всё
		App.getBoxStore().boxFor(PurchasedSubscription.class).put(subscriptions);
	}

	private void onSubscriptionsLoaded(List<TicketRaw> raws, RequestException error) {
		if (getContext() == null || host == null)
			return;
		// The spinner stops on success and on failure alike.
		refreshLayout.setRefreshing(false);
		if (error != null)
			host.showError(error.getUserMessage(getContext()));
		else if (raws == null)
			host.showPage(R.string.err_server_neutral);
		else {
			ArrayList<PurchasedSubscription> subscriptions = new ArrayList<>();
			for (TicketRaw it: raws)
				subscriptions.add(PurchasedSubscription.fromTicketRaw(it));
			Runnable action = () ->saveSubscriptions(subscriptions);
			App.getBoxStore().runInTx(action);
			refreshList();
			// The add button is revealed only when the ticket store mode is above zero.
			if (AppSettings.getInstance().getTicketStoreMode() > 0)
				AppUtils.animateVisibility(addFab, View.VISIBLE);
			AppUtils.runOnMainThread(this::reloadData);
		}
	}

	@Override
	public void onButtonSelected(int requestCode, int which, boolean value) {
		// The value is stored under "b40" whatever the requestCode.
		SecurePrefs.putBooleanPref("b40", value);
	}


	private int compareDates(Date first, Date second) {
		// A null date on either side compares as equal.
		if (first == null || second == null)
			return 0;
		return Long.compare(first.getTime(), second.getTime());
	}

	private void loadSubscriptions(boolean progress) {
		final SubscriptionsFragment self = this;
		TransportApiClient.ResultCallback<List<TicketRaw>> callback = (u, err) -> self.onSubscriptionsLoaded(u, err);

		if (progress) refreshLayout.setRefreshing(true);
		bannerText.setText(R.string.banner_loafing_tickets);
		// && binds tighter than ||, so the banner shows when the list is empty, or when the switch
		// is on and only the divider is listed (count 1).
		if (expiredSwitch.isChecked() && adapter.getCount() == 1 || adapter.getCount() == 0)
			AppUtils.animateVisibility(bannerText, View.VISIBLE);
		// The request is asynchronous, and its outcome arrives in onSubscriptionsLoaded.
		TransportApiClient.getInstance().getTickets(callback);
	}

	private void reloadData() {}


	private void refreshList() {
		final SubscriptionsFragment self = this;
		Property<PurchasedSubscription> expProp;
		// Active means expiry strictly after now. The expired query below uses lessOrEqual, so an
		// entry expiring at exactly this moment counts as expired.
		List<PurchasedSubscription> items = new ArrayList<>(App.getBoxStore().boxFor(PurchasedSubscription.class).query()
						.greater(expProp = PurchasedSubscriptionEntityInfo.expiryDateProperty, new Date())
						.sort((o1, o2) -> self.compareActive(o1, o2))
						.build().find());

		if (expiredSwitch.isChecked()) {
			// The divider exists only in this list and is never stored.
			PurchasedSubscription divider = new PurchasedSubscription();
			divider.isDivider = true;
			items.add(divider);
			items.addAll(App.getBoxStore().boxFor(PurchasedSubscription.class).query()
							.lessOrEqual(expProp, new Date())
							.sort((o1, o2) -> self.compareExpired(o1, o2))
							.build().find());
		}
		adapter.setItems(items);
		// With the switch on the divider alone makes size 1. So no subscriptions gives [divider]
		// and shows "no tickets".
		if (items.size() > (expiredSwitch.isChecked() ? 1 : 0))
			AppUtils.animateVisibility(bannerText, View.INVISIBLE);
		else {
			AppUtils.animateVisibility(bannerText, View.VISIBLE);
			bannerText.setText(R.string.banner_have_no_tickets);
		}
	}

	@Override
	public void onDialogDismissed(int id, boolean resultOk, boolean hasCustomAction, Bundle confirmedData) {
		// Only dialog id 1 confirmed with a custom action starts an activation. Bundle.getLong
		// returns 0 when "id" is absent.
		if (id == 1 && hasCustomAction && confirmedData != null) {
			final SubscriptionsFragment self = this;
			TransportApiClient.ResultCallback<TagRaw> callback = (raw, err) -> self.onCardSwitchResult(raw, err);
			// The processing text is shown through the host's search query, and onCardSwitchResult
			// clears it.
			host.setSearchQuery(getString(R.string.banner_processing_request));
			TransportApiClient.getInstance().activateExternalCard(confirmedData.getLong("id"), callback);
		}
	}

	@Override
	public void onDismissWithoutChoice(int requestCode, boolean isPositive) {}

	@Override
	public void onDialogShown(int id, MessageDialog dialog) {}


	private void onCardSwitchResult(TagRaw u, RequestException err) {
		if (getContext() == null)
			return;
		// The text is cleared before branching, so it goes away on error and on success.
		host.setSearchQuery(null);
		if (err != null)
			host.showError(err.getUserMessage(getContext()));
		else if (u == null)
			host.showPage(R.string.err_server_neutral);
		else {
			host.setTitleRes(R.string.msg_dsk_card_swotch_complete);
			NfcTag tag = NfcTag.fromTagRaw(u);
			// When fromTagRaw returns a tag, the matching local record is removed before the list
			// reloads.
			if (tag != null)
				NfcTagQueries.removeTag(tag);

			loadSubscriptions(true);
		}
	}

	private void onAddTicketClick(View v) {
		SecurePrefs.putBooleanPref("hsTicketAdd", true);
		// Using the child fragment manager makes this fragment the dialog's parent.
		FareListDialog.newInstance().show(getChildFragmentManager(), FareListDialog.class.getSimpleName());
	}

	/**
	 * Created as a field at construction, so it already exists when onCreateView attaches it to
	 * the button.
	 */
	private final View.OnClickListener addClickListener = v -> this.onAddTicketClick(v);

}
