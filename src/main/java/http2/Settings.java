/*
 * Holds up to ten integer settings indexed by ids 0 to 9, with a bit mask recording which ids have
 * been assigned. The typed getters return the stored value when its bit is set and a fixed default
 * otherwise. merge copies another instance's assigned values over this one's.
 */
package http2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Settings {
    public static final Companion DEFAULT = new Companion((DefaultConstructorMarker) null);
    /**
     * Bit 1<<id is set once values[id] has been assigned, and size() counts these bits.
     */
    private int assignedFields;
    private final int[] values = new int[10];

    public final int valueAt(int id) {
        // There is no assigned check here, so an unassigned id reads 0 and an id outside 0..9
        // throws ArrayIndexOutOfBoundsException.
        return this.values[id];
    }

    public final int headerTableSize() {
        // Mask 2 is 1<<1, so this reads id 1; likewise 128 = 1<<7 reads id 7, 16 = 1<<4 reads id
        // 4, and 32 = 1<<5 reads id 5 below.
        return (this.assignedFields & 2) != 0 ? this.values[1] : -1;
    }

    public final int initialWindowSize() {
        return (this.assignedFields & 128) != 0 ? this.values[7] : 65535;
    }

    public final int maxConcurrentStreams() {
        return (this.assignedFields & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
    }

    public final int maxFrameSize(int defaultValue) {
        return (this.assignedFields & 32) != 0 ? this.values[5] : defaultValue;
    }

    public final boolean isSet(int id) {
        return (this.assignedFields & (1 << id)) != 0;
    }

    public final void merge(Settings other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // The loop visits ids 0 through 9 once each, and the check after i = 9 ends it. Only ids
        // assigned in other overwrite values here, so unassigned ones leave this instance
        // unchanged.
        int id = 0;
        while (true) {
            int i = id;
            id = i + 1;
            if (other.isSet(i)) {
                set(i, other.valueAt(i));
            }
            if (id >= 10) {
                return;
            }
        }
    }

    public final Settings set(int id, int value) {
        // An id outside 0..9 is silently ignored, and this is still returned for chaining.
        if (id >= 0) {
            int[] iArr = this.values;
            if (id < iArr.length) {
                this.assignedFields |= 1 << id;
                iArr[id] = value;
            }
        }
        return this;
    }

    public final int size() {
        return Integer.bitCount(this.assignedFields);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
