/*
 * Adds a writable form of CreationExtras backed by the inherited map. It can start from another
 * instance's entries.
 */
package app.viewmodel;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(Empty.instance);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        // Copies the entries, so later setExtra calls do not change initialExtras.
        getExtras().putAll(initialExtras.getExtras());
    }

    @Override
    public <T> T get(Key<T> key) {
        // The unchecked cast means a wrong type fails only where the caller uses it.
        return (T) getExtras().get(key);
    }

    public final <T> void setExtra(Key<T> key, T t) {
        getExtras().put(key, t);
    }
}
