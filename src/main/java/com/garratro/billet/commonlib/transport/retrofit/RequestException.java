/*
 * Describes a failed request as a Throwable carrying an error kind, optional numeric code and sub
 * code, and message and detail text. Static factories fix the kind for each case, and the is...
 * checks compare against it. getDisplayMessage and getUserMessage turn the fields into text for
 * the screen.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppUtils;

import com.garratro.billet.commonlib.StringIds;

import java.util.Locale;

public class RequestException extends Throwable {

    private final AuthError errorType;
    public final int code;
    public final int subCode;
    public final String message;
    public final String details;

    /**
     * Private, so every instance comes from a factory; the Throwable message is always the fixed
     * text, while the public message field holds the specific one.
     */
    private RequestException(AuthError errorType, int code, int subCode, String message, String details) {
        super("Request execute error");
        this.errorType = errorType;
        this.code = code;
        this.subCode = subCode;
        this.message = message;
        this.details = details;
    }

    public static RequestException accountLocked() {
        return new RequestException(AuthError.ACCOUNT_LOCKED, 0, 0, null, null);
    }

    public static RequestException badPassword() {
        return new RequestException(AuthError.BAD_PASSWORD, 0, 0, null, null);
    }

    public static RequestException canceled() {
        return new RequestException(AuthError.CANCELED, 0, 0, "Request canceled", null);
    }

    public static RequestException network(String message) {
        return new RequestException(AuthError.NETWORK, 0, 0, message, null);
    }

    public static RequestException unexpectedResponse(String details) {
        return new RequestException(AuthError.UNEXPECTED_RESPONSE, 0, 0, null, details);
    }

    public static RequestException sessionExpired() {
        return new RequestException(AuthError.SESSION_EXPIRED, 0, 0, "Session expired", "Session expired");
    }

    /**
     * Only this factory can set non-zero codes; every other factory passes 0 for both, so its
     * display message carries no number.
     */
    public static RequestException unexpectedResponseWithCodes(int code, int subCode, String message, String details) {
        return new RequestException(AuthError.UNEXPECTED_RESPONSE, code, subCode, message, details);
    }

    /**
     * Example: message null, subCode 0, code 404 gives "unexpected error (404)"; message
     * "Timeout", subCode 7, code 500 gives "Timeout (7)"; with both codes at 0 or below only the
     * text is returned.
     */
    public String getDisplayMessage() {
        String text;

        if (!TextUtils.isEmpty(this.message)) {
            text = this.message;
        } else {
            text = "unexpected error";
        }
        // Prefer the sub code, fall back to the main code
        int i = this.subCode;
        if (i <= 0) {
            // Negative main codes are clamped to 0, so they are never shown.
            i = Math.max(this.code, 0);
        }
        if (i > 0) {
            return String.format(Locale.getDefault(), "%1$s (%2$d)", text, i);
        }
        return text;
    }

    public String getUserMessage(Context context) {
        // A null result is treated like a connection being present, so only an explicit false
        // yields the no-network text; otherwise the request error string is formatted with the
        // display message.
        Boolean connected = AppUtils.isNetworkConnected(context);
        if (connected == null || connected.booleanValue()) {
            return context.getString(StringIds.request_error, getDisplayMessage());
        }
        return context.getString(StringIds.no_network_connection);
    }

    public boolean isAccountLocked() {
        return this.errorType == AuthError.ACCOUNT_LOCKED;
    }

    public boolean isBadPassword() {
        return this.errorType == AuthError.BAD_PASSWORD;
    }

    public boolean isCanceled() {
        return this.errorType == AuthError.CANCELED;
    }

    public boolean isSessionExpired() {
        return this.errorType == AuthError.SESSION_EXPIRED;
    }
}
