/*
 * Static wrappers over android.util.Log at four levels, all under one tag; the formatted info
 * variant runs String.format first, so a bad format throws before anything is logged.
 */
package com.dalrira.serversdk.custom.internal.common.util;

import android.util.Log;

/**
 * SDK日志输出，统一使用一个TAG
 */
public class Logger {
    private static final String TAG = "ServerSdk";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
