/*
 * Shows a Snackbar whose stock children are hidden and replaced by an inflated custom layout with
 * a message and an optional action text view. make builds the helper and fills in the message; a
 * show method then displays it, and show and showWithCallback both go through showWithAction with
 * no action. The action view appears only when both action text and callback are given, and a tap
 * on it runs the callback and then dismisses the bar.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    private Snackbar snackbar;
    private TextView messageView;
    private TextView actionView;

    private Runnable actionCallback;

    private SnackbarHelper(View view, String message, int duration) {
        // Empty stock text; the message goes into the custom view instead.
        snackbar = Snackbar.make(view, "", duration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        // Transparent stock container, so only the custom layout's own background shows.
        snackbarLayout.setBackgroundColor(AppUtils.getColorCompat(view.getContext(), android.R.color.transparent));

        // hide all views in base layout
        for (int i = 0; i < snackbarLayout.getChildCount(); i++) {
            View child = snackbarLayout.getChildAt(i);
            child.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            throw new RuntimeException("Inflater service not available.");
        View snackView = inflater.inflate(LayoutIds.snackbarContent, null);

        // Add the custom content to the Snackbar layout
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Index 0 puts the custom content first among the hidden stock children.
        snackbarLayout.addView(snackView, 0);

        messageView = snackView.findViewById(ResourceIds.snackbarMessage);
        messageView.setText(message);
        actionView = snackView.findViewById(ResourceIds.snackbarAction);
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists by the time a
     * show call uses it.
     */
    private View.OnClickListener actionListener = v -> onActionClick(v);

    private void onActionClick(View v) {
        if (actionCallback != null)
            actionCallback.run();
        if (snackbar != null)
            snackbar.dismiss();
    }

    public static SnackbarHelper make(View view, String message, int duration) {
        return new SnackbarHelper(view, message, duration);
    }

    public void showWithAction(Runnable actionCallback, String actionText, final Runnable dismissCallback) {
        this.actionCallback = actionCallback;
        if (actionText == null || actionCallback == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            // Cleared so the hidden action view also gets null text.
            actionText = null;
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(actionListener);
        }
        actionView.setText(actionText);
        // Each call with a dismissCallback registers another callback on the same Snackbar; it
        // runs on every dismissal, including one after an action tap.
        if (dismissCallback != null) {
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    dismissCallback.run();
                }
            });
        }

        snackbar.show();
    }

    public void show() {
        showWithCallback(null);
    }

    public void showWithCallback(final Runnable dismissCallback) {
        showWithAction(null, null, dismissCallback);
    }
}
