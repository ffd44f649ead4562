/*
 * loadData also serves AppTest before each test. toValue turns nested JSON objects into maps with
 * sorted keys, and passes any other value, including arrays, as it is. start alternates real
 * sleeps with looper time until the screen settles, prints every visible text of the window and of
 * the latest dialog, and draws the decor view into a PNG.
 */
package nkr.com.cactuscoin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: runs the app under Robolectric, its host here. It fills the database stand-in from a
 * JSON file (-Ddata=path, stubs/sample-data.json by default), signs in the file's
 * "signed_in_user", starts MainActivity, prints what the screen shows and saves a screenshot as
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String uid = loadData(System.getProperty("data", "stubs/sample-data.json"));
        // A file without signed_in_user leaves nobody signed in.
        if (uid != null) FirebaseAuth.getInstance().signInWithUid(uid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds give 1 s of real time for Picasso's threads and 2 s of looper time for the
        // callbacks they post.
        for (int i = 0; i < 20; i++) {
            // Picasso decodes the icons on its own threads.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, so its texts are collected from its decor view after a
        // marker line.
        if (dialog != null && dialog.isShowing()) collectText(dialog.getWindow().getDecorView(), text.append("\n and a dialog:"));
        System.out.println("The screen shows:" + text);

        // Robolectric's NATIVE graphics mode on this class lets draw produce real pixels at the
        // laid-out size of the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** Puts the file's data in the database stand-in; returns its "signed_in_user". */
    public static String loadData(String path) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        // The key is removed so it is not stored as a database node.
        String uid = json.optString("signed_in_user", null);
        json.remove("signed_in_user");
        // Setting the value at the root replaces all the database data with the file's content.
        FirebaseDatabase.getInstance().getReference().setValue(toValue(json));
        return uid;
    }

    private static Object toValue(Object json) throws Exception {
        if (!(json instanceof JSONObject)) return json;
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(((JSONObject) json).get(key)));
        }
        return map;
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not visible is skipped together with all its children, so the collected
        // text matches what is on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
