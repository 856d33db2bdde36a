/*
 * Finds the first account of type "com.taltalia" and asks AccountManager, asynchronously, for its
 * access-key auth token, then passes the token string to the listener. The listener gets null when
 * there is no AccountManager, no such account, an exception from the future, or a null result
 * bundle.
 */
package com.taltalia.app.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

public class AuthHelper {
	private final Context mContext;

	public AuthHelper(final Context context) {
		mContext = context;
	}

	public void getAccessKey(final OnAccessKeyRetrievedListener listener) {
		AccountManager am = AccountManager.get(mContext);

		if (am != null) {
			//Grab the TALTALIA accountS
			Account[] accounts = am.getAccountsByType("com.taltalia");

			if (accounts.length > 0 ) {

				Account account = accounts[0];
				// With a null activity, an account that needs user input yields a bundle holding
				// KEY_INTENT instead of a token, so the listener then gets null. The null handler
				// makes the callback run on the main thread.
				am.getAuthToken(account, "com.taltalia.oldapi.accesskey", null, null, new
						AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								Bundle bundle;
								try {
									bundle = future.getResult();
									if (bundle != null) {
										String accessKey = bundle.getString(AccountManager
												.KEY_AUTHTOKEN);
										listener.gotAccessKey(accessKey);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								listener.gotAccessKey(null);
							}
						}, null);
			} else {
				listener.gotAccessKey(null);
			}

		} else {
			listener.gotAccessKey(null);
		}

	}

	public interface OnAccessKeyRetrievedListener {
		void gotAccessKey(String accessKey);
	}

}
