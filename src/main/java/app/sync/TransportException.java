/*
 * Wraps a Volley network error in a checked exception that records an error class, the HTTP status
 * and an optional server error code. fromException picks the class from the error's type and, for
 * client or server errors, from the error field of the JSON response body. getMessageResId then
 * maps the class to a string resource id for the user.
 */
package app.sync;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import android.text.TextUtils;

import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class TransportException extends Exception {

    private enum ErrorClass {
        INVALID_PARAMETERS,
        NO_CONNECTION,
        NETWORK_TEMPORARY,
        INVALID_CREDENTIALS,
        ACCOUNT_BLOCKED,
        INVALID_RESPONSE,
    }

    private ErrorClass errorClass;
    /**
     * Zero means no code. It is set from the body's code field, by fromExceptionWithCode, or left
     * at 0.
     */
    private int errorCode = 0;
    /**
     * HTTP status of the response, left at 0 when the error carried none.
     */
    private int httpStatus = 0;

    /**
     * Keeps the Volley error as the cause. A null or empty message becomes a generic one.
     */
    private TransportException(Exception e, ErrorClass errorClass) {
        super(TextUtils.isEmpty(e.getMessage()) ? "Transport error" : e.getMessage(), e);
        this.errorClass = errorClass;
    }

    public static TransportException fromException(VolleyError e) {
        TransportException ret = new TransportException(e, null);
        NetworkResponse response = e.networkResponse;
        if (response != null)
            ret.httpStatus = response.statusCode;
        // In Volley, NoConnectionError extends NetworkError, so it must be tested first or it
        // would be classed as temporary.
        if (e instanceof NoConnectionError) {
            ret.errorClass = ErrorClass.NO_CONNECTION;
        } else if (e instanceof TimeoutError || e instanceof NetworkError) {
            ret.errorClass = ErrorClass.NETWORK_TEMPORARY;
        } else if ((e instanceof ParseError) || (response != null && response.statusCode >= 500)) {
            ret.errorClass = ErrorClass.INVALID_RESPONSE;
        } else if (e instanceof ClientError
                || e instanceof ServerError) {
            ret.errorClass = ErrorClass.INVALID_RESPONSE;
            try {
                // An empty body makes the JSONObject constructor throw. The exception is logged,
                // the method returns, and the class stays INVALID_RESPONSE with code 0.
                String body = "";
                if (response != null && response.data != null && response.data.length > 0)
                    body = new String(response.data, StandardCharsets.UTF_8);
                JSONObject errorObj = new JSONObject(body);
                String errorMessage = errorObj.optString("error");
                if ("unauthorized".equals(errorMessage)) {
                    ret.errorClass = ErrorClass.ACCOUNT_BLOCKED;
                }
                // Both checks run, but at most one can match because they compare the same field
                // against different values.
                if ("invalid_grant".equals(errorMessage)) {
                    ret.errorClass = ErrorClass.INVALID_CREDENTIALS;
                }
                // optInt returns 0 when code is missing or not numeric.
                ret.errorCode = errorObj.optInt("code");
                return ret;
            } catch (Exception ex) {
                AuditEvent.logException(ex);
            }
        } else ret.errorClass = ErrorClass.INVALID_RESPONSE;
        return ret;
    }

    //Если надо добавить код ошибки к исключению
    public static TransportException fromExceptionWithCode(VolleyError e, int code) {
        // The given code overwrites any code parsed from the body.
        TransportException ret = fromException(e);
        ret.errorCode = code;
        return ret;
    }

    public int getMessageResId() {
        // fromException sets errorClass on every branch, so instances it builds never reach the
        // default case.
        switch (errorClass) {
            case INVALID_PARAMETERS:
                return StringIds.errorInvalidParameters;
            case NO_CONNECTION:
                return StringIds.errorNoConnection;
            case NETWORK_TEMPORARY:
                return StringIds.errorNetworkTemporary;
            case INVALID_CREDENTIALS:
                return StringIds.errorInvalidCredentials;
            case ACCOUNT_BLOCKED:
                return StringIds.errorAccountBlocked;
            case INVALID_RESPONSE:
                return StringIds.errorInvalidResponse;
            default:
                throw new IllegalStateException("Unknown ErrorClass: " + errorClass.name());
        }
    }


}
