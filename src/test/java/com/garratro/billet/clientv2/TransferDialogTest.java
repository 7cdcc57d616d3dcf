/*
 * Drives a transfer from end to end under Robolectric. The screen opens with a seed that adds a
 * Savings account with a balance of zero. The Main row's transfer button opens TransferDialog, the
 * second account spinner is set to Savings, an amount is typed, and the app's AlertDialog is
 * confirmed. After each UI step, screen.app.idle() runs so that queued work settles before the
 * next lookup. Balances are then read back by name through AccountQueries.
 */
package com.garratro.billet.clientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.WalletTopUpTest;
import app.query.AccountQueries;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Account;
import com.google.gson.JsonParser;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A transfer between two of the user's accounts from the accounts screen (the row's transfer
 * button, TransferDialog, the app's confirmation), against the server stand-in: the amount leaves
 * the source account and reaches the target.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferDialogTest {

    @After
    public void stop() {
        // System properties live for the whole JVM, so the seed property is removed here to keep
        // it from reaching tests that run later.
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    private static Account byName(String name) {
        // A linear search by exact name; the first match wins, so a duplicate name resolves to the
        // earlier account.
        for (Account a : AccountQueries.getAllAccounts()) if (name.equals(a.getName())) return a;
        throw new AssertionError("no account " + name);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows the ListView has laid out as children are searched, so a row that is
            // scrolled out of view is reported as missing.
            if (name.equals(((TextView) row.findViewById(R.id.item_account_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void transfersTheAmountFromTheSourceToTheTarget() throws Exception {
        // Appends a Savings account with balance 0.0 to the first user's accounts in the seed,
        // which gives the transfer a second account to send to.
        MainScreen screen = WalletTopUpTest.open(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("accounts").add(JsonParser.parseString("{\"name\": \"Savings\", \"balance\": 0.0}")));
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        screen.app.idle();
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        SignInScreens.click(row(list, "Main").findViewById(R.id.item_account_transfer));
        TransferDialog dialog = WalletTopUpTest.dialog(screen, accounts, TransferDialog.class);

        // Index 1 relies on spinners() returning views in depth-first layout order; the second
        // spinner found is taken as the target.
        SpinnerAccount target = spinners(dialog.requireView())[1];
        assertTrue(target.selectItem(byName("Savings")));
        ((CommonText) dialog.requireView().findViewById(R.id.d_transfer_amount)).setText("12.5");
        dialog.requireView().findViewById(R.id.d_transfer_btn_transfer).performClick();
        screen.app.idle();
        // the app's confirmation
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.app.idle();

        // Main is expected to start at 5000, so after sending 12.5 it holds 4987.5; the 0.001
        // delta absorbs double rounding.
        assertEquals(5000 - 12.5, byName("Main").getBalance(), 0.001);
        assertEquals(12.5, byName("Savings").getBalance(), 0.001);
    }

    private static SpinnerAccount[] spinners(View v) {
        java.util.List<SpinnerAccount> found = new java.util.ArrayList<>();
        collect(v, found);
        return found.toArray(new SpinnerAccount[0]);
    }

    /**
     * A depth-first walk; a matched SpinnerAccount is not descended into, so spinners nested
     * inside it are never collected.
     */
    private static void collect(View v, java.util.List<SpinnerAccount> found) {
        if (v instanceof SpinnerAccount) found.add((SpinnerAccount) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), found);
    }
}
