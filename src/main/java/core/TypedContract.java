package core;

/**
 * The type that TypedWrapper binds its T to; it declares no members.
 */
public interface TypedContract<T> {
}
