package io.presage.util;

import android.util.Log;

/** Logs an error caught inside the SDK, with where it happened. */
public class ErrorLogger {

    public static void log(String className, String methodName, Throwable throwable) {
        Log.e(className, methodName, throwable);
    }
}
