/*
 * Shows accounts in a list, one row per Account, filling each ListItemBinding row with the two
 * halves of the account name and the account type. getView colors each row with applyHighlightText
 * or applyDarkText, depending on whether its position equals selectedPosition. A click on a row's
 * subtitle records that position and passes the account and row view to the AccountListener. That
 * listener's AccountStore also splits names and supplies the login and refresh-token data that
 * getPosition compares.
 */
package app.accounts;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.SecurePrefs;
import app.ui.binding2.ListItemBinding;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AccountAdapter extends ArrayAdapter<Account> {
    private final LayoutInflater inflater;
    private final AccountListener listener;
    private final boolean darkMode;
    /**
     * Position of the row clicked last; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public AccountAdapter(Context context, AccountListener listener, List<? extends Account> accounts) {
        // The wildcard list is cast so ArrayAdapter can hold it directly as List<Account>.
        super(context, android.R.layout.simple_list_item_1, (List<Account>) accounts);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(accounts, "accounts");
        // Read once here, so a theme change after construction does not change this adapter's text
        // colors.
        this.darkMode = SecurePrefs.isDarkTheme(context);
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Click handler for a row; the new selectedPosition shows on rows as getView binds them again.
     */
    private static final void onAccountClicked(AccountAdapter this$0, int position, Account account, View finalView, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(finalView, "$finalView");
        this$0.selectedPosition = position;
        this$0.listener.onAccountSelected(account, finalView);
    }

    /**
     * Matches by stored data rather than object identity: an item counts as row i when its refresh
     * token, login and type all equal that row's, so a different Account object for the same data
     * is found. A null item gives -1, as does a scan with no match.
     */
    @Override
    public int getPosition(Account item) {
        if (item == null) {
            return -1;
        }

        int count = getCount();
        for (int i = 0; i < count; i++) {
            String token = listener.getAccountStore().getRefreshToken(item);
            String name = listener.getAccountStore().getLogin(item);
            String type = item.type;

            AccountStore accountStore = listener.getAccountStore();
            Account account = getItem(i);
            // Rows must hold non-null accounts; checkNotNull throws otherwise.
            Intrinsics.checkNotNull(account);
            String token2 = accountStore.getRefreshToken(account);

            AccountStore accountStore2 = listener.getAccountStore();
            Account account2 = getItem(i);
            Intrinsics.checkNotNull(account2);
            String tokename2 = accountStore2.getLogin(account2);

            Account account3 = getItem(i);
            Intrinsics.checkNotNull(account3);
            String type2 = account3.type;

            if (Intrinsics.areEqual(token, token2) && Intrinsics.areEqual(name, tokename2) && Intrinsics.areEqual(type, type2)) {
                return i;
            }
        }

        return -1;
    }

    public final void applyDarkText(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        int color;
        // Dark theme uses light gray text (#dddddd) and light theme uses black, both on a
        // transparent background.
        if (this.darkMode) {
            color = Color.parseColor("#dddddd");
        } else {
            color = Color.BLACK;
        }

        ((TextView) view.findViewById(ResourceIds.accountNameText)).setTextColor(color);
        ((TextView) view.findViewById(ResourceIds.accountHostText)).setTextColor(color);
        ((TextView) view.findViewById(ResourceIds.accountTypeText)).setTextColor(color);

        // Background reset to transparent so a recycled row that was highlighted before loses its
        // fill.
        View itemRoot = view.findViewById(ResourceIds.accountItemRoot);
        itemRoot.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Highlight ignores darkMode: text is always #dddddd on the primary dark color from
     * AppSettings.
     */
    public final void applyHighlightText(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        int color = Color.parseColor("#dddddd");
        ((TextView) view.findViewById(ResourceIds.accountNameText)).setTextColor(color);
        ((TextView) view.findViewById(ResourceIds.accountHostText)).setTextColor(color);
        ((TextView) view.findViewById(ResourceIds.accountTypeText)).setTextColor(color);

        View itemRoot = view.findViewById(ResourceIds.accountItemRoot);
        itemRoot.setBackgroundColor(AppSettings.getInstance().getPrimaryDarkColor());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ListItemBinding b;
        View view;
        // A fresh row is inflated when none is recycled; otherwise the binding is rebuilt over the
        // recycled view.
        if (convertView == null) {
            b = ListItemBinding.inflate(this.inflater);
            Intrinsics.checkNotNullExpressionValue(b, "inflate(inflater)");
            view = b.getRoot();
        } else {
            b = ListItemBinding.bind(convertView);
            Intrinsics.checkNotNullExpressionValue(b, "bind(convertView)");
            view = convertView;
        }

        final View finalView = view;
        final Account account = getItem(position);

        // splitAccountName expects a name of the form "login / host"; the first half goes to
        // accentText and the second to label.
        NullSafePair<String, String> loginPart = listener.getAccountStore().splitAccountName(account);
        Intrinsics.checkNotNullExpressionValue(loginPart, "mListener.fromAdapterAcc…litAccountName(account!!)");
        b.accentText.setText(loginPart.first);
        b.label.setText(loginPart.second);
        b.valueText.setText(account.type);

        // Every bind recolors the row, so a recycled view never keeps another position's
        // highlight.
        if (position == selectedPosition) {
            applyHighlightText(finalView);
        } else {
            applyDarkText(finalView);
        }

        // The listener is attached on each bind so it captures this position and account,
        // replacing the one from the view's earlier use.
        b.subtitle.setOnClickListener(v -> onAccountClicked(this, position, account, finalView, v));

        return view;
    }

    /**
     * Callback target for row clicks; getAccountStore is consulted on every getView and
     * getPosition call.
     */
    public interface AccountListener {
        void onAccountSelected(Account account, View activeView);

        AccountStore getAccountStore();
    }
}
