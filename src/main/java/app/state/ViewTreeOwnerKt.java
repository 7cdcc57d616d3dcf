package app.state;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores a SavedStateRegistryOwner on a view as a tag keyed by ViewTagIds.viewTreeOwnerTagId; a
 * null view is rejected before tagging.
 */
public final class ViewTreeOwnerKt {
    public static final void set(View view, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagIds.viewTreeOwnerTagId, owner);
    }
}
