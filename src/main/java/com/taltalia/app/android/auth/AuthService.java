/*
 * A bound service that builds the authenticator when the service is created and gives its binder
 * to any client that binds.
 */
package com.taltalia.app.android.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle TALTALIA  account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthService extends Service {
    private static final String TAG = "AuthService";
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        Log.d(TAG, "taltalia authentication service started.");
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "taltalia Authentication Service stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent "
                + intent);
        // The system always calls onCreate before onBind, so mAuthenticator is already set here.
        return mAuthenticator.getIBinder();
    }
}
