/*
 * Declares a final class with no fields, methods or constants.
 */
package com.garratro.billet.commonlib.transport.retrofit;

public final class AuthConstants
{
}
