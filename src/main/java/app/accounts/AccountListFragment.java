/*
 * Lists the accounts held by the host screen's account store and lets the user switch to one by
 * writing host-override preferences, resetting the transport client and asking the screen to
 * replace itself. onAttach resolves the ScreenView, from the activity or the parent fragment, that
 * later methods reach through mListener, so it must run before onCreateView. Tapping a row goes
 * through onAccountSelected, which records the account and enables the select button whose click
 * runs applyHostOverride. New accounts come from a child HostPickerFragment whose successful login
 * calls onCredentialsChosen, which saves the login and rebuilds the adapter.
 */
package app.accounts;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.IconListFragmentBinding;
import app.util.AppUtils;
import app.util.Credentials;

import com.garratro.billet.commonlib.KeyIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SettingsDialogFragment;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import view.ScreenView;

import java.util.List;

public final class AccountListFragment extends Fragment implements AccountAdapter.AccountListener, HostPickerFragment.HostPickerListener, SettingsDialogFragment.DismissListener {
    /**
     * Shared factory that newInstance delegates to; it builds each fragment with its "argCode"
     * argument already set.
     */
    public static final AccountListFragment.Factory FACTORY = new AccountListFragment.Factory(null);
    private ListView listView;
    private ScreenView mListener;
    private AccountAdapter adapter;
    /**
     * Null until a row is tapped and reset to null when a new login rebuilds the list;
     * applyHostOverride does nothing while it is null.
     */
    private Account selectedAccount;
    private CommonButtonRightIcon selectButton;

    /**
     * Read from the "argCode" argument in onCreate and stays null if the fragment has no
     * arguments; it is passed to setFieldValue when extended login is disabled.
     */
    private String mWidgetCode;

    /**
     * Created once per fragment and attached to the select button in onCreateView, so every button
     * click runs applyHostOverride on this instance.
     */
    private final View.OnClickListener itemClickListener = v -> applyHostOverride(this, v);

    /**
     * Dispatches toolbar menu ids and returns true for every id, so the menu always consumes the
     * click, even for ids it does not handle. Nothing happens once the fragment has lost its
     * context or its ScreenView.
     */
    private static final boolean onMenuItemSelected(final AccountListFragment fragment, final int resId) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.getContext() != null) {
            if (fragment.mListener != null) {
                ScreenView screenView;
                if (resId == ResourceIds.menuInfo) {
                    screenView = fragment.mListener;
                    Intrinsics.checkNotNull(screenView);
                    screenView.showInfo(null, null, "enr.transit.maf", true, true, true, false, false);
                } else {
                    DialogFragment dialog;
                    if (resId == ResourceIds.menuAddAccount) {
                        // Shown in the child fragment manager so that HostPickerFragment.onAttach
                        // finds this fragment through getParentFragment and reports logins to
                        // onCredentialsChosen.
                        dialog = HostPickerFragment.newInstance();
                        dialog.show(fragment.getChildFragmentManager(), HostPickerFragment.class.getCanonicalName());
                    } else if (resId == ResourceIds.menuClearLogs) {
                        AuditEvent.clearEvents(true);
                        screenView = fragment.mListener;
                        Intrinsics.checkNotNull(screenView);
                        screenView.showWarning("Logs cleared");
                        return true;
                    } else if (resId == ResourceIds.menuDisableExtendedLogin) {
                        screenView = fragment.mListener;
                        Intrinsics.checkNotNull(screenView);
                        screenView.showWarning("Extended login disabled");
                        // Clears the "b21" flag and the host override, leaving the same override
                        // state that applyHostOverride writes before its comparison. The widget is
                        // then set to false through setFieldValue using mWidgetCode.
                        SecurePrefs.putBooleanPref("b21", false);
                        SecurePrefs.putBooleanPref("overrideHostEnable", false);
                        SecurePrefs.putStringPref("overrideHostUrl", "");
                        screenView = fragment.mListener;
                        Intrinsics.checkNotNull(screenView);
                        screenView.setFieldValue(fragment.mWidgetCode, false);
                        return true;
                    } else {
                        // Any id other than settings ends here; only the clear-field id acts, and
                        // all others return true without effect. The settings id skips this block
                        // and opens the settings dialog below.
                        if (resId != ResourceIds.menuSettings) {
                            if (resId == ResourceIds.menuClearField) {
                                screenView = fragment.mListener;
                                Intrinsics.checkNotNull(screenView);
                                screenView.setFieldValue("", true);
                            }

                            return true;
                        }

                        // Opened as a child dialog; this fragment implements
                        // SettingsDialogFragment.DismissListener through onDismissed.
                        dialog = SettingsDialogFragment.newInstance();
                        dialog.show(fragment.getChildFragmentManager(), SettingsDialogFragment.class.getCanonicalName());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Static target for the delayed post in onCreateView, passing the fragment explicitly.
     */
    private static final void refreshAdapter(final AccountListFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.updateAdapter();
    }


    /**
     * Sets the existing adapter on the list again so the rows are rebound. It is skipped once the
     * fragment has no context, so a post that runs late does not touch a detached list.
     */
    private final void updateAdapter() {
        if (this.getContext() == null) {
            return;
        }

        ListView list = this.listView;
        Intrinsics.checkNotNull(list);
        list.setAdapter(this.adapter);
    }

    // Switches to the selected account, overriding the host when it differs from the configured one.
    private static final void applyHostOverride(final AccountListFragment fragment, final View v) {
        // Every Intrinsics.checkNotNull here throws NullPointerException if the fragment was
        // detached before the click.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.selectedAccount != null) {
            ScreenView screenView = fragment.mListener;
            Intrinsics.checkNotNull(screenView);
            AccountStore store = screenView.getNavigator();
            Account account = fragment.selectedAccount;
            Intrinsics.checkNotNull(account);
            // Sync is enabled on the chosen account before its stored value is read and compared
            // below.
            store.enableSync(account);
            screenView = fragment.mListener;
            Intrinsics.checkNotNull(screenView);
            store = screenView.getNavigator();
            account = fragment.selectedAccount;
            Intrinsics.checkNotNull(account);
            String host = store.getRefreshToken(account);
            // The override is reset first and switched back on only when the stored value differs
            // from the configured host. For example, with configured "a" and stored "b" the
            // override becomes true with URL "b"; with stored "a" it stays false with an empty
            // URL.
            SecurePrefs.putBooleanPref("overrideHostEnable", false);
            SecurePrefs.putStringPref("overrideHostUrl", "");
            if (!Intrinsics.areEqual(AppSettings.getInstance().getHostUrl(), host)) {
                SecurePrefs.putBooleanPref("overrideHostEnable", true);
                SecurePrefs.putStringPref("overrideHostUrl", host);
            }

            // The client is reset so that later requests are built with the override preferences
            // just written, before the screen is replaced.
            TransportApiClient.getInstance().resetInstance();
            screenView = fragment.mListener;
            Intrinsics.checkNotNull(screenView);
            screenView.replaceScreen(null, null);
        }
    }

    /**
     * Required by AccountAdapter.AccountListener; throws NullPointerException through checkNotNull
     * if called while no ScreenView is attached.
     */
    @Override
    @NotNull
    public final AccountStore getAccountStore() {
        ScreenView screenView = this.mListener;
        Intrinsics.checkNotNull(screenView);
        AccountStore accountStore = screenView.getNavigator();
        Intrinsics.checkNotNullExpressionValue(accountStore, "mListener!!.credentialsManager");
        return accountStore;
    }

    @Override
    public void onCredentialsChosen(@NotNull final Credentials credentials, @NotNull final String host, @NotNull final String accessToken) {
        Intrinsics.checkNotNullParameter(credentials, "credentials");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        if (this.mListener != null) {
            AccountStore store = this.mListener.getNavigator();
            if (store != null) {
                store.saveLogin(credentials, host);
            }
        }

        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ScreenView screenView = this.mListener;
        Intrinsics.checkNotNull(screenView);
        List<Account> accounts = screenView.getNavigator().getAccounts();
        Intrinsics.checkNotNullExpressionValue(accounts, "mListener!!.credentialsManager.allAccounts");
        this.adapter = new AccountAdapter(context, this, accounts);
        ListView list = this.listView;
        Intrinsics.checkNotNull(list);
        list.setAdapter(this.adapter);
        this.selectedAccount = null;
    }

    @Override
    public void onAttach(@NotNull final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        Object attached = context;
        if (!(context instanceof ScreenView)) {
            if (this.getParentFragment() instanceof ScreenView) {
                attached = this.getParentFragment();
            } else {
                throw new RuntimeException(AccountListFragment.class.getSimpleName() + " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
            }
        }

        this.mListener = (ScreenView) attached;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.mWidgetCode = this.requireArguments().getString("argCode");
        }

    }

    @Override
    @NotNull
    public View onCreateView(@NotNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        IconListFragmentBinding binding = IconListFragmentBinding.inflate(inflater);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater)");
        ToolbarButtons toolbarButtons = new ToolbarButtons(binding.getRoot().findViewById(ResourceIds.toolbar), this.getString(StringIds.accountsTitle));
        toolbarButtons.setMenu(KeyIds.menuKey, resId -> onMenuItemSelected(this, resId));

        this.listView = binding.list;
        Intrinsics.checkNotNull(this.listView);
        this.listView.setEmptyView(binding.emptyText);
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ScreenView screenView = this.mListener;
        Intrinsics.checkNotNull(screenView);
        List<Account> accounts = screenView.getNavigator().getAccounts();
        Intrinsics.checkNotNullExpressionValue(accounts, "mListener!!.credentialsManager.allAccounts");
        this.adapter = new AccountAdapter(context, this, accounts);
        ListView list = this.listView;
        Intrinsics.checkNotNull(list);
        list.setAdapter(this.adapter);
        this.selectButton = binding.iconButton;
        Intrinsics.checkNotNull(this.selectButton);
        this.selectButton.setEnabled(false);
        CommonButtonRightIcon button = this.selectButton;
        Intrinsics.checkNotNull(button);
        button.setOnClickListener(this.itemClickListener);
        // The adapter is set a second time after 300 ms through refreshAdapter, which skips the
        // rebind if the fragment has lost its context by then.
        AppUtils.postToMainDelayed(() -> refreshAdapter(this), 300L);
        CustomFragmentContainerRelative root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the menu handler does nothing, and methods that check mListener with
        // checkNotNull throw.
        this.mListener = null;
    }

    @Override
    public void onDismissed(boolean needReload) {
        if (needReload) {
            TransportApiClient.getInstance().resetInstance();
            ScreenView screenView = this.mListener;
            Intrinsics.checkNotNull(screenView);
            screenView.clearInput();
        }

    }

    @NotNull
    public static final AccountListFragment newInstance(@NotNull final String argCode) {
        return AccountListFragment.FACTORY.create(argCode);
    }

    @Override
    public void onAccountSelected(@NotNull final Account account,  @NotNull final View view) {
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(view, "view");
        ViewGroup group = this.listView;
        Intrinsics.checkNotNull(group);
        int n = group.getChildCount();

        // Highlight the tapped row and dim the others.
        for(int k = 0; k < n; ++k) {
            group = this.listView;
            Intrinsics.checkNotNull(group);
            View child = group.getChildAt(k);
            AccountAdapter accountAdapter = this.adapter;
            Intrinsics.checkNotNull(accountAdapter);
            Intrinsics.checkNotNullExpressionValue(child, "child");
            if (view == child) {
                accountAdapter.applyHighlightText(child);
            } else {
                accountAdapter.applyDarkText(child);
            }
        }

        this.selectedAccount = account;
        CommonButtonRightIcon button = this.selectButton;
        Intrinsics.checkNotNull(button);
        button.setEnabled(true);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final AccountListFragment create(@NotNull final String argCode) {
            AccountListFragment fragment = new AccountListFragment();
            Bundle args = new Bundle();
            args.putString("argCode", argCode);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
