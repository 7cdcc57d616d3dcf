/*
 * Wraps a SavedStateRegistry for one SavedStateRegistryOwner and drives it through attach, restore
 * and save. performAttach must run while the owner's lifecycle is still INITIALIZED; it adds a
 * Recreator observer and attaches the registry. performRestore attaches first if needed and throws
 * once the owner has reached STARTED. performSave writes the registry's state into the given
 * Bundle. Instances come from create or from the companion, which reject a null owner.
 */
package app.state;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRestarter {

    private final SavedStateRegistry savedStateController;
    private final SavedStateRegistryOwner owner;
    /**
     * True once performAttach has succeeded; performRestore checks it to attach on demand.
     */
    private boolean restored;

    public static final Companion companion = new Companion(null);

    private SavedStateRestarter(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateController = new SavedStateRegistry();
    }

    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateRestarter create(SavedStateRegistryOwner owner){
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRestarter(owner, null);
        }
    }

    public static final SavedStateRestarter create(SavedStateRegistryOwner owner) {
        return companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateController() {
        return this.savedStateController;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();

        if (lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
            lifecycle.addObserver(new Recreator(this.owner));
            // restored is set only after the registry is attached, so a throw before this point
            // leaves it false.
            this.savedStateController.performAttach$savedstate_release(lifecycle);
            this.restored = true;

        } else
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
    }

    /**
     * If the registry is not attached yet, the attach here also requires INITIALIZED. Once
     * attached, restoring is allowed while the owner is INITIALIZED or CREATED, and throws from
     * STARTED onward with the current state in the message.
     */
    public final void performRestore(Bundle savedState) {
        if (!this.restored) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();

        boolean isStarted = lifecycle
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);

        if (isStarted) {
            StringBuilder message = new StringBuilder("performRestore cannot be called when owner is ");
            message.append(lifecycle.getCurrentState());
            throw new IllegalStateException(message.toString().toString());

        } else
            this.savedStateController.performRestore$savedstate_release(savedState);
    }

    public final void performSave(Bundle outBundle) {
        // A null bundle is rejected before the registry writes to it.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateController.performSave(outBundle);
    }

    /**
     * Ignores the marker and delegates to the private constructor; the companion calls it with
     * null.
     */
    public SavedStateRestarter(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }
}
