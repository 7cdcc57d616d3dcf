/*
 * A last-in-first-out stack over a Vector that holds at most capacity items; index 0 is the top,
 * and pushing onto a full stack drops the oldest item from the bottom.
 */
package app.util;

import androidx.annotation.Nullable;

import java.util.Vector;

public final class BoundedStack<T> {

    private final Vector<T> items;
    private final int capacity;

    public BoundedStack(int capacity) {
        if (capacity < 1) throw new IllegalArgumentException("Stack capacity must be greater than zero");
        this.capacity = capacity;
        items = new Vector<>(capacity);
    }

    public void clear() {
        items.clear();
    }

    @Nullable
    public T peek() {
        return items.size() == 0 ? null : items.get(0);
    }

    @Nullable
    public T pop() {
        return items.size() == 0 ? null : items.remove(0);
    }

    public void push(T item) {
        items.add(0, item);
        // setSize cuts off the tail, so with capacity 2, pushing a, b, c leaves c, b and discards
        // a.
        if (items.size() > capacity) items.setSize(capacity);
    }

    public int size() {
        return items.size();
    }

}
