/*
 * Stores the application context in a static field during onCreate, so static helpers can reach a
 * context through getAppContext without being handed one.
 */
package com.zenlatra.texter;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that run before any screen exists
 * (PreferencesHelper, Logger, DeviceReader, AccountController).
 */
public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        appContext = getApplicationContext();
    }
}
