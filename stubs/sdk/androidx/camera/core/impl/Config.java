/*
 * Stand-in for CameraX's Config (androidx.camera:camera-core, not served): a set of options, each
 * kept under an id with a priority. Only the members that the app's code calls are here.
 */
package androidx.camera.core.impl;

public interface Config {

    <ValueT> ValueT retrieveOption(Option<ValueT> id);

    <ValueT> ValueT retrieveOption(Option<ValueT> id, ValueT valueIfMissing);

    OptionPriority getOptionPriority(Option<?> opt);

    /** Calls the matcher with each option whose id starts with idSearchString, until it answers false. */
    void findOptions(String idSearchString, OptionMatcher matcher);

    interface OptionMatcher {
        @SuppressWarnings("rawtypes")
        boolean onOptionMatched(Option option);
    }

    enum OptionPriority {
        ALWAYS_OVERRIDE,
        REQUIRED,
        OPTIONAL
    }

    /** The key of one option: an id and the class of its value. Equal ids make equal options. */
    final class Option<T> {
        private final String id;
        private final Class<?> valueClass;

        private Option(String id, Class<?> valueClass) {
            this.id = id;
            this.valueClass = valueClass;
        }

        public static <T> Option<T> create(String id, Class<?> valueClass) {
            return new Option<>(id, valueClass);
        }

        public String getId() {
            return id;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && id.equals(((Option<?>) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
