/*
 * Robolectric tests of the PollFish static API against a live activity. Each init variant posts
 * the creation of a SurveyPanel to the main looper, so the tests idle the looper through panelIn
 * before looking at the panel. They cover refusal of null input, hide and show before and after
 * the panel exists, replacement on each init, releaseMode against the debuggable flag, and when
 * attributes reach the panel.
 */
package com.pollfish.main;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pollfish.constants.Position;
import com.pollfish.layouts.SurveyPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollFishTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start and resume, so android.R.id.content
        // exists to hold the panel.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /** The panels placed in the layout, once the survey stand-in has made the last one. */
    private SurveyPanel panelIn(ViewGroup layout) {
        // Runs everything posted to the main looper, which is where the panel is made and where
        // hide and show take effect. A test that checks visibility right after such a call must
        // idle again.
        shadowOf(getMainLooper()).idle();
        SurveyPanel panel = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SurveyPanel) {
                // A second panel in one layout fails the test, which is how replacement on a
                // re-init is checked.
                if (panel != null) fail("more than one panel");
                panel = (SurveyPanel) layout.getChildAt(i);
            }
        }
        return panel;
    }

    @Test
    public void aNullKeyOrBuilderIsRefusedBeforeAnythingChanges() {
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        SurveyPanel panel = panelIn(content);
        try {
            // Both null inputs throw without touching state: the panel from the first init stays,
            // as the same instance, and is still open.
            new PollFish.ParamsBuilder(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            PollFish.initWith(activity, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertSame(panel, panelIn(content));
        assertTrue(PollFish.isPollfishPanelOpen());
    }

    @Test
    public void hideBeforeThePanelArrivesThenShow() {
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        // hide is called before the looper runs, yet it still applies to the panel once made, so
        // the panel starts GONE.
        PollFish.hide();
        SurveyPanel panel = panelIn(content);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(PollFish.isPollfishPanelOpen());
        PollFish.show();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(PollFish.isPollfishPanelOpen());
        PollFish.hide();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void hideOrShowFromAnotherThreadJustBeforeAnInit() throws Exception {
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        panelIn(content);
        // hide and then show run on another thread, which is joined before the next init. After
        // idling, the new panel is visible, so the last call made, show, is the one that holds.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PollFish.hide();
                PollFish.show();
            }
        });
        thread.start();
        thread.join();
        PollFish.init(activity, "key", Position.BOTTOM_RIGHT, 5);
        assertEquals(View.VISIBLE, panelIn(content).getVisibility());
    }

    @Test
    public void eachInitReplacesThePanelWithATrimmedKey() {
        PollFish.initWith(activity, new PollFish.ParamsBuilder("first").build());
        SurveyPanel first = panelIn(content);
        FrameLayout userLayout = new FrameLayout(activity);
        content.addView(userLayout);
        // The key "  second key " is stored trimmed as "second key", and the panel goes into
        // userLayout rather than the content view. The first panel has lost its parent.
        PollFish.customInit(activity, "  second key ", Position.BOTTOM_RIGHT, 5, userLayout);
        SurveyPanel second = panelIn(userLayout);
        assertEquals("second key", second.apiKey);
        assertNull(first.getParent());
        PollFish.init(activity, " third", Position.BOTTOM_RIGHT, 5);
        assertEquals("third", panelIn(content).apiKey);
        assertNull(second.getParent());
    }

    @Test
    public void releaseModeFollowsTheDebuggableFlagUnlessSet() {
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        // Traced values: without FLAG_DEBUGGABLE releaseMode is false, and with it, true. With the
        // flag set, the builder's releaseMode(true) gives false. After the flag is cleared again,
        // the five-argument init with true gives true.
        assertFalse(panelIn(content).releaseMode);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        assertTrue(panelIn(content).releaseMode);
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").releaseMode(true).build());
        assertFalse(panelIn(content).releaseMode);
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        PollFish.init(activity, "key", Position.BOTTOM_RIGHT, 5, true);
        assertTrue(panelIn(content).releaseMode);
    }

    @Test
    public void queriesAndAttributesNeedAPanel() {
        Map<String, String> attributes = Collections.singletonMap("age", "30");
        PollFish.initWith(activity, new PollFish.ParamsBuilder("key").build());
        // Before the looper runs there is no panel, so both queries are false and attributes set
        // now are lost: the panel arrives with null attributes. Once it exists, an empty map
        // leaves attributes null, and a non-empty map is handed over as the same instance.
        assertFalse(PollFish.isPollfishPanelOpen());
        assertFalse(PollFish.isPollfishPresent());
        PollFish.setAttributesMap(attributes);
        SurveyPanel panel = panelIn(content);
        assertNull(panel.attributes);
        assertTrue(PollFish.isPollfishPresent());
        PollFish.setAttributesMap(Collections.emptyMap());
        assertNull(panel.attributes);
        PollFish.setAttributesMap(attributes);
        assertSame(attributes, panel.attributes);
    }
}
