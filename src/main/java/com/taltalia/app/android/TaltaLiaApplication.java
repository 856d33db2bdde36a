/*
 * Application subclass holding one public event field, null until assigned.
 */
package com.taltalia.app.android;

import android.app.Application;

import com.SolleTo.kernel.QEventWithParameters;

public class TaltaLiaApplication extends Application {

    public QEventWithParameters eventFromExplore = null;
}
