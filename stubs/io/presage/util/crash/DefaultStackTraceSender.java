package io.presage.util.crash;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Plain stand-in for the crash-report server, which can't be had here: each report, with its
 * causes, is written to the log instead of being sent.
 */
public class DefaultStackTraceSender implements StackTraceSender {

    public DefaultStackTraceSender(Context context) {
    }

    @Override
    public void send(ArrayList<CrashReport> reports, String packageName, Context context) {
        for (CrashReport report : reports) {
            for (CrashReport part = report; part != null; part = part.getCause()) {
                Log.i("CrashReport", packageName + " " + part.getVersion() + " " + part.getExceptionLine()
                        + "\n" + android.text.TextUtils.join("\n", part.getElements()));
            }
        }
    }
}
