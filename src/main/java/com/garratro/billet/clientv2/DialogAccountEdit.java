/*
 * Edits or creates an account in a dialog: newInstance packs the account into the arguments,
 * onCreate unpacks it, and onCreateView fills the name, current-flag and limit fields, reading any
 * stored limit from the object box. The host is the activity or parent fragment that implements
 * AccountEditListener, found in onAttach. The dialog asks it whether a name is taken, tells it
 * about the saved account and tells it when the dialog is dismissed. An account id of 0 selects
 * the add header, button text and click listener; any other id selects the edit variants.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountLimit;
import com.garratro.billet.commonlib.data.dto.AccountLimitEntityInfo;

import enr.transit.maf.R;

public class DialogAccountEdit extends AppCompatDialogFragment
{
    private static final String ARG_ACCOUNT = "argAccount";

    public interface AccountEditListener
    {
        void onAccountSaved(Account account);
        void onDialogDismissed();
        boolean isNameTaken(String name, long accountId);
    }

    /**
     * Shared by every step: unpacked in onCreate, shown in onCreateView, and overwritten by
     * collectAndValidate before it is handed to the listener.
     */
    private Account account = null;
    private AccountEditListener listener;
    private CommonText nameText, limitText;
    private SwitchAccent currentSwitch;

    /**
     * Copies the form onto the account and returns true only when the limit is empty or parses to
     * a non-negative number and the name is non-empty and not reported as taken. A bad limit marks
     * the limit field; any other failure marks the name field. The fields are copied before the
     * name-taken check, so they are already set on the account when that check fails.
     */
    private boolean collectAndValidate()
    {
        if (!"".equals(nameText.getText()))
        {
            if (!TextUtils.isEmpty(limitText.getText()))
            {
                try
                {
                    account.limit = Double.parseDouble(limitText.getText());
                    // Throwing NumberFormatException here sends a negative value such as "-5" down
                    // the same error path as unparsable text such as "abc".
                    if (account.limit < 0d) throw new NumberFormatException("Negative limit");
                } catch (NumberFormatException nfe)
                {
                    limitText.clearFocus();
                    limitText.applyErrorColors();
                    return false;
                }
            }
            else
            {
                // An empty limit field stores a limit of 0.
                account.limit = 0d;
            }

            account.setName(nameText.getText());
            account.setValid(true);
            account.setCurrent(currentSwitch.isChecked());

            // The host decides using both the name and the account id. When it reports the name as
            // taken, control falls through to the name error below.
            if (!listener.isNameTaken(account.getName(), account.getId()))
            {
                return true;
            }
        }

        nameText.clearFocus();
        nameText.applyErrorColors();
        return false;
    }

    private final View.OnClickListener addClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // On failed validation nothing is reported and the dialog stays open, so the user can
            // correct the marked field.
            if (!collectAndValidate()) return;

            listener.onAccountSaved(account);
            dismiss();
        }
    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!collectAndValidate()) return;

            listener.onAccountSaved(account);
            dismiss();
        }
    };

    public static DialogAccountEdit newInstance(Account account)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);

        DialogAccountEdit dialog = new DialogAccountEdit();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Takes the listener from the activity when it implements AccountEditListener, otherwise from
     * the parent fragment, and throws a RuntimeException when neither does.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Object host = context;
        if (!(context instanceof AccountEditListener))
        {
            if (!(getParentFragment() instanceof AccountEditListener))
            {
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + AccountEditListener.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }

        listener = (AccountEditListener) host;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null)
        {
            account = getArguments().getParcelable(ARG_ACCOUNT);

            // A null account under the key is replaced by a new one marked valid, so the view code
            // below always has an object to read.
            if (account == null)
            {
                account = new Account();
                account.setValid(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_account, null);

        TextView tvHeader = (TextView) v.findViewById(R.id.ac_addaccount_header);
        tvHeader.setText(account.getId() == 0 ? R.string.ac_addaccount_header_add : R.string.ac_addaccount_header_edit);

        nameText = (CommonText) v.findViewById(R.id.ac_addaccount_name);
        nameText.setText(account.getName());
        // Pressing Done with an empty name marks the field and keeps the keyboard open; otherwise
        // the keyboard is hidden. This only tests emptiness, while the full validation runs when
        // the button is clicked.
        nameText.setEditorAction(EditorInfo.IME_ACTION_DONE, () ->
        {
            if (TextUtils.isEmpty(nameText.getText()))
            {
                nameText.applyErrorColors();
                return;
            }
            nameText.setKeyboardVisible(false);
        });

        SwitchAccent trAuto = (SwitchAccent) v.findViewById(R.id.ac_addaccount_demo_auto_topup);
        trAuto.setVisibility(View.GONE);

        currentSwitch = (SwitchAccent) v.findViewById(R.id.ac_addaccount_current);
        currentSwitch.setChecked(account.isCurrent());

        limitText = (CommonText) v.findViewById(R.id.d_account_limit);
        // A stored limit is looked up only for ids above 0. The first AccountLimit with this
        // account id is shown with its fraction dropped by the cast, so a stored 12.75 appears as
        // "12".
        if (null != account && account.getId() > 0)
        {
            AccountLimit accountLimit = App.getBoxStore().boxFor(AccountLimit.class).query()
                    .equal(AccountLimitEntityInfo.accountId, account.getId())
                    .build().findFirst();
            if (null != accountLimit)
            {
                limitText.setText((long) accountLimit.limit + "");
            }
        }

        CommonButtonLight btnAdd = (CommonButtonLight) v.findViewById(R.id.ac_addaccount_add);
        btnAdd.setOnClickListener(account.getId() == 0 ? addClickListener : saveClickListener);
        btnAdd.setText(getString(account.getId() == 0 ? R.string.btn_add : R.string.btn_save));

        final View.OnClickListener listenerClose = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        };
        CommonButtonLightAccent btnClose = (CommonButtonLightAccent) v.findViewById(R.id.ac_addaccount_cancel);
        btnClose.setOnClickListener(listenerClose);

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener keeps onDismiss from calling a host that is no longer attached.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (null != listener) listener.onDialogDismissed();
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
