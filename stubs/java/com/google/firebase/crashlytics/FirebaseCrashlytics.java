/*
 * Stand-in for Firebase Crashlytics, a crash-reporting service that needs the maker's Firebase
 * project and cannot run here. It keeps the breadcrumbs in order, as the real one keeps them for
 * the next crash report, and writes each to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final List<String> mBreadcrumbs = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public synchronized void log(String message) {
        mBreadcrumbs.add(message);
        Log.d("FirebaseCrashlytics", message);
    }
}
