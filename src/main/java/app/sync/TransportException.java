package app.sync;

import app.network.ClientRequestError;
import app.network.ConnectionUnavailableError;
import app.network.ErrorResponse;
import app.network.InvalidResponseError;
import app.network.NetworkRequestError;
import app.network.ServerRequestError;
import app.network.TemporaryNetworkError;
import app.network.TransientNetworkError;

import android.text.TextUtils;

import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Maps network failures to an error class that picks a user message, plus an optional server error
 * code and HTTP status (0 when there was no response).
 */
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
    private int errorCode = 0;
    private int httpStatus = 0;

    private TransportException(Exception e, ErrorClass errorClass) {
        // Falls back to a fixed text when the cause has no message.
        super(TextUtils.isEmpty(e.getMessage()) ? "Transport error" : e.getMessage(), e);
        this.errorClass = errorClass;
    }

    public static TransportException fromException(NetworkRequestError e) {
        TransportException ret = new TransportException(e, null);
        ErrorResponse response = e.response;
        if (response != null)
            ret.httpStatus = response.statusCode;
        // Order matters: connection and temporary errors win over status codes, and any 5xx is
        // classed before the body would be parsed.
        if (e instanceof ConnectionUnavailableError) {
            ret.errorClass = ErrorClass.NO_CONNECTION;
        } else if (e instanceof TemporaryNetworkError || e instanceof TransientNetworkError) {
            ret.errorClass = ErrorClass.NETWORK_TEMPORARY;
        } else if ((e instanceof InvalidResponseError) || (response != null && response.statusCode >= 500)) {
            ret.errorClass = ErrorClass.INVALID_RESPONSE;
        } else if (e instanceof ClientRequestError
                || e instanceof ServerRequestError) {
            ret.errorClass = ErrorClass.INVALID_RESPONSE;
            try {
                String body = "";
                // An empty or missing body leaves "", which the JSON parser rejects, so the class
                // stays INVALID_RESPONSE and the code stays 0.
                if (response != null && response.body != null && response.body.length > 0)
                    body = new String(response.body, StandardCharsets.UTF_8);
                JSONObject errorObj = new JSONObject(body);
                String errorMessage = errorObj.optString("error");
                if ("unauthorized".equals(errorMessage)) {
                    ret.errorClass = ErrorClass.ACCOUNT_BLOCKED;
                }
                if ("invalid_grant".equals(errorMessage)) {
                    ret.errorClass = ErrorClass.INVALID_CREDENTIALS;
                }
                // Defaults to 0 when the body has no "code".
                ret.errorCode = errorObj.optInt("code");
                return ret;
            } catch (Exception ex) {
                AuditEvent.logException(ex);
            }
        } else ret.errorClass = ErrorClass.INVALID_RESPONSE;
        // Every branch above sets errorClass, so getMessageResId always has a value to switch on.
        return ret;
    }

    //Если надо добавить код ошибки к исключению
    public static TransportException fromExceptionWithCode(NetworkRequestError e, int code) {
        // The given code replaces any code read from the response body.
        TransportException ret = fromException(e);
        ret.errorCode = code;
        return ret;
    }

    public int getMessageResId() {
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
