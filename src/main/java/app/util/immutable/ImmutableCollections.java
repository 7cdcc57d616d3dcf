package app.util.immutable;

/**
 * Named by TrimmedIllegalArgumentException, which drops this class's frames from its stack trace.
 */
public final class ImmutableCollections {
    private ImmutableCollections() {
    }
}
