/*
 * Displays one SubscriptionStub from the arguments in a bottom sheet: its names, dates, remaining
 * units, a card-type icon and the name of the locally stored tag. The store and delete buttons
 * close the sheet and pass the tag id or ticket id to a TicketDialogListener, taken from the host
 * activity or parent fragment. Any dismissal also reports onTicketDismissed with resultOk, which
 * starts as true and is not changed in this class.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.query.NfcTagQueries;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import enr.transit.maf.R;

public class TicketDialog extends BottomSheetDialogFragment {
    private SubscriptionStub ticket;
    private TicketDialogListener listener;
    private boolean resultOk = true;
    /**
     * Looked up in onViewCreated; null when no stored tag has the ticket's tagId.
     */
    private NfcTag nfcTag;

    public static TicketDialog newInstance(SubscriptionStub ticket) {
        TicketDialog instance = new TicketDialog();
        Bundle args = new Bundle();
        args.putParcelable("argTicket", ticket);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        Object temp = context;
        super.onAttach(context);

        if (!(context instanceof TicketDialogListener)) {
            if (getParentFragment() instanceof TicketDialogListener)
                temp = getParentFragment();
            else {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + TicketDialogListener.class.getSimpleName() + " implementation.");
            }
        }
        listener = (TicketDialogListener) temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);

        if (getArguments() != null)
            ticket = getArguments().getParcelable("argTicket");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_ticket, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onTicketDismissed(resultOk);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.<TextView>findViewById(R.id.d_display_ticket_name).setText(ticket.name);
        view.<TextView>findViewById(R.id.d_display_ticket_purchase_date).setText(ticket.createdDate);
        view.<TextView>findViewById(R.id.d_display_ticket_start_date).setText(ticket.startDate);
        view.<TextView>findViewById(R.id.d_display_ticket_end_date).setText(ticket.expiryDate);

        TextView useCountTextView = view.findViewById(R.id.d_display_ticket_use_count);
        // The remaining count shows only when fareUnits is positive and units does not exceed it.
        // For example, 10 and 3 show "7", while fareUnits 0, or units 12 against 10, show "-".
        if (ticket.fareUnits > 0 && ticket.units <= ticket.fareUnits)
            useCountTextView.setText(Integer.toString(ticket.fareUnits - ticket.units));
        else
            useCountTextView.setText("-");

        ImageView imageView = view.findViewById(R.id.d_display_ticket_card_icon);
        // The icon is chosen by the tagType string. An unknown or null type hides it with GONE, so
        // it takes no space.
        if ("virtual_card".equals(ticket.tagType))
            imageView.setImageResource(R.mipmap.ic_nfc_black_128);
        else if ("bank_card".equals(ticket.tagType))
            imageView.setImageResource(R.drawable.ic_credit_card_black_24dp);
        else if ("transport_card".equals(ticket.tagType))
            imageView.setImageResource(R.mipmap.ic_transport_black_128);
        else if ("qr".equals(ticket.tagType))
            imageView.setImageResource(R.drawable.ic_qr_code_black_24);
        else
            imageView.setVisibility(View.GONE);

        TextView cardNameTextView = view.findViewById(R.id.d_display_ticket_card_name);
        nfcTag = NfcTagQueries.findTagById(ticket.tagId);
        if (nfcTag != null)
            cardNameTextView.setText(nfcTag.getName());
        else
            cardNameTextView.setText("-");

        view.<CommonButtonLightAccent>findViewById(R.id.d_display_ticket_btn_store).setOnClickListener(storeClickListener);
        CommonButtonLightAccent deleteButton = view.findViewById(R.id.d_display_ticket_btn_delete);
        // A null percentValue counts as zero. A non-zero value hides the delete button, so it gets
        // no click listener.
        if (ticket.percentValue != null && ticket.percentValue != 0)
            deleteButton.setVisibility(View.GONE);
        else
            deleteButton.setOnClickListener(view1 -> onDeleteClick(view1));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private final View.OnClickListener storeClickListener = v -> onStoreClick(v);

    /**
     * Passes 0 when no local tag was found, because nfcTag may be null here.
     */
    private void onStoreClick(View v) {
        dismiss();
        listener.onStore(nfcTag == null ? 0L : nfcTag.getId());
    }

    private void onDeleteClick(View v) {
        dismiss();
        listener.onDelete(ticket.ticketId);
    }

    /**
     * While attached, onTicketDismissed fires on each dismissal, including those the store and
     * delete buttons trigger. Implementers can therefore receive it alongside onStore or onDelete.
     */
    public interface TicketDialogListener {
        void onTicketDismissed(boolean ok);
        void onStore(long tagId);
        void onDelete(long ticketId);
    }
}
