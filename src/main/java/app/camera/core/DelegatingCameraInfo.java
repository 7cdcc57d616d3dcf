package app.camera.core;

import w.o0_2;

import x.h1_2;
import x.h_2;

/**
 * Passes the first two values through from the wrapped object and always reports 0 for the third.
 */
public final class DelegatingCameraInfo implements o0_2 {
    private final h_2 delegate;

    /**
     * a() and b() are read from the wrapped object on every call rather than cached, so they track
     * its current values.
     */
    public DelegatingCameraInfo(h_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public h1_2 a() {
        return delegate.a();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public int c() {
        return 0;
    }

}
