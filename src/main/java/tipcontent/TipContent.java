package tipcontent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.tips.TipOverlay;

/**
 * Makes the view that a tip shows next to its target.
 */
public abstract class TipContent {

    /** Creates the content view; the overlay adds it to parent. */
    public abstract View createView(Context context, TipOverlay overlay, ViewGroup parent);
}
