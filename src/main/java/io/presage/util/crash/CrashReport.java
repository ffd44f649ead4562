package io.presage.util.crash;

import java.util.ArrayList;

/**
 * One stored crash as ExceptionHandler parses it: its version, its exception line, its frames
 * and the report of its cause, if any.
 */
public class CrashReport {

    private final String version;
    private final String exceptionLine;
    private final ArrayList<StackTraceElement> elements;
    private CrashReport cause;

    public CrashReport(String version, String deviceModel, String deviceVersion, String exceptionClass,
            String threadName, String exceptionLine, ArrayList<StackTraceElement> elements) {
        this.version = version;
        this.exceptionLine = exceptionLine;
        this.elements = elements;
    }

    public String getVersion() {
        return version;
    }

    public String getExceptionLine() {
        return exceptionLine;
    }

    public ArrayList<StackTraceElement> getElements() {
        return elements;
    }

    public CrashReport getCause() {
        return cause;
    }

    public void setCause(CrashReport cause) {
        this.cause = cause;
    }
}
