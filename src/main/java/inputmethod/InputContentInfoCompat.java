package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Wrapper around {@link InputContentInfo}.
 */
public final class InputContentInfoCompat {
    /**
     * Every public method forwards to impl, and the only implementation is InputContentInfoImpl.
     */
    private final InputContentInfoApi impl;

    

    private InputContentInfoCompat(@NonNull InputContentInfoApi impl) {
        this.impl = impl;
    }

    /**
     * Wraps an instance of {@link InputContentInfo}.
     *
     * @param inputContentInfo an instance of {@link InputContentInfo}, or {@code null}.
     * @return a wrapper object, or {@code null} if {@code inputContentInfo} is {@code null}
     */
    @Nullable
    public static InputContentInfoCompat wrap(@Nullable Object inputContentInfo) {
        // The argument is cast to InputContentInfo in the InputContentInfoImpl constructor, so a
        // non-null object of another type throws ClassCastException here.
        return inputContentInfo == null ? null
                    : new InputContentInfoCompat(new InputContentInfoImpl(inputContentInfo));
    }

    /**
     * Content URI exposed from the application. The MIME type of the content can be obtained with
     * {@link #getDescription()}.
     *
     * @return See above.
     */
    @NonNull
    public Uri getContentUri() {
        return impl.getContentUri();
    }

    /**
     * Description of the content, such as MIME type(s) available via
     * {@link ClipDescription#getMimeType(int)}.
     *
     * @return See above.
     */
    @NonNull
    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    /**
     * An optional content Uri from which the IME can separately fetch a understandable fallback
     * content, which can be {@code null}.
     *
     * @return See above.
     */
    @Nullable
    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    /**
     * Requests a temporary read only grant for the Uri exposed as
     * {@link #getContentUri()}.
     */
    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Returns the wrapped {@link InputContentInfo} object.
     *
     * @return The wrapped {@link InputContentInfo} object.
     */
    @Nullable
    public Object unwrap() {
        // Returns the same object that was passed to wrap, so it is never null for an instance
        // made by wrap.
        return impl.unwrap();
    }

    private interface InputContentInfoApi {
        Uri getContentUri();
        ClipDescription getDescription();
        Uri getLinkUri();
        void requestPermission();
        Object unwrap();
    }

    /**
     * InputContentInfo exists only from API 25. This class is instantiated only when wrap receives
     * a non-null object.
     */
    @RequiresApi(25)
    private static final class InputContentInfoImpl
            implements InputContentInfoApi {
        @NonNull
        private final InputContentInfo info;

        

        InputContentInfoImpl(Object inputContentInfo) {
            this.info = (InputContentInfo) inputContentInfo;
        }

        /**
         * @return value returned by {@link InputContentInfo#getContentUri()}
         */
        @Override
        @NonNull
        public Uri getContentUri() {
            return info.getContentUri();
        }

        /**
         * Calls {@link InputContentInfo#requestPermission()}
         */
        @Override
        public void requestPermission() {
            info.requestPermission();
        }

        /**
         * @return value returned by {@link InputContentInfo#getLinkUri()}
         */
        @Override
        @Nullable
        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        /**
         * @return value returned by {@link InputContentInfo#getDescription()}
         */
        @Override
        @NonNull
        public ClipDescription getDescription() {
            return info.getDescription();
        }

        /**
         * @return the wrapped {@link InputContentInfo}
         */
        @Override
        @NonNull
        public Object unwrap() {
            return info;
        }
    }
}
