/*
 * Writes SDK messages to logcat at four levels, all under the tag "LLXD_SDK".
 */
package com.ralrinix.sdk.util;

import android.util.Log;

/**
 * SDK logging over android.util.Log, all under one tag.
 */
public class LLXD_Logger {
    public static final String TAG = "LLXD_SDK";

    /**
     * String.valueOf logs a null message as the text "null" instead of passing null to Log.
     */
    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
