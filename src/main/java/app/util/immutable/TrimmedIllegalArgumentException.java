/*
 * Provides an IllegalArgumentException whose stack trace leaves out the frames of
 * ImmutableCollections.
 */
package app.util.immutable;

import java.util.ArrayList;
import java.util.List;

public class TrimmedIllegalArgumentException extends IllegalArgumentException {

    public TrimmedIllegalArgumentException(String message) {
        super(message);
    }

    // Drops the stack frames of ImmutableCollections, so the trace starts at the calling code.
    @Override
    public  synchronized Throwable fillInStackTrace() {
        // The super call must run first so that getStackTrace has frames to filter. Frames are
        // matched by exact class name, so frames of nested classes of ImmutableCollections are
        // kept.
        super.fillInStackTrace();
        StackTraceElement[] stackTrace = getStackTrace();
        List<StackTraceElement> trimmedTrace = new ArrayList<>();
        for (StackTraceElement element : stackTrace) {
            if (!element.getClassName().equals(ownerClassName))
                trimmedTrace.add(element);
        }
        setStackTrace(trimmedTrace.toArray(new StackTraceElement[0]));
        return this;
    }

    public static final String ownerClassName = ImmutableCollections.class.getName();

}
