/*
 * Application subclass holding the app id constant; onCreate adds nothing beyond the platform's.
 */
package com.taltalia.app.android;

import android.app.Application;

public class App extends Application {

    public static final String TALTALIA_APP_ID = "YOUR_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
