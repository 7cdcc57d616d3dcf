/*
 * An immutable generic pair meant for non-null values, with value equality and conversion to an
 * androidx Pair.
 */
package app.util;

import java.util.Objects;

public class NullSafePair<F, S> {
    public final F first;  // not null
    public final S second; // not null

    public NullSafePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> NullSafePair<A, B> of(A a, B b) {
        return new NullSafePair<>(a, b);
    }

    public androidx.core.util.Pair<F, S> toAndroidPair() {
        return androidx.core.util.Pair.create(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NullSafePair)) {
            return false;
        }
        NullSafePair p = (NullSafePair) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // Both values must be non-null here because each is dereferenced, while equals accepts
        // nulls through Objects.equals.
        return first.hashCode() ^ second.hashCode();
    }

    @Override
    public String toString() {
        return "PairNN{" + first + " " + second + "}";
    }

}
