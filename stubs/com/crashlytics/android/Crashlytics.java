// Replaces com.crashlytics.android.Crashlytics, which no registry here serves.
// A plain stand-in written for this build: log(...) and logException(...) go to logcat only;
// no crash report is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
