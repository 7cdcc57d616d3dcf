/*
 * Edits the name and linked account of an existing NFC tag and sends the change to the server.
 * newInstance packs the tag and an accounts-visibility flag into arguments, onCreate reads them
 * back, and onCreateView fills the name field and account spinner from them. The save click checks
 * the name against the locally stored card tags, copies the edits into the tag and calls the
 * transport client. onSaveResult then either hands the server's tag to the listener found in
 * onAttach or shows an error and re-enables the save button.
 */
package tags;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.query.AccountQueries;
import app.query.NfcTagQueries;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

public class TagEditDialog extends DialogFragment {

    /**
     * Implemented by the host activity or by the parent fragment; onAttach refuses any other host.
     */
    public interface TagSaveListener {
        void onTagSaved(NfcTag tag);
    }

    /**
     * Argument keys shared by newInstance and onCreate, so both sides must use the same strings.
     */
    private static final String ARG_TAG = "argTag";
    private static final String ARG_USE_ACCOUNTS = "argUseAccounts";

    private MessageBar messageBar;
    private CommonText tagNameText;
    private TextView balanceHint;
    private SpinnerAccount accountSpinner;

    private TagSaveListener listener = null;
    private CommonButtonLight saveButton;

    /**
     * Tag being edited; its name and account id are overwritten in place before the save request
     * is sent.
     */
    private NfcTag tag;
    private boolean useAccounts;

    /**
     * Validation runs in this order: empty name first, then a case-insensitive clash with another
     * stored card tag, then the save request.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        // Another tag already uses the entered name
        private boolean isDuplicateName(NfcTag tag) {
            String tagName = TagEditDialog.this.tagNameText.getText();
            // The id comparison excludes the edited tag itself, so keeping its own name or only
            // changing its case, e.g. "Work" to "work", is not reported as a duplicate.
            return  tagName.equalsIgnoreCase(tag.getName()) && TagEditDialog.this.tag.getId() != tag.getId();
        }

        @Override
        public void onClick(View view) {
            if (TextUtils.isEmpty(tagNameText.getText())) {
                tagNameText.applyErrorColors();
                showError(getString(R.string.err_empty_card_name));
            } else if (NfcTagQueries.getCardTags().stream().filter(this::isDuplicateName).collect(Collectors.toList()).size() > 0) {
                tagNameText.applyErrorColors();
                showError(getString(R.string.err_saving_tag_duplicate_name));
            } else {
                tag.setName(tagNameText.getText());
                // Without a selected account no request is sent, although the new name has already
                // been copied into the tag.
                if (accountSpinner.getItem() != null) {
                    tag.setAccountId(accountSpinner.getItem().getId());
                    requestSave(tag);
                }
            }
        }
    };

    /**
     * Transport callback: a non-null tag means success; otherwise the error may carry a subcode
     * that selects the message.
     */
    private void onSaveResult(TagRaw tag, RequestException error) {
        if (tag != null) {
            NfcTag nfcTag = NfcTag.fromTagRaw(tag);
            if (nfcTag != null) {
                NfcTagQueries.removeTag(nfcTag);
                // Dismissing and notifying happen only while a listener is set and the fragment
                // still has a context.
                if (listener != null && getContext() != null) {
                    dismiss();
                    listener.onTagSaved(nfcTag);
                }
            }
        } else {
            // Default message used when no error object arrives or its subcode is not mapped;
            // subcodes 4 and 9 each get their own string.
            int errorResource = R.string.err_network;
            if (error != null) {
                if (error.subCode == 4) {
                    errorResource = R.string.err_saving_tag_4;
                } else if (error.subCode == 9) {
                    errorResource = R.string.err_saving_tag_9;
                }
            }
            showErrorResource(errorResource);
            // requestSave put the button into its loading state; enabling it here lets the user
            // retry.
            saveButton.setEnabled(true);
        }
    }

    /**
     * The dialog should be created here, since onCreate and onCreateView read the tag and flag
     * from these arguments.
     */
    public static TagEditDialog newInstance(NfcTag tag, boolean useAccounts) {
        TagEditDialog fragment = new TagEditDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TAG, tag);
        args.putBoolean(ARG_USE_ACCOUNTS, useAccounts);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestSave(NfcTag cardTag) {
        // The loading state is undone in onSaveResult only on failure.
        saveButton.showLoading();
        TransportApiClient.ResultCallback<TagRaw> onResult = this::onSaveResult;
        TransportApiClient.getInstance().saveTag(cardTag, onResult);
    }

    /**
     * Both error helpers do nothing while messageBar is null, that is before onCreateView has run.
     */
    private void showErrorResource(int resId) {
        if (messageBar != null) {
            messageBar.setText(resId);
        }
    }

    private void showError(String error) {
        if (messageBar != null) {
            messageBar.setText(error);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity takes precedence over the parent fragment; if neither implements the
        // listener, attaching throws.
        if (context instanceof TagEditDialog.TagSaveListener) {
            listener = (TagEditDialog.TagSaveListener) context;
        } else {
            if (getParentFragment() instanceof TagEditDialog.TagSaveListener) {
                listener = (TagEditDialog.TagSaveListener) getParentFragment();
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to " + TagEditDialog.TagSaveListener.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
        if (getArguments() != null) {
            tag = getArguments().getParcelable(ARG_TAG);
            useAccounts = getArguments().getBoolean(ARG_USE_ACCOUNTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tag_edit_ex, container, false);

        messageBar = (MessageBar) v.findViewById(R.id.common_msg_error);

        balanceHint = v.findViewById(R.id.d_addtag_balance_common_hint);

        accountSpinner = v.findViewById(R.id.d_edittag_account);
        accountSpinner.setLabel(R.string.d_edittag_label_accounts);

        // All stored accounts, sorted by name, are loaded even when the spinner is hidden, so a
        // save still has an account id to send.
        List<Account> accounts = App.getBoxStore().boxFor(Account.class).query().order(AccountEntityInfo.nameProperty).build().find();
        accountSpinner.setItems(accounts);
        // Preselects the tag's current account; if it is not found the spinner keeps its default
        // selection.
        Account selectedAccount = AccountQueries.findAccountById(tag.getAccountId());
        if (selectedAccount != null) accountSpinner.selectItem(selectedAccount);

        // Hiding changes visibility only; the save click still requires a spinner selection.
        if (!useAccounts)
        {
            balanceHint.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        }

        tagNameText = (CommonText) v.findViewById(R.id.ac_addtag_tag_name);
        tagNameText.setText(tag.getName());
        // The Done key only validates and drops focus; it does not trigger a save.
        tagNameText.setEditorAction(EditorInfo.IME_ACTION_DONE, ()->{
            if (TextUtils.isEmpty(tagNameText.getText()))
                tagNameText.applyErrorColors();
            else
                tagNameText.clearFocus();
            });


        saveButton = (CommonButtonLight) v.findViewById(R.id.ac_addtag_btn_save);
        saveButton.setOnClickListener(saveClickListener);


        CommonButtonLightAccent cancelButton = (CommonButtonLightAccent) v.findViewById(R.id.ac_addtag_btn_cancel);
        cancelButton.setOnClickListener((view) -> dismiss());

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a save result arriving after detach does not reach the old host; onSaveResult
        // checks for null.
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


}
