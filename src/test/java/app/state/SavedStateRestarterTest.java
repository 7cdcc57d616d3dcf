/*
 * Checks that a SavedStateRestarter carries registered state from one owner to a fresh one through
 * a Bundle. It also checks that a restore is refused once the lifecycle is STARTED, and that an
 * attach is refused once it is CREATED. The nested Owner pairs a LifecycleRegistry with a
 * restarter built from itself and exposes the restarter's controller as its registry, so every
 * registry call in the tests goes through the restarter.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SavedStateRestarterTest {
    static final class Owner implements SavedStateRegistryOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        /**
         * Field initializers run in order, so lifecycle is already assigned when create receives
         * this.
         */
        final SavedStateRestarter restarter = SavedStateRestarter.create(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return restarter.getSavedStateController();
        }
    }

    @Test
    public void savedStateComesBackInTheNextOwner() {
        Owner first = new Owner();
        // The first owner restores from null, a start with nothing saved, before its provider is
        // registered.
        first.restarter.performRestore(null);
        first.getSavedStateRegistry().registerSavedStateProvider("card", () -> {
            Bundle state = new Bundle();
            state.putString("number", "1234");
            return state;
        });
        Bundle saved = new Bundle();
        // Saving asks the "card" provider for its bundle and writes it into saved.
        first.restarter.performSave(saved);

        Owner next = new Owner();
        next.restarter.performRestore(saved);
        assertEquals("1234", next.getSavedStateRegistry().consumeRestoredStateForKey("card").getString("number"));
    }

    @Test
    public void restoringOrAttachingLateIsRefused() {
        Owner started = new Owner();
        started.restarter.performRestore(null);
        started.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        assertThrows(IllegalStateException.class, () -> started.restarter.performRestore(null));
        Owner late = new Owner();
        late.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // This owner never restored, and its lifecycle has already left its initial state.
        assertThrows(IllegalStateException.class, () -> late.restarter.performAttach());
    }
}
