package com.velveto.android.app.di;

import android.app.Application;
import android.content.Context;

/**
 * The application; hands its context to the code that has no activity at hand.
 */
public class App extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
