/*
 * Checks that the authenticator bound from AuthService hands back an account's stored password,
 * the access key, as its auth token. The test adds the account and grants the account manager
 * permission. It then binds the service with the authenticator intent and calls getAuthToken
 * through the binder interface, using a response that keeps the result bundle.
 */
package com.taltalia.app.android.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @Test
    public void boundAuthenticatorHandsBackTheStoredAccessKey() throws Exception {
        Account account = new Account("Alice", "com.taltalia");
        // The password stored here is the access key, and the test expects exactly this string
        // back as KEY_AUTHTOKEN.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "ak-alice-3f9c2e71", null);
        // The account manager binds the service and calls it holding this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthService.class, bind).create().get().onBind(bind));

        // The callback uses a one-element array because it cannot assign a local. The assertions
        // read it right after getAuthToken, assuming onResult ran during the call. If onError ran
        // instead, result[0] stays null and the assertion throws.
        final Bundle[] result = new Bundle[1];
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) {
                result[0] = value;
            }
            @Override public void onRequestContinued() {
            }
            @Override public void onError(int errorCode, String errorMessage) {
            }
        }, account, "com.taltalia.oldapi.accesskey", new Bundle());
        assertEquals("ak-alice-3f9c2e71", result[0].getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("Alice", result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
    }
}
