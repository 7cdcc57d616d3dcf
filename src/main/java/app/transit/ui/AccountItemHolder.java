package app.transit.ui;

import android.view.View;
import android.widget.TextView;

import com.garratro.billet.commonlib.data.dto.Account;

import enr.transit.maf.R;

/**
 * A user account row: name, balance and whether it is the current one; a tap on the row edits it,
 * the buttons open the limit, the transfer and the delete. The edit and delete buttons show only
 * when the row is editable.
 */
public class AccountItemHolder {

    public interface AccountActionListener {
        void onDelete(long accountId);

        void onEdit(long accountId);

        void onDetails(long accountId);

        void onTransfer(long accountId);
    }

    private final TextView nameText;
    private final TextView balanceText;
    private final View currentMark;
    private long accountId;

    public AccountItemHolder(View itemView, AccountActionListener listener, boolean editable) {
        this.nameText = itemView.findViewById(R.id.item_account_name);
        this.balanceText = itemView.findViewById(R.id.item_account_balance);
        this.currentMark = itemView.findViewById(R.id.item_account_current);
        View editButton = itemView.findViewById(R.id.item_account_edit);
        View deleteButton = itemView.findViewById(R.id.item_account_delete);
        editButton.setOnClickListener(v -> listener.onEdit(accountId));
        deleteButton.setOnClickListener(v -> listener.onDelete(accountId));
        itemView.findViewById(R.id.item_account_details).setOnClickListener(v -> listener.onDetails(accountId));
        itemView.findViewById(R.id.item_account_transfer).setOnClickListener(v -> listener.onTransfer(accountId));
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void bind(Account account) {
        accountId = account.getId();
        nameText.setText(account.getName());
        balanceText.setText(account.formatBalance());
        currentMark.setVisibility(account.isCurrent() ? View.VISIBLE : View.INVISIBLE);
    }
}
