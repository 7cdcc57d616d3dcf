package app.state;

import android.view.View;

import od.k_2;

public final class ViewTreeOwnerKt {
    /**
     * Replaces any owner previously tagged on this view under the same key.
     */
    public static final void set(View view, StateOwner owner) {
        k_2.f(view, "<this>");
        view.setTag(ViewTagIds.viewTreeOwnerTagId, owner);
    }
}
