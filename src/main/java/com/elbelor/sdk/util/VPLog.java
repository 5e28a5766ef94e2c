package com.elbelor.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every line goes under the tag "ElbeLor", prefixed with the caller's tag.
 */
public final class VPLog {
    /**
     * One tag for all SDK lines, so a single logcat filter shows them.
     */
    private static final String TAG = "ElbeLor";

    public static void v(String tag, String msg) {
        // v("UrlUtils", "x") logs "[UrlUtils] x" under the tag ElbeLor.
        Log.v(TAG, "[" + tag + "] " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    /**
     * A checkpoint of an ad flow: logged at info level, so it shows without verbose logging.
     */
    public static void cp(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }
}
