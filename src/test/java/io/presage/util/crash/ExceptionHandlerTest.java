/*
 * Robolectric tests of ExceptionHandler. Each test installs a recording default handler, so
 * whatever ExceptionHandler passes on lands in handedOn, and a recording StackTraceSender, so each
 * send lands in sent. A crash is stored as a file in the app's stacktraces directory, named by
 * version and a counter. A later registration parses those files into CrashReports, sends them in
 * one call and deletes them, provided newProcess ran in between.
 */
package io.presage.util.crash;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    /**
     * The handler in place before the test. restore puts it back, so later tests don't inherit the
     * recording one.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> handedOn = new ArrayList<>();
    private final List<Object[]> sent = new ArrayList<>();
    private final StackTraceSender sender = new StackTraceSender() {
        @Override
        public void send(ArrayList<CrashReport> reports, String packageName, Context context) {
            sent.add(new Object[]{reports, packageName});
        }
    };
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getDir("stacktraces", 0);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handedOn.add(throwable);
            }
        });
        // Each test starts as a fresh process, whatever an earlier test left behind.
        newProcess();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** The handler lists the stored files once a process; a new process lists them again. */
    private static void newProcess() throws Exception {
        // Reflection reaches the private static cachedStackFiles, and setting it to null makes the
        // next registration list the directory again.
        Field cache = ExceptionHandler.class.getDeclaredField("cachedStackFiles");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private void register() throws Exception {
        ExceptionHandler.registerWithReporter(context, sender, false);
        // Registration may finish on another thread, so this waits up to about one second (100
        // tries of 10 ms) for the handler to be installed before asserting it.
        for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler); i++) {
            Thread.sleep(10);
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    private void crash(Throwable throwable) {
        // Calls the installed handler directly on the test thread, so no thread has to die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
    }

    private static List<String> frames(List<StackTraceElement> elements) {
        List<String> frames = new ArrayList<>();
        // Frames compare as class.method:line only, leaving out file names and any other detail.
        for (StackTraceElement e : elements) frames.add(e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
        return frames;
    }

    private String[] storedFiles() {
        String[] names = dir.list();
        // dir.list gives no set order, so the names are sorted before comparing.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void aCrashIsStoredHandedOnAndSentAtTheNextStart() throws Exception {
        register();
        RuntimeException crash = new RuntimeException("outer", new IllegalStateException("inner"));
        crash(crash);
        crash(new IllegalArgumentException("second"));
        // The counter in the name rises with each crash, 0 then 1, under version 1.0, and each
        // crash is still handed on to the earlier handler.
        assertArrayEquals(new String[]{"1.0-0.stacktrace", "1.0-1.stacktrace"}, storedFiles());
        assertEquals(2, handedOn.size());
        assertSame(crash, handedOn.get(0));

        newProcess();
        register();
        // One send call carries both reports along with the package name. The first report holds
        // the outer exception's frames, with its cause one level down, and the files are gone
        // after sending.
        assertEquals(1, sent.size());
        assertEquals("nkr.com.cactuscoin", sent.get(0)[1]);
        List<?> reports = (List<?>) sent.get(0)[0];
        assertEquals(2, reports.size());
        CrashReport report = (CrashReport) reports.get(0);
        assertEquals("1.0", report.getVersion());
        assertTrue(report.getExceptionLine().startsWith("java.lang.RuntimeException : outer"));
        assertEquals(frames(Arrays.asList(crash.getStackTrace())), frames(report.getElements()));
        CrashReport cause = report.getCause();
        assertTrue(cause.getExceptionLine().startsWith("java.lang.IllegalStateException : inner"));
        assertEquals(frames(Arrays.asList(crash.getCause().getStackTrace())), frames(cause.getElements()));
        assertNull(cause.getCause());
        assertEquals(0, storedFiles().length);
    }

    @Test
    public void aMessageOverSeveralLinesIsSentOnOneLine() throws Exception {
        register();
        crash(new RuntimeException("first\nsecond"));
        newProcess();
        register();
        CrashReport report = (CrashReport) ((List<?>) sent.get(0)[0]).get(0);
        // The newline in the message becomes a space, so the exception line stays a single line.
        assertTrue(report.getExceptionLine().startsWith("java.lang.RuntimeException : first second : Free["));
    }

    @Test
    public void anErrorWhileWritingIsStillHandedOn() throws Exception {
        register();
        RuntimeException crash = new RuntimeException() {
            @Override
            public String getMessage() {
                throw new OutOfMemoryError();
            }
        };
        try {
            // getMessage throws while the crash is being written. The error escapes
            // uncaughtException, yet the crash is still handed on exactly once.
            crash(crash);
            fail();
        } catch (OutOfMemoryError expected) {
        }
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }

    @Test
    public void aDebugHandlerMarksItsFiles() {
        // The handler is built directly with debug set to true and a null previous handler, and
        // its file name gets a DEBUG- prefix.
        new ExceptionHandler(null, "1.0", dir.getAbsolutePath(), true).uncaughtException(Thread.currentThread(), new RuntimeException());
        assertArrayEquals(new String[]{"DEBUG-1.0-0.stacktrace"}, storedFiles());
    }

    @Test
    public void registeringTwiceWrapsOnce() throws Exception {
        register();
        // A second registration doesn't wrap the handler around itself: one crash is handed on
        // once and stored once.
        register();
        crash(new RuntimeException());
        assertEquals(1, handedOn.size());
        assertEquals(1, storedFiles().length);
    }

    @Test
    public void pastTwentyStoredCrashesNoneIsWrittenButItIsStillHandedOn() throws Exception {
        register();
        // With 21 files already stored, the crash writes no new file but is still handed on.
        for (int i = 0; i < 21; i++) assertTrue(new File(dir, "1.0-" + i + ".stacktrace").createNewFile());
        crash(new RuntimeException());
        assertEquals(21, storedFiles().length);
        assertEquals(1, handedOn.size());
    }

    @Test
    public void aFileThatDoesNotParseSendsNothingButIsDeleted() throws Exception {
        try (FileWriter writer = new FileWriter(new File(dir, "1.0-0.stacktrace"))) {
            // The stored file has a frame line that doesn't parse. Nothing is sent, not even an
            // empty list, yet the file is deleted.
            writer.write("VERSION1\nmodel\n15\njava.lang.RuntimeException\nmain\nheader\nnot a frame\n");
        }
        register();
        assertTrue(sent.isEmpty());
        assertEquals(0, storedFiles().length);
    }
}
