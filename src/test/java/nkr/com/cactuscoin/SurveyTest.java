package nkr.com.cactuscoin;

import android.view.View;
import android.view.ViewGroup;

import com.pollfish.main.PollFish;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SurveyTest extends AppTest {

    @Test
    public void aSurveyClickShowsTheSurveyPanel() {
        start();
        open(1);
        clickRow("Shopping Survey");
        ViewGroup content = activity.findViewById(android.R.id.content);
        View panel = content.getChildAt(content.getChildCount() - 1);
        assertTrue(panel instanceof com.pollfish.layouts.a_2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(PollFish.isPollfishPanelOpen());
        assertTrue(PollFish.isPollfishPresent());
    }
}
