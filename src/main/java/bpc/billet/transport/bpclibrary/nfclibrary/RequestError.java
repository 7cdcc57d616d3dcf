/*
 * Throwable describing a failed request. Outside this class it can be created only through the
 * static factories, because the constructor is private. The Throwable message is always the same
 * generic text, and the specific text is kept in the message field.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

@SuppressWarnings({"RedundantSuppression","unused"})
class RequestError extends Throwable {

    final int code;
    final int subCode;
    final String message;
    private final ErrorType type;
    String payload;

    static RequestError canceled() {
        // Canceled and network errors carry zero code and subCode and no payload.
        // unexpectedResponse stores the response code in code and leaves subCode at zero.
        return new RequestError(ErrorType.CANCELED, 0, 0, "Request canceled", null);
    }

    static RequestError requestSpecific(int code, int subCode, String message, String payload) {
        return new RequestError(ErrorType.REQUEST_SPECIFIC, code, subCode, message, payload);
    }

    static RequestError network(String message) {
        return new RequestError(ErrorType.NETWORK, 0, 0, message, null);
    }

    static RequestError unexpectedResponse(int responseCode, String message) {
        return new RequestError(ErrorType.UNEXPECTED_RESPONSE, responseCode, 0, message, null);
    }

    private RequestError(ErrorType type, int code, int subCode, String message, String payload) {
        super("Request execute error");
        this.type=type;
        this.code=code;
        this.subCode=subCode;
        this.message=message;
        this.payload=payload;
    }
}
