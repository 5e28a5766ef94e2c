package com.elbelor.sdk;

import android.util.Log;

public final class VPExceptionHandler {

    /**
     * Logs an exception that the SDK caught, with its stack trace.
     */
    public static void report(Throwable t) {
        // Logs at warn level under the tag "ElbeLor". Nothing is rethrown.
        Log.w("ElbeLor", "Caught: " + t, t);
    }
}
