/*
 * Collects class-to-initializer pairs and then builds an InitializerViewModelFactory from them.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public final class ViewModelFactoryBuilder {
    private final List<ViewModelInitializer<?>> initializers = new ArrayList<>();


    public final <T extends ViewModel> void addInitializer(
            KClass<T> clazz,
            Function1<? super CreationExtras, ? extends T> initializer
    ) {
        // Converts the KClass to its Java Class, because the factory compares Java classes.
        initializers.add(new ViewModelInitializer<T>(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        // Takes an array snapshot, so initializers added later do not reach this factory. For
        // duplicate classes the factory keeps the last match.
        return new InitializerViewModelFactory(initializers.toArray(new ViewModelInitializer<?>[0]));
    }
}
