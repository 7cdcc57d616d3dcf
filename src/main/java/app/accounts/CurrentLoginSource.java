/*
 * Supplies a current login through getCurrentLogin, which always returns null.
 */
package app.accounts;

import app.util.Credentials;

public class CurrentLoginSource {
    public Credentials getCurrentLogin() {
        return null;
    }
}
