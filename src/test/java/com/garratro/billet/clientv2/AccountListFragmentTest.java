/*
 * Robolectric tests drive the account list screen through the drawer of a signed-in main screen
 * and check its rows as the server's answers arrive. Each test opens MainScreen, taps the accounts
 * item, waits through Taps.await for the account "Main", and then acts on row buttons that
 * rowButton finds. Names go in through the edit dialog that save fills and submits.
 * MainScreen.close runs after each test, so every test signs in afresh.
 */
package com.garratro.billet.clientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import io.objectbox.query.QueryBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Accounts: the server's accounts are listed; the last one can't be deleted; an account is added,
 * renamed and deleted on the server, and a rename that the server refuses shows its reason; another
 * account is made the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {

    /**
     * Runs after every test, even a failed one, so the app is stopped before the next test signs
     * in.
     */
    @After
    public void stop() {
        MainScreen.close();
    }

    /** The button of the list's row that shows the name. */
    private static View rowButton(ListView list, String name, int button) {
        // Takes the first view showing the name; the climb below stops at the list's direct child,
        // the row, so the button is looked up in that row only and not in another account's row.
        View v = Taps.withText(list, name);
        if (v == null)
            throw new AssertionError("No account " + name);
        while (v.getParent() != list)
            v = (View) v.getParent();
        return v.findViewById(button);
    }

    /**
     * Waits until the edit dialog is a child of the accounts screen with its view built, types the
     * name and taps add; idle lets the request and the server's answer run before the caller
     * checks the list.
     */
    private static void save(MainScreen screen, AccountListFragment accounts, String name) throws Exception {
        DialogAccountEdit edit = Taps.child(screen, accounts, DialogAccountEdit.class);
        ((CommonText) edit.requireView().findViewById(R.id.ac_addaccount_name)).setText(name);
        // Adding and renaming share this button; the caller picks which by tapping the fab or a
        // row's edit button first.
        com.garratro.billet.commonlib.SignInScreens.click(edit.requireView().findViewById(R.id.ac_addaccount_add));
        screen.app.idle();
    }

    @Test
    public void accountsAreListedAddedRenamedAndDeletedButNotTheLast() throws Exception {
        MainScreen screen = MainScreen.open();
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the server's account", () -> Taps.withText(list, "Main") != null);
        // One row only, so the delete below targets the last account and must be refused.
        assertEquals(1, list.getAdapter().getCount());

        rowButton(list, "Main", R.id.item_account_delete).performClick();
        // The bar's text is the assertion message, so a failure shows what the bar said.
        assertTrue(screen.app.barText(), screen.app.barText().contains(accounts.getString(R.string.f_account_cannot_delete_last)));

        accounts.requireView().findViewById(R.id.f_accounts_fab).performClick();
        save(screen, accounts, "Travel");
        Taps.await("the added account", () -> Taps.withText(list, "Travel") != null);
        assertEquals(2, list.getAdapter().getCount());

        rowButton(list, "Travel", R.id.item_account_edit).performClick();
        save(screen, accounts, "Trips");
        Taps.await("the renamed account", () -> Taps.withText(list, "Trips") != null);
        assertNull(Taps.withText(list, "Travel"));

        rowButton(list, "Trips", R.id.item_account_delete).performClick();
        // A delete that is allowed asks first; only the positive button confirms it.
        Taps.alertOk();
        // The count back at 1 shows that the server's delete reached the list.
        Taps.await("the account deleted", () -> list.getAdapter().getCount() == 1);
        assertNull(Taps.withText(list, "Trips"));
    }

    @Test
    public void aRenameThatTheServerRefusesShowsTheServersReason() throws Exception {
        MainScreen screen = MainScreen.open();
        // Set before the rename, since the app words a server's refusal with its reason only when
        // the phone has internet.
        screen.online();
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the server's account", () -> Taps.withText(list, "Main") != null);
        accounts.requireView().findViewById(R.id.f_accounts_fab).performClick();
        save(screen, accounts, "Travel");
        Taps.await("the added account", () -> Taps.withText(list, "Travel") != null);

        // deleted on the server meanwhile (from another phone): the list still shows it
        Account travel = App.getBoxStore().boxFor(Account.class).query().equal(AccountEntityInfo.nameProperty, "Travel", QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
        // The account is deleted through the transport client with an empty callback, so the
        // screen is not told and keeps the row; its id comes from the local ObjectBox store by
        // exact name.
        TransportApiClient.getInstance().deleteAccount(travel.getId(), (res, err) -> { });
        screen.app.idle();

        rowButton(list, "Travel", R.id.item_account_edit).performClick();
        save(screen, accounts, "Trips");
        // Passes only when the bar names the same id as the account deleted above; on failure the
        // bar's text is reported.
        Taps.await(screen.app::barText, () -> screen.app.barText().contains("Account " + travel.getId() + " not found"));
    }

    @Test
    public void anotherAccountIsMadeTheCurrentOne() throws Exception {
        MainScreen screen = MainScreen.open();
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the server's account", () -> Taps.withText(list, "Main") != null);
        assertEquals(View.VISIBLE, rowButton(list, "Main", R.id.item_account_current).getVisibility());
        accounts.requireView().findViewById(R.id.f_accounts_fab).performClick();
        save(screen, accounts, "Travel");
        Taps.await("the added account", () -> Taps.withText(list, "Travel") != null);

        rowButton(list, "Travel", R.id.item_account_edit).performClick();
        DialogAccountEdit edit = Taps.child(screen, accounts, DialogAccountEdit.class);
        ((android.widget.CompoundButton) edit.requireView().findViewById(R.id.ac_addaccount_current)).setChecked(true);
        com.garratro.billet.commonlib.SignInScreens.click(edit.requireView().findViewById(R.id.ac_addaccount_add));
        Taps.await("Travel the current account", () -> rowButton(list, "Travel", R.id.item_account_current).getVisibility() == View.VISIBLE);
        // the choice is kept when the list is loaded again
        screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        ListView again = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class).requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the accounts loaded again", () -> Taps.withText(again, "Travel") != null && Taps.withText(again, "Main") != null);
        assertEquals(View.VISIBLE, rowButton(again, "Travel", R.id.item_account_current).getVisibility());
    }
}
