package http2;

import od.Intrinsics;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        // super must come first, so the message is built before the null check runs.
        super(Intrinsics.stringPlus("stream was reset: ", errorCode));
        Intrinsics.f(errorCode, "errorCode");
        this.errorCode = errorCode;
    }
}
