/*
 * Two-button message dialog whose settings travel in its arguments Bundle. onAttach picks a
 * DialogListener and onCreate copies the arguments into fields. onCreateView fills the views. The
 * listener gets onDialogShown once the view exists and onDialogDismissed with flags for the button
 * that closed the dialog.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;

public class MessageDialog extends AppCompatDialogFragment {
	private int dialogId;
	private String title;
	private String message;
	private String okLabel;
	private boolean showCancel;
	private Bundle transitBundle;
	private DialogListener listener;

	//ui
	private TextView titleView;
	private TextView messageView;
	private CommonButtonLight cancelButton;
	private CommonButtonLightAccent okButton;
	/**
	 * Both flags stay false when the dialog is closed by back or an outside tap, which
	 * setCancelable allows only when argDismiss was true.
	 */
	private boolean okClicked = false;
	private boolean cancelClicked = false;

	private void onCancelClicked(View v) {
		cancelClicked = true;
		dismiss();
	}

	/**
	 * dismiss is passed to setCancelable, fullLabel is stored as argCancel and decides whether the
	 * accent button is shown, and transit is handed back in onDismiss.
	 */
	public static MessageDialog newInstance(int id, String title, String message, String okLabel, boolean dismiss, boolean fullLabel, Bundle transit) {
		Bundle args = new Bundle();
		args.putInt("argId", id);
		args.putString("argTitle", title);
		args.putString("argMessage", message);
		args.putString("argLabelBtnOk", okLabel);
		args.putBoolean("argDismiss", dismiss);
		args.putBoolean("argCancel", fullLabel);
		args.putBundle("argTransit", transit);

		MessageDialog fragment = new MessageDialog();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run after onCreateView because it uses the views bound there, so onDialogShown is the
	 * earliest callback that may call it. Title and message take the size in sp, while the buttons
	 * get it converted to pixels first.
	 */
	public void applyTextSize(int size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

		cancelButton.setTextSize(AppUtils.spToPx(cancelButton.getContext(), size));
		okButton.setTextSize(AppUtils.spToPx(cancelButton.getContext(), size));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A parent fragment that implements DialogListener wins over the activity; if neither
		// does, no callbacks are sent.
		if ((getParentFragment() instanceof DialogListener)) {
			listener = (DialogListener) getParentFragment();
		} else if(context instanceof DialogListener) {
			listener = (DialogListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			dialogId = getArguments().getInt("argId");
			title = getArguments().getString("argTitle");
			message = getArguments().getString("argMessage");
			okLabel = getArguments().getString("argLabelBtnOk");
			showCancel = getArguments().getBoolean("argCancel");
			transitBundle = getArguments().getBundle("argTransit");
			setCancelable(getArguments().getBoolean("argDismiss"));
		}
		// setStyle must come before the dialog is created, so it is called here in onCreate.
		setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, StyleIds.dialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.messageDialog,null);

		titleView = view.findViewById(ResourceIds.messageTitle);
		titleView.setText(title);

		messageView = view.findViewById(ResourceIds.messageText);
		messageView.setText(message);

		cancelButton = view.findViewById(ResourceIds.messageButtonLight);
		cancelButton.setOnClickListener(this::onCancelClicked);
		// The argLabelBtnOk text goes on the light button, whose click sets cancelClicked; with no
		// label its text is left as it is.
		if(okLabel!=null) {
			cancelButton.setText(okLabel);
		}

		okButton = view.findViewById(ResourceIds.messageButtonAccent);
		okButton.setOnClickListener(v -> {okClicked = true;dismiss();});
		okButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

		return view;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			// okClicked is reported as positive and cancelClicked as full, along with the transit
			// bundle from the arguments.
			listener.onDialogDismissed(dialogId, okClicked, cancelClicked, transitBundle);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(listener!=null) {
			listener.onDialogShown(dialogId,this);
		}
	}

	@NonNull
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

	public interface DialogListener {
		void onDialogDismissed(int id, boolean positive, boolean full, Bundle bundle);
		void onDialogShown(int id, MessageDialog dialog);
	}
}
