package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Initializer used in a {@link InitializerViewModelFactory} to initialize a {@link ViewModel}.
 *
 * @param clazz A view model class for which the given {@code initializer} will be used
 *              to create {@link ViewModel}.
 * @param initializer A lambda receives {@link CreationExtras} as a parameter
 *                    and returns an instance of class {@code T} (ViewModel).
 *                    You can access all provided extras in the lambda.
 *
 * @param <T> The type of {@code clazz} ({@link ViewModel} subclass).
 *
 */
public final class ViewModelInitializer<T extends ViewModel> {
    /**
     * Compared by equality in InitializerViewModelFactory, so it must be the exact class
     * requested.
     */
    private final Class<T> viewModelClass;
    private final Function1<CreationExtras, T> initializer;
    public ViewModelInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        this.viewModelClass = clazz;
        // Unchecked but sound, since the function only takes CreationExtras in and gives a T out.
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public Class<T> getViewModelClass() {
        return viewModelClass;
    }

    public Function1<CreationExtras, T> getInitializer() {
        return initializer;
    }
}
