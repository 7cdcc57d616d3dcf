/*
 * Stand-in for CameraX's OptionsBundle (androidx.camera:camera-core, not served): a Config kept
 * in a map sorted by option id. A value's priority travels with it.
 */
package androidx.camera.core.impl;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class OptionsBundle implements Config {
    final TreeMap<String, Entry> options;

    OptionsBundle(TreeMap<String, Entry> options) {
        this.options = options;
    }

    /** A copy of the config's options (all of them, with their priorities). */
    public static OptionsBundle from(Config config) {
        TreeMap<String, Entry> copy = new TreeMap<>();
        config.findOptions("", option -> {
            copy.put(option.getId(), new Entry(option, config.getOptionPriority(option),
                    config.retrieveOption(option)));
            return true;
        });
        return new OptionsBundle(copy);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ValueT> ValueT retrieveOption(Option<ValueT> id) {
        Entry entry = options.get(id.getId());
        if (entry == null) {
            throw new IllegalArgumentException("Option does not exist: " + id.getId());
        }
        return (ValueT) entry.value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ValueT> ValueT retrieveOption(Option<ValueT> id, ValueT valueIfMissing) {
        Entry entry = options.get(id.getId());
        return entry == null ? valueIfMissing : (ValueT) entry.value;
    }

    @Override
    public OptionPriority getOptionPriority(Option<?> opt) {
        Entry entry = options.get(opt.getId());
        if (entry == null) {
            // A missing option throws NoSuchElementException here, while CameraX's OptionsBundle
            // throws IllegalArgumentException, as retrieveOption does above.
            throw new NoSuchElementException("Option does not exist: " + opt.getId());
        }
        return entry.priority;
    }

    @Override
    public void findOptions(String idSearchString, OptionMatcher matcher) {
        for (Map.Entry<String, Entry> e : options.tailMap(idSearchString).entrySet()) {
            if (!e.getKey().startsWith(idSearchString) || !matcher.onOptionMatched(e.getValue().option)) {
                break;
            }
        }
    }

    static final class Entry {
        final Option<?> option;
        final OptionPriority priority;
        final Object value;

        Entry(Option<?> option, OptionPriority priority, Object value) {
            this.option = option;
            this.priority = priority;
            this.value = value;
        }
    }
}
