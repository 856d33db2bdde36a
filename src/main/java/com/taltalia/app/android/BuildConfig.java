package com.taltalia.app.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
