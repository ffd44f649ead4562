/*
 * Base for the screen tests. Before each test it loads stubs/sample-data.json into the database
 * and signs in the user that file names. Its helpers then start MainActivity, run the main looper,
 * switch screens through the options menu, read and write database paths, and find shown views by
 * their text. start must run before open, find(String), row, clickRow or dialog, since these all
 * use the activity field it sets; read, write and earned do not need an activity.
 */
package nkr.com.cactuscoin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs MainActivity on the sample data, signed in as alice, and reads its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public abstract class AppTest {

    /**
     * Kept so that tests can drive the lifecycle directly, for example pause and resume.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void loadSampleData() throws Exception {
        FirebaseAuth.getInstance().signInWithUid(StartApp.loadData("stubs/sample-data.json"));
    }

    protected MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then lets its first database callbacks run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        // Advances the main looper clock by 100 ms in all, in five steps, and runs the tasks that
        // fall due on the way, including tasks posted by earlier ones.
        for (int i = 0; i < 5; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens a screen of the options menu: 0 jobs, 1 survey, 2 earnings, 3 rewards, 4 invite, 5 profile. */
    protected void open(int screen) {
        // Robolectric's clickMenuItem takes a menu item id, so the screen number is passed as that
        // id.
        shadowOf(activity).clickMenuItem(screen);
        idle();
    }

    protected Object read(String path) {
        // A one-element array lets the anonymous listener hand its value out. The value stays null
        // if onCancelled fires or no callback runs before idle returns.
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Objects come back as maps and whole numbers as Long, which is why the tests
                // compare against values such as 1L.
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The view of the shown dialog fragment with this tag, or null. */
    protected View dialog(String tag) {
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, when its dialog is not created yet, or when
        // the dialog is dismissed.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    /** How many entries of this job the user's earning history holds, each of these coins. */
    protected int earned(String jobTitle, long coins) {
        int count = 0;
        // If alice has no earning history, read returns null and the values() call below throws.
        Map<?, ?> history = (Map<?, ?>) read("earning_history/alice");
        for (Object entry : history.values()) {
            if (jobTitle.equals(((Map<?, ?>) entry).get("job_title"))) {
                // The Long coins is compared with the stored value, so the test fails if any entry
                // of this job has another amount.
                assertEquals(coins, ((Map<?, ?>) entry).get("coin_amount"));
                count++;
            }
        }
        return count;
    }

    protected void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /** The shown view with this text, in the activity or else in the given root. */
    protected TextView find(String text) {
        // Searches only the activity window; a dialog has its own window, so a search inside a
        // dialog needs the overload with the dialog's view.
        return find(activity.getWindow().getDecorView(), text);
    }

    protected static TextView find(View root, String text) {
        // Depth-first search that returns the first match in child order. A match must have
        // exactly this text and must be shown, which means it and every ancestor are visible and
        // attached.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    protected View row(String text) {
        View view = find(text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    protected void clickRow(String text) {
        row(text).performClick();
        idle();
    }
}
