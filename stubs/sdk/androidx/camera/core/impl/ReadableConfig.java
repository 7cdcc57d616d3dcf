/*
 * Stand-in for CameraX's ReadableConfig (androidx.camera:camera-core, not served): a Config that
 * reads through the one it holds.
 */
package androidx.camera.core.impl;

public interface ReadableConfig extends Config {

    Config getConfig();

    @Override
    default <ValueT> ValueT retrieveOption(Option<ValueT> id) {
        return getConfig().retrieveOption(id);
    }

    @Override
    default <ValueT> ValueT retrieveOption(Option<ValueT> id, ValueT valueIfMissing) {
        return getConfig().retrieveOption(id, valueIfMissing);
    }

    @Override
    default OptionPriority getOptionPriority(Option<?> opt) {
        return getConfig().getOptionPriority(opt);
    }

    @Override
    default void findOptions(String idSearchString, OptionMatcher matcher) {
        getConfig().findOptions(idSearchString, matcher);
    }
}
