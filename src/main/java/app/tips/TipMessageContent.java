/*
 * Builds the view shown inside a tip overlay. It inflates one of two layouts, fills the text from
 * a string resource and wires the close button. Tapping close resets the app's tip settings and
 * dismisses the overlay.
 */
package app.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratro.billet.commonlib.App;
import enr.transit.maf.R;
import com.garratro.billet.commonlib.control.CommonButtonImage;

import tipcontent.TipContent;

public class TipMessageContent extends TipContent {
    private boolean alternateLayout;
    private int textRes;

    TipMessageContent(int textRes, boolean alternateLayout) {
        this.alternateLayout = alternateLayout;
        this.textRes = textRes;
    }

    private static void onCloseClicked(TipOverlay overlay, View view) {
        // Clearing the listener first stops further taps from running this again while the overlay
        // is going away.
        view.setOnClickListener(null);
        App.resetTipSettings(true);
        overlay.dismiss(true);
    }

    @Override
    public View createView(Context context, TipOverlay overlay, ViewGroup parent) {
        // alternateLayout chooses view_tip_alternate over view_tip. Because attachToRoot is false,
        // the caller has to add the returned view to its parent.
        View view = LayoutInflater.from(context).inflate(alternateLayout ? R.layout.view_tip_alternate : R.layout.view_tip, parent, false);
        ((TextView) view.findViewById(R.id.tip_text)).setText(textRes);
        ((CommonButtonImage) view.findViewById(R.id.tip_close_button)).setOnClickListener(button -> onCloseClicked(overlay, button));
        return view;
    }
}
