package io.presage.util.crash;

import android.content.Context;

import java.util.ArrayList;

/** Hands stored crash reports on; ExceptionHandler deletes the files after the call. */
public interface StackTraceSender {
    void send(ArrayList<CrashReport> reports, String packageName, Context context);
}
