/*
 * Account authenticator that AccountManager calls to add accounts and to obtain tokens.
 * addAccount, and getAuthToken when it fails, answer with an intent for BaseActivity that carries
 * the authenticator response, the account type and the requested token type. getAuthToken first
 * tries a blocking password login with the stored credentials through AuthApi. The other
 * operations return null.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.accounts.AccountStore;

import com.garratro.billet.commonlib.BaseActivity;
import com.garratro.billet.commonlib.StringIds;

public class TransportAccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public TransportAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra(context.getString(StringIds.accountTypeKey), accountType);
        intent.putExtra("full_access", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        AccountStore accountManager = new AccountStore(context);
        String authToken = null;
        Bundle result = new Bundle();
        // Starts as "other" and is replaced by the server's error text, which may be null. When
        // requestPasswordToken returns null, reading accessToken throws and the catch leaves err
        // as "other"; a network IOException ends the same way.
        String err = "other";
        try {
            AuthApi api = AuthApi.createDefault();
            AuthApi.TokenResponse tokenResult = api.requestPasswordToken(accountManager.getLogin(account),
                    accountManager.getPasswordBytes(account));
            authToken = tokenResult.accessToken;
            err = tokenResult.error;
        } catch (Exception ignored) {
        }
        // Success needs a non-empty access token. The token is only returned in the bundle and not
        // stored here.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // The error text, or "other", is put under the same "full_access" key that the intent
            // uses for the token type.
            if (TextUtils.isEmpty(err))
                err = "other";
            Intent intent = new Intent(context, BaseActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(context.getString(StringIds.accountTypeKey), account.type);
            intent.putExtra("full_access", authTokenType);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            result.putString("full_access", err);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
