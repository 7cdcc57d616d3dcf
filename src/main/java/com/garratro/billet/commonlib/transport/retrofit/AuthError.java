/*
 * Names six authentication failure categories, from network errors to cancellation.
 */
package com.garratro.billet.commonlib.transport.retrofit;

enum AuthError {
    NETWORK,
    UNEXPECTED_RESPONSE,
    ACCOUNT_LOCKED,
    BAD_PASSWORD,
    SESSION_EXPIRED,
    CANCELED,
}
