package com.garratro.billet.clientv2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A user's taps on what the app's screens show over themselves: popup menus, alert dialogs, the
 * dialog fragments that a screen opens, and the view that shows a text.
 */
public final class Taps {

    private Taps() {
    }

    /** Runs the main looper (and the server's answers) until the condition holds, or fails. */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        await(() -> what, condition);
    }

    /** As await, with what the screen shows instead, told when the condition fails. */
    public static void await(java.util.function.Supplier<String> what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("Not seen: " + what.get());
    }

    /** Picks the item of the popup menu that is showing. */
    public static void popupItem(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu == null || menu.getMenu().findItem(itemId) == null)
            throw new AssertionError("No popup item " + itemId);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        menu.dismiss();
    }

    /** Taps the button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog that is showing. */
    public static void alertButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            throw new AssertionError("No alert dialog showing");
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        else if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else
            throw new AssertionError("No alert dialog: " + dialog);
        // the dialog hands the button's click to its listener through the main looper
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    public static void alertOk() {
        alertButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The dialog (or child screen) of the type that the screen shows, once it has its view. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T child(MainScreen screen, Fragment parent, Class<T> type) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (Fragment f : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null)
                    return (T) f;
            screen.app.idle();
        }
        throw new AssertionError("No " + type.getSimpleName() + " over " + parent);
    }

    /** A user's choice in one of the app's spinners (LabeledSpinner holds a Spinner). */
    public static void pick(View labeledSpinner, Object item) {
        android.widget.Spinner spinner = find(labeledSpinner, android.widget.Spinner.class);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("No item " + item + " in " + spinner);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** All the text under the view, ';'-separated (for failure messages). */
    public static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + ";";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The view under the root that shows the text (the first found), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
