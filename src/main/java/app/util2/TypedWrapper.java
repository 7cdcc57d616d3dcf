/*
 * Declares an empty final generic class implementing core.TypedContract for type T.
 */
package app.util2;

public final class TypedWrapper<T> implements core.TypedContract<T> {
}
