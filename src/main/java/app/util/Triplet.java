/*
 * An immutable generic triple whose values may be null, with value equality and a matching hash.
 */
package app.util;

import java.util.Objects;

public class Triplet<F, S, T> {
    public final F first;  // may be null
    public final S second; // may be null
    public final T third; // may be null

    public Triplet(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triplet<A, B, C> of(A a, B b, C c) {
        return new Triplet<>(a, b, c);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Triplet)) {
            return false;
        }
        Triplet p = (Triplet) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second)
                && Objects.equals(p.third, third);
    }

    @Override
    public int hashCode() {
        // A null value counts as 0, so the hash agrees with equals, which compares fields with
        // Objects.equals. Because of the XOR, equal values in swapped positions give the same
        // hash.
        return (first == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode())
                ^ (third == null ? 0 : third.hashCode());
    }

    @Override
    public String toString() {
        // A null value prints as "null".
        return "Triplet{" + first + " " + second + " " + third + "}";
    }

}
