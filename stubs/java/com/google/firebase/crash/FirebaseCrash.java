/*
 * Stand-in for Firebase Crash Reporting (no longer served by any registry). There is no crash
 * server here: log writes the text to logcat under the tag "FirebaseCrash".
 */
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void log(String message) {
        android.util.Log.i("FirebaseCrash", message);
    }
}
