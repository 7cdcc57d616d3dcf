/*
 * Carries either a successful value or a RequestException with a retryable flag; the two private
 * constructors keep these apart, so a success has a null error and retryable false.
 */
package com.garratro.billet.commonlib.transport.retrofit;

public class Result<T> {

    public final RequestException error;
    public final boolean retryable;

    private final T value;

    private Result(RequestException error, boolean retryable) {
        this.error = error;
        this.retryable = retryable;
        this.value = null;
    }

    private Result(T value) {
        this.retryable = false;
        this.error = null;
        this.value = value;
    }

    public static <T> Result<T> error(RequestException error, boolean retryable) {
        return new Result<>(error, retryable);
    }

    /**
     * A null value is allowed, so callers should test error rather than getValue to tell the
     * outcomes apart.
     */
    public static <T> Result<T> success(T t) {
        return new Result<>(t);
    }

    public T getValue() {
        return this.value;
    }
}
