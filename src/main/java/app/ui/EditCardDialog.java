/*
 * Lets the user rename one NfcTag card. The card comes in through the arguments and prefills the
 * name field. A save click checks the typed name against NfcTagQueries.getCardTags, then sends the
 * card through TransportApiClient.saveTag. The reply comes back in onSaveResult. On success it
 * removes the tag through NfcTagQueries, and if the dialog is still attached it dismisses and
 * passes the returned card to the EditCardListener. On failure it shows a mapped error message and
 * re-enables the save button. onAttach throws unless the host activity or the parent fragment
 * implements EditCardListener.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.query.NfcTagQueries;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

public class EditCardDialog extends DialogFragment {
    private CommonText nameText;
    private CommonButtonLight saveButton;
    private MessageBar messageBar;

    private NfcTag card;

    private EditCardListener listener = null;

    public static EditCardDialog newInstance(NfcTag card) {
        EditCardDialog dialog = new EditCardDialog();
        Bundle args = new Bundle();
        args.putParcelable("argCard", card);
        dialog.setArguments(args);
        return dialog;
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        // The parameter hides the field, so the edited card is reached through
        // EditCardDialog.this. A tag is a duplicate only if its name equals the typed text
        // ignoring case and its id differs. Example: while editing id 5, typing "work" does not
        // match card 5 "Work", but it does match card 7 "WORK".
        private boolean isDuplicateName(NfcTag card) {
            return nameText.getText().equalsIgnoreCase(card.getName()) && EditCardDialog.this.card.getId() != card.getId();
        }

        @Override
        public void onClick(View v) {
            // An empty name only colours the field as an error; no message is shown and nothing is
            // sent.
            if (TextUtils.isEmpty(nameText.getText())) {
                nameText.applyErrorColors();
                return;
            }

            // проверить на дубли
            List<NfcTag> tags = NfcTagQueries.getCardTags();
            // One match is enough to reject the name; the list is used only for its size.
            List<NfcTag> duplicates = tags.stream().filter(t -> isDuplicateName(t)).collect(Collectors.toList());
            if (duplicates.size() > 0) {
                nameText.applyErrorColors();
                showMessage(R.string.err_saving_tag_duplicate_name);
                return;
            }

            // сохранить на сервере
            card.setName(nameText.getText());
            saveCard(card);
        }
    };// OnClickListener

    /**
     * messageBar is null until onCreateView has run, so the call is skipped before that.
     */
    private void showMessage(int resourceId) {
        if (messageBar != null) {
            messageBar.setText(resourceId);
        }
    }

    // region Save Card result

    private void onSaveResult(TagRaw result, RequestException e) {
        // A non-null result means the save succeeded. If fromTagRaw returns null, no further step
        // is taken.
        if (result != null) {
            NfcTag card = NfcTag.fromTagRaw(result);
            if (card != null) {
                NfcTagQueries.removeTag(card);

                // Both checks matter because the reply can arrive after onDetach has cleared
                // listener, or after the fragment lost its context. In that case the dialog
                // neither dismisses nor calls back.
                if (listener != null && getContext() != null) {
                    dismiss();
                    listener.onCardEdited(card);
                }
            }
        } else {
            // err_network is the fallback when there is no exception or its subCode is not listed.
            // Example: subCode 9 maps to err_saving_card_9, while subCode 3 stays err_network.
            int errorResourceId = R.string.err_network;
            if (e != null) {
                switch (e.subCode) {
                    case 4:
                        errorResourceId = R.string.err_saving_card_4;
                        break;
                    case 9:
                        errorResourceId = R.string.err_saving_card_9;
                        break;
                }// switch
            }
            showMessage(errorResourceId);
            // Re-enabled only on the error path so the user can try again. On success the dialog
            // is dismissed instead.
            saveButton.setEnabled(true);
        }
    }

    private void saveCard(NfcTag card) {
        TransportApiClient.ResultCallback<TagRaw> callback = this::onSaveResult;
        // The loading state is shown before the request goes out. The callback then goes to
        // onSaveResult.
        saveButton.showLoading();
        TransportApiClient.getInstance().saveTag(card, callback);
    }
    // endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context is used when it implements EditCardListener; otherwise the parent
        // fragment is tried. If there is no parent fragment, the context is checked again and
        // fails, so attaching throws RuntimeException.
        Fragment listenerFragment = context instanceof EditCardListener ? null : super.getParentFragment();
        Object listenerContext = listenerFragment != null ? listenerFragment : context;

        if (!(listenerContext instanceof EditCardListener)) {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                    EditCardListener.class.getSimpleName() +
                    " implementation.");
        }
        listener = (EditCardListener) listenerContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null) {
            card = getArguments().getParcelable("argCard");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_card_edit, container, false);
        messageBar = rootView.findViewById(R.id.common_msg_error);

        nameText = rootView.findViewById(R.id.d_editcard_name);
        nameText.setText(card.getName());
        // On the editor action, an empty name is shown in error colours; otherwise focus is
        // cleared. Nothing is saved from here.
        nameText.setEditorAction(6, () -> {
                if (TextUtils.isEmpty(nameText.getText())) {
                    nameText.applyErrorColors();
                } else {
                    nameText.clearFocus();
                }
            }
        );

        saveButton = rootView.findViewById(R.id.d_editcard_btn_save);
        saveButton.setOnClickListener(saveClickListener);

        CommonButtonLightAccent cancelButton = rootView.findViewById(R.id.d_editcard_btn_cancel);
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Focus moves to the name field each time the view state is restored, which includes the
        // first creation.
        super.onViewStateRestored(savedInstanceState);
        if (nameText != null) {
            nameText.focusEditText();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a save reply that comes late finds no listener in onSaveResult.
        listener = null;
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Implemented by the host activity or the parent fragment. It receives the card built from the
     * server's reply, not the card that was sent.
     */
    public interface EditCardListener {
        void onCardEdited(NfcTag card);
    }
}// class
