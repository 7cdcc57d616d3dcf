/*
 * Lets a subclass veto changes to an ArrayList. Each overridden add, addAll, remove, removeAll,
 * removeRange, retainAll, set and clear calls checkMutable before delegating to ArrayList, so a
 * throwing check stops the call before the list changes. Reads are not guarded.
 */
package app.util.immutable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An [ArrayList] that calls {@link #checkMutable()} before every mutating call.
 */
public abstract class MutableGuardList<E> extends ArrayList<E> {

    /**
     * The capacity only preallocates storage; the list starts empty.
     */
    public MutableGuardList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Runs before each guarded change. It returns nothing and the super call follows
     * unconditionally, so the only way to block a change is to throw.
     */
    public abstract void checkMutable();

    @Override
    public void add(int index, E element) {
        checkMutable();
        super.add(index, element);
    }

    @Override
    public boolean add(E element) {
        checkMutable();
        return super.add(element);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        checkMutable();
        return super.addAll(index, c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        checkMutable();
        return super.addAll(c);
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public E remove(int index) {
        checkMutable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        checkMutable();
        return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        checkMutable();
        return super.removeAll(c);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        checkMutable();
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        checkMutable();
        return super.retainAll(c);
    }

    @Override
    public E set(int index, E element) {
        checkMutable();
        return super.set(index, element);
    }

}
