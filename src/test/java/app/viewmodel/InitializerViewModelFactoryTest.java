/*
 * Registers an initializer for CardModel with ViewModelFactoryBuilder, builds the factory, and
 * asks a ViewModelProvider over a fresh store for two models. CardModel comes back built by its
 * initializer with card 1234. OtherModel has no initializer, so asking for it throws
 * IllegalArgumentException.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class InitializerViewModelFactoryTest {
    public static final class CardModel extends ViewModel {
        final String card;

        CardModel(String card) {
            this.card = card;
        }
    }

    public static final class OtherModel extends ViewModel {
    }

    @Test
    public void factoryBuildsTheModelWithItsInitializerAndRefusesOthers() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        // The builder is keyed by Kotlin class, so the Java class is converted with
        // getKotlinClass.
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(CardModel.class), extras -> new CardModel("1234"));
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), builder.build());

        assertEquals("1234", provider.get(CardModel.class).card);
        assertThrows(IllegalArgumentException.class, () -> provider.get(OtherModel.class));
    }
}
