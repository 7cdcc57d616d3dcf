/*
 * Subclasses MutableGuardList with a checkMutable that throws once the shared frozen flag is set.
 * The test then checks that add and set are both refused and that the list still holds a and b in
 * their original order.
 */
package app.util.immutable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class MutableGuardListTest {
    @Test
    public void aRefusedChangeLeavesTheListAsItWas() {
        // A one-element array lets the anonymous subclass see the flag change after it is
        // constructed.
        boolean[] frozen = {false};
        MutableGuardList<String> list = new MutableGuardList<String>(4) {
            @Override
            public void checkMutable() {
                if (frozen[0]) throw new UnsupportedOperationException();
            }
        };
        list.addAll(Arrays.asList("a", "b"));
        frozen[0] = true;

        assertThrows(UnsupportedOperationException.class, () -> list.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, "z"));
        assertEquals(Arrays.asList("a", "b"), list);
    }
}
