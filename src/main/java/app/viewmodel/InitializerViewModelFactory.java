package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * A factory that creates a {@link ViewModel} subclass and initializes
 * it with optional parameters in the {@link CreationExtras}.
 * <p>
 * {@code initializers} will be used to create a {@link ViewModel} for the given class.
 * If there is no {@link ViewModelInitializer} for a given class, an {@link IllegalArgumentException}
 * is thrown at runtime.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Stored as passed; the builder hands over a freshly made array.
     */
    private final ViewModelInitializer<?>[] initializers;


    public InitializerViewModelFactory(ViewModelInitializer<?> ...initializers) {
        this.initializers = initializers;
    }
    /**
     * Creates a new instance of the given {@code Class}.
     *
     * @param <T> The type parameter for the ViewModel.
     * @param modelClass a {@code Class} whose instance is requested
     * @param extras an additional information for this creation request
     * @return a newly created ViewModel
     * @throws IllegalArgumentException if no initializer for a given class is set.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return create(modelClass, CreationExtras.Empty.instance);
    }

    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        // No break: every initializer is checked, so for a class listed twice the last match
        // decides.
        for (ViewModelInitializer<?> it : initializers) {
            // Exact class equality; an initializer for a superclass or subclass does not match.
            if (Intrinsics.areEqual(it.getViewModelClass(), modelClass)) {
                Object v = it.getInitializer().invoke(extras);
                // A null or non-ViewModel result counts as no match and leads to the exception
                // below.
                viewModel = v instanceof ViewModel ? (ViewModel) v : null;
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }

        // Unchecked; ViewModelInitializer's type ties the result to modelClass.
        return (T) viewModel;

    }
}
