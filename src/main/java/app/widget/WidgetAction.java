/*
 * Widget actions, each tied to a string resource, that convert to and from their localized labels.
 * fromLocalizedLabel compares the resolved strings and returns null when no label matches.
 */
package app.widget;

import android.content.Context;

import enr.transit.maf.R;

import java.util.LinkedList;
import java.util.List;

public enum WidgetAction {
    CHOOSE(R.string.widget_action_choose),
    PAY_NFC(R.string.widget_action_pay_nfc),
    SCAN_QR(R.string.widget_action_scan_qr),
    BALANCE(R.string.widget_action_balamce);

    private final int labelResId;

    WidgetAction(int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public static List<String> getLocalizedLabels(Context context) {
           List<String> img = new LinkedList<>();
           for (WidgetAction value : WidgetAction.values()) {
               img.add(context.getString(value.labelResId));
           }
           // remove(Object) drops the first equal string, and reinserting at index 0 puts CHOOSE's
           // label first whatever the declaration order.
           img.remove( context.getString(CHOOSE.labelResId) );
           img.add(0, context.getString(CHOOSE.labelResId));
           return img;
    }

    public static WidgetAction fromLocalizedLabel(Context context, String label) {
        for (WidgetAction action : values()) {
            if (context.getString(action.labelResId).equals(label)) return action;
        }
        return null;
    }
}
