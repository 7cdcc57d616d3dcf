/*
 * Kinds of request failure recorded by RequestError; several are chosen by its factories.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

enum ErrorType {
    NETWORK, INVALID_REQUEST, UNEXPECTED_RESPONSE, ACCOUNT_LOCKED, BAD_PASSWORD, REQUEST_SPECIFIC, CANCELED
}
