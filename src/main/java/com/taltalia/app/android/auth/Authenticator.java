/*
 * Answers the account manager for this account type. getAuthToken reads the account's stored
 * password and returns it as the token, or returns an authentication error when none is stored.
 * addAccount returns an unsupported-operation error, and the other overrides throw.
 */
package com.taltalia.app.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * The com.taltalia account authenticator. The access key is the account's password; getAuthToken
 * hands it back as the token. The app has no sign-in screen, so accounts cannot be added here.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Kept so getAuthToken can reach the AccountManager for this context.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        // There is no caching or server call: the stored password itself becomes the token.
        String accessKey = AccountManager.get(mContext).getPassword(account);
        // With no stored password the bundle carries only the error code and message, and no
        // token.
        if (accessKey == null) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "no access key");
            return result;
        }
        // Name and type go back with the token, as the account manager expects in a success
        // bundle.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, accessKey);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // Answered with an error bundle rather than an exception, so callers of addAccount get an
        // ordinary failure result.
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "no sign-in screen");
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // The remaining operations are not supported and throw at once.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        throw new UnsupportedOperationException();
    }
}
