/*
 * Static ObjectBox helpers over the Account box reached through App.getBoxStore(): lookup by id, a
 * name-ordered list, a balance total, a filter for accounts that can pay a fare, and a rewrite
 * that reorders and saves every account.
 */
package app.query;

import app.fare.Fare;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AccountQueries {
    public static Account findAccountById(Long id) {
        // Ids of zero or below return null without touching the store.
        if (id == null || id <= 0L) return null;
        return App.getBoxStore().boxFor(Account.class).get(id.longValue());
    }

    public static List<Account> getAllAccounts() {
        return App.getBoxStore().boxFor(Account.class).query().order(AccountEntityInfo.nameProperty).build().find();
    }

    public static double getTotalBalance() {
        double total = 0.0;
        for (Account account : getAllAccounts()) {
            total += account.getBalance();
        }
        return total;
    }

    public static List<Account> findMatchingAccounts(Fare item) {
        // The currency filter runs in the query, case-insensitively against the fare's price
        // symbol; the balance check then runs in memory, and an account whose balance equals the
        // price value still qualifies.
        List result = App.getBoxStore().boxFor(Account.class).query()
                .equal(AccountEntityInfo.currencyProperty, item.getPrice().getSymbol(), QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build()
                .find();
        ArrayList<Account> matched = new ArrayList<>();
        for (Account account : (List<Account>) result) {
            if (account.getBalance() >= item.getPriceValue()) {
                matched.add(account);
            }
        }
        return matched;
    }

    public static void reorderAccounts(List<Account> activeList) {
        // keep each account once
        ArrayList<Account> activeAccounts = new ArrayList<>();
        for (Account account : activeList) {
            if (!activeAccounts.contains(account)) {
                activeAccounts.add(account);
            }
        }

        // all stored accounts, with the given ones replacing their stored copies
        List<Account> allAccounts = new LinkedList<>(App.getBoxStore().boxFor(Account.class).getAll());
        // Removal relies on Account.equals: each stored entry equal to a given account is dropped,
        // and the given instance is appended in its place.
        allAccounts.removeAll(activeAccounts);
        allAccounts.addAll(activeAccounts);

        // sort and store
        Collections.sort(allAccounts);
        App.getBoxStore().boxFor(Account.class).put(allAccounts);
    }
}
