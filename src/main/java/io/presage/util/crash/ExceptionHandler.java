/*
 * Records uncaught exceptions to files in the app's private "stacktraces" directory. On a later
 * registration it parses those files back into chains of CrashReport, hands them to a
 * StackTraceSender and deletes them. registerWithReporter first drains files left by earlier
 * crashes, then starts a thread that installs an ExceptionHandler as the default handler, chaining
 * whatever handler was there before. uncaughtException writes one file per crash in the line
 * format that sendStackTraces reads back: a marker, device and thread lines, then a header line
 * and comma-separated frames for each throwable, with a cause marker between throwables. The
 * static file listing is shared by both steps of a registration and is reset after the deletion.
 */
package io.presage.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import io.presage.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Once installed, it writes a crash file for each uncaught exception and then passes the crash on
 * to the handler it replaced, if there was one.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Uses the default sender and non-debug file names. True means crash files from an earlier run
     * were found, and handed to the sender, during this call.
     */
    public static boolean register(Context ctx) {
        return registerWithReporter(ctx, new DefaultStackTraceSender(ctx), false);
    }

    /**
     * Returns true only when the directory held files at the time of the call. It returns false
     * when none did, when the package lookup fails, or when a step throws. The handler is
     * installed on a separate thread, so it may not be in place yet when this method returns.
     */
    public static boolean registerWithReporter(final Context ctx, final StackTraceSender sender, final boolean debug) {
        try {
            // getDir creates the directory if needed. Its path is both where the handler writes
            // and where pending files are read.
            String stackDir = ctx.getDir("stacktraces", Context.MODE_PRIVATE).getAbsolutePath();

            PackageInfo pi;
            try {
                pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }

            // The version name becomes the file name prefix, so the reader can recover it from
            // each file name.
            final String version = pi.versionName;

            // This listing must be taken before sendStackTraces, which reuses the cached array and
            // then deletes the files and clears the cache.
            final String[] stackTraces = listStackFiles(stackDir);
            boolean traceFound = stackTraces.length > 0;
            sendStackTraces(stackDir, sender, ctx, pi.packageName);

            Thread thread = new Thread() {
                @Override
                public final void run() {
                    try {
                        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

                        // Skips installing when an ExceptionHandler is already the default, so
                        // repeated registration does not chain one handler into another.
                        if (currentHandler instanceof ExceptionHandler) {
                            return;
                        }

                        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(currentHandler, version, stackDir,
                                debug));

                    } catch (OutOfMemoryError e) {
                        ErrorLogger.log("ExceptionHandler", "register", e);
                    } catch (Exception e) {
                        ErrorLogger.log("ExceptionHandler", "register", e);
                    }
                }
            };
            thread.start();
            return traceFound;
        } catch (OutOfMemoryError e) {
            ErrorLogger.log("ExceptionHandler", "register", e);
        } catch (Exception e) {
            ErrorLogger.log("ExceptionHandler", "register", e);
        }
        return false;
    }

    private static String[] cachedStackFiles;

    private static String[] listStackFiles(String stackDir) {
        // The listing is kept until sendStackTraces deletes the files, so both calls of one
        // registration see the same files.
        if (cachedStackFiles != null) {
            return cachedStackFiles;
        } else {
            File dir = new File(stackDir + "/");
            dir.mkdirs();
            // list returns null when the path is not a readable directory, and the empty array
            // stands for that case.
            cachedStackFiles = dir.list();
            if (cachedStackFiles == null) {
                cachedStackFiles = new String[]{};
            }
            return cachedStackFiles;
        }
    }

    private static void sendStackTraces(String stackDir, StackTraceSender sender,
                                        Context ctx, String pName) {
        try {

            String[] list = listStackFiles(stackDir);
            if ((list != null) && (list.length > 0)) {

                ArrayList<CrashReport> reports = new ArrayList<>(list.length);
                for (int i = 0; i < list.length; i++) {
                    String filePath = stackDir + "/" + list[i];
                    // The version is the file name up to its last '-'. "2.1-0.stacktrace" gives
                    // "2.1", and a debug file "DEBUG-2.1-3.stacktrace" gives "DEBUG-2.1".
                    String version = list[i].substring(0, list[i].lastIndexOf('-'));

                    BufferedReader reader = new BufferedReader(new FileReader(filePath));
                    CrashReport rootReport = null;
                    CrashReport currentReport = null;
                    boolean versionMarkerSeen = false;
                    String deviceModel = null;
                    String deviceVersion = null;
                    String exceptionClass = null;
                    String threadName = null;
                    String exceptionLine = null;
                    String next;
                    boolean isCausedBy = false;
                    try {
                        // Lines before the "VERSION1" marker are ignored. The five lines after it
                        // fill deviceModel, deviceVersion, exceptionClass, threadName and
                        // exceptionLine in the order the writer puts them. After the cause marker,
                        // the cause's class and exception line replace the root's.
                        // Every other line is a frame.
                        while ((next = reader.readLine()) != null) {
                            if (versionMarkerSeen) {
                                if (deviceModel == null) {
                                    deviceModel = next;
                                } else if (deviceVersion == null) {
                                    deviceVersion = next;
                                } else if (exceptionClass == null) {
                                    exceptionClass = next;
                                } else if (threadName == null) {
                                    threadName = next;
                                } else if (exceptionLine == null) {
                                    exceptionLine = next;
                                } else if (TextUtils.equals("===CAUSED_BY===", next)) {
                                    // The writer's next two lines are the cause's canonical class
                                    // name and its header line. They refill the two cleared fields
                                    // before the cause's first frame arrives.
                                    isCausedBy = true;
                                    exceptionClass = null;
                                    exceptionLine = null;
                                } else {
                                    // The first frame line creates the root report.
                                    // rootReport keeps that root, and it is what gets sent.
                                    if (currentReport == null) {
                                        currentReport = new CrashReport(version, deviceModel, deviceVersion,
                                                exceptionClass, threadName, exceptionLine, new ArrayList<StackTraceElement>());
                                        rootReport = currentReport;
                                    }
                                    // A cause report is created on the cause's first frame and
                                    // linked under the current report, so the chain follows the
                                    // throwable's cause order.
                                    if (isCausedBy) {
                                        CrashReport causeReport = new CrashReport(version, deviceModel, deviceVersion,
                                                exceptionClass, threadName, exceptionLine, new ArrayList<StackTraceElement>());
                                        currentReport.setCause(causeReport);
                                        currentReport = causeReport;
                                        isCausedBy = false;
                                    }
                                    // Stack frame line: class,method,file,line
                                    String[] stringArray = next.split(",");
                                    // A line without four comma-separated parts, or with a
                                    // non-numeric fourth part, throws here. That ends the whole
                                    // loop in the outer catch, so nothing is sent for this call,
                                    // while the finally block still deletes the files.
                                    StackTraceElement stackElement = new StackTraceElement(stringArray[0], stringArray[1],
                                            stringArray[2], Integer.valueOf(stringArray[3]));
                                    currentReport.getElements().add(stackElement);
                                }
                            } else if ("VERSION1".equals(next)) {
                                versionMarkerSeen = true;
                            }
                        }
                    } finally {
                        reader.close();
                    }

                    // A file without frame lines gives no report.
                    if (rootReport == null) continue;
                    reports.add(rootReport);
                }
                // The sender gets all parsed reports in one call, and only when the listing was
                // not empty.
                sender.send(reports, pName, ctx);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Deletion runs whether or not sending succeeded, and it removes every file now in
                // the directory, including any not in the cached listing. If listFiles returns
                // null, the loop throws and is caught, leaving the cache set.
                File dir = new File(stackDir + "/");
                File[] listFiles = dir.listFiles();
                for (File file : listFiles) {
                    file.delete();

                }
                // Clearing the cache makes the next listStackFiles call read the directory again.
                cachedStackFiles = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In debug mode the prefix gains "DEBUG-", which the reader then keeps as part of the version
     * it derives.
     */
    public ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, String fileNamePrefix, String stackDir, boolean isDebug) {
        this.previousHandler = previousHandler;
        this.stackDir = stackDir;
        this.debug = isDebug;
        if (this.debug) {
            this.fileNamePrefix = "DEBUG-" + fileNamePrefix;
        } else {
            this.fileNamePrefix = fileNamePrefix;
        }
    }

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String stackDir;
    private final boolean debug;
    private final String fileNamePrefix;
    /**
     * More than this many files already in the directory stops new ones from being written.
     */
    private static final int MAX_BUGS_SHARED = 20;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        PrintWriter outCrashStream = null;
        try {
            // With 20 files present a 21st is still written, but with 21 or more the crash goes
            // straight to the previous handler. If list returns null, the exception lands in the
            // catch below and the crash is still passed on at the end.
            if (new File(stackDir).list().length > MAX_BUGS_SHARED) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
                return;
            }
            int i = 0;
            File traceFile;
            // Picks the lowest free index. With "2.1-0" and "2.1-1" present, the new file is
            // "2.1-2.stacktrace".
            do {
                String name = fileNamePrefix + "-" + Integer.toString(i);
                traceFile = new File(stackDir + "/" + name + ".stacktrace");
                i++;
            } while (traceFile.exists());
            FileOutputStream fileout = new FileOutputStream(traceFile);
            outCrashStream = new PrintWriter(new OutputStreamWriter(fileout));
            // These lines come in the order the reader fills its fields: marker, model, release,
            // class name, thread name.
            outCrashStream.println("VERSION1");
            outCrashStream.print(Build.MODEL);
            outCrashStream.print("\n");
            outCrashStream.print(Build.VERSION.RELEASE);
            outCrashStream.print("\n");
            outCrashStream.print(throwable.getClass().getCanonicalName());
            outCrashStream.print("\n");
            outCrashStream.println(thread.getName());

            Throwable cause = throwable;
            do {
                String memory = "";
                if (Runtime.getRuntime() != null) {
                    memory = " : Free[" +
                            Runtime.getRuntime().freeMemory() + "] Total[" +
                            Runtime.getRuntime().totalMemory() + "] Max[" +
                            Runtime.getRuntime().maxMemory() + "]";
                }
                // Each cause's header line includes the heap figures at the moment of writing. Line
                // breaks in the message become spaces, as the reader takes one line.
                outCrashStream.println((cause.getClass().getName() + " : " + cause.getMessage()
                        + memory).replaceAll("[\r\n]+", " "));
                for (StackTraceElement stacktraceElem : cause.getStackTrace()) {
                    // Each frame is joined as class,method,file,line, the four fields the reader
                    // splits on commas.
                    outCrashStream.println(TextUtils.join(",", new String[]
                            {
                                    stacktraceElem.getClassName(),
                                    stacktraceElem.getMethodName(),
                                    stacktraceElem.getFileName(),
                                    String.valueOf(stacktraceElem.getLineNumber())
                            }));
                }

                cause = cause.getCause();
                if (cause != null) {
                    // The marker and the cause's class name come before the cause's own header
                    // line, which the next pass writes.
                    outCrashStream.println("===CAUSED_BY===");
                    outCrashStream.println(cause.getClass().getCanonicalName());
                }

                outCrashStream.flush();
            } while (cause != null);

            // Syncing pushes the file to storage before the crash is passed on.
            fileout.getFD().sync();
            outCrashStream.close();
        } catch (Exception ex) {
            // A failure while writing can leave a partial file, and the crash still reaches the
            // previous handler below.
            if (outCrashStream != null) {
                try {
                    outCrashStream.close();
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            if (outCrashStream != null) {
                try {
                    outCrashStream.close();
                } catch (Exception e) {
                }
            }
            // Errors are handed to the previous handler too, then rethrown.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
            throw t;
        }

        // Normal path: after the file is written, the crash continues to the handler that was the
        // default before registration.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

}
