/*
 * Static logging helpers that write to Android's logcat and, when
 * LauncherApplication.LAUNCHER_SEND_STATS is on and its mFirebaseAnalytics instance is not null,
 * also record a Firebase Analytics event. The screen-aware e, i, v and d pass through logStack,
 * which names the event from a numeric type and sends screen, tag and message in a Bundle. The
 * four-argument e sends an "EXCEPTION" event but writes nothing to logcat. sendCrash forwards text
 * to FirebaseCrash under the same two conditions.
 */
package com.welrovan.smart.android.utils;

import android.os.Bundle;

import com.google.firebase.crash.FirebaseCrash;
import com.welrovan.smart.android.LauncherApplication;

public class Log {

    /**
     * Numeric codes that logStack turns into event names; v and d both pass TYPE_DEBUG, so both
     * produce "DEBUG" events.
     */
    private static final int TYPE_INFO = 1;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_DEBUG = 7;
    private static final int TYPE_SUCCESS = 2;

    /**
     * Bundle keys shared by logStack and the four-argument e, so every event carries tag and
     * message under the same names.
     */
    private static final String KEY_TAG     = "tag";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SCREEN = "screen";

    public static void e(String screen, String tag, String msg) {
        logStack(screen, tag, msg, TYPE_ERROR);
        android.util.Log.e(tag, msg);
    }

    public static void i(String screen, String tag, String msg) {
        logStack(screen, tag, msg, TYPE_INFO);
        android.util.Log.i(tag, msg);
    }

    public static void v(String screen, String tag, String msg) {
        logStack(screen, tag, msg, TYPE_DEBUG);
        android.util.Log.v(tag, msg);
    }

    public static void d(String screen, String tag, String msg) {
        logStack(screen, tag, msg, TYPE_DEBUG);
        android.util.Log.d(tag, msg);
    }

    /**
     * Sends nothing unless stats are enabled and the analytics instance exists, so callers may log
     * before the application has set it up.
     */
    private static void logStack(String screen, String tag, String msg, int type) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
                String enventName = "";
                // The first matching check wins; for example, d passes 7, which matches TYPE_DEBUG
                // and gives "DEBUG".
                if (type == TYPE_INFO)
                    enventName = "INFO";
                else if (type == TYPE_DEBUG)
                    enventName = "DEBUG";
                else if (type == TYPE_ERROR)
                    enventName = "ERROR";
                else if (type == TYPE_SUCCESS)
                    enventName = "SUCCESS";

                Bundle bundle = new Bundle();
                bundle.putString(KEY_SCREEN, screen);
                bundle.putString(KEY_TAG, tag);
                bundle.putString(KEY_MESSAGE, msg);
                LauncherApplication.mFirebaseAnalytics.logEvent(enventName, bundle);
            }
        }
    }

    /**
     * The exception message goes under the "long" key only when both ex and its message are
     * non-null, so a null exception still produces an event with tag and message.
     */
    public static void e(String tag, String msg, String detail, Exception ex) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {

            if (LauncherApplication.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TAG, tag);
                bundle.putString(KEY_MESSAGE, msg);
                if (ex != null) {
                    if (ex.getMessage() != null) {
                        bundle.putString("long", ex.getMessage());
                    }
                }
                LauncherApplication.mFirebaseAnalytics.logEvent("EXCEPTION", bundle);
            }
        }
    }

    public static void w(String tag, String screen, String msg) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {

            }
        }
    }

    public static void w(String tag, String msg, String screen, Exception ex) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {

            }
        }
    }

    /**
     * Guarded by the same stats flag and analytics check as the event methods, even though the
     * text goes to FirebaseCrash.
     */
    public static void sendCrash(String text) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
                FirebaseCrash.log(text);
            }
        }
    }
}
