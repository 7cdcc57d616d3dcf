package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key/value map that is given to a view model factory's {@code create} method to
 * provide additional information for creating a {@link androidx.lifecycle.ViewModel}.
 * <p>
 * Keys are {@link Key} instances.
 * <p>
 * This may be an empty map if no additional information is available.
 */
public abstract class CreationExtras {
    /**
     * Insertion-ordered, so iteration and copies keep the order in which entries were put.
     */
    private final Map<Key<?>, Object> extras = new LinkedHashMap<>();

    /**
     * Key for use with {@link #get(Key)}.
     *
     * @param <T> type of the element with this key.
     */
    public interface Key<T> {
    }

    /**
     * Returns the value for the given key or {@code null}.
     *
     * @param key the key for which to get the value.
     * @param <T> the type of value
     * @return the value of the given key, or {@code null} if there is no value for this key.
     */
    public abstract <T> T get(Key<T> key);

    /**
     * Returns a map of all keys in this {@code CreationExtras}.
     * @return a map of all keys in this {@code CreationExtras}
     */
    public final Map<Key<?>, Object> getExtras() {
        // Returns the live map, not a copy; writes through it change what subclasses read.
        return extras;
    }

    /**
     * An empty {@link CreationExtras} with no values.
     */
    public static final class Empty extends CreationExtras {
        /**
         * Single shared instance; the no-arg MutableCreationExtras constructor starts from it.
         */
        public static final Empty instance = new Empty();

        private Empty() {
            // private constructor to prevent multiple instances
        }

        /**
         * Always null, whatever the map holds.
         */
        @Override
        public <T> T get(Key<T> key) {
            return null;
        }
    }
}
