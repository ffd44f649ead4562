/*
 * Checks the survey screen, menu screen 1. Clicking the sample's Shopping Survey row opens the
 * PollFish survey panel, and a survey row hands its task_tag to its click listener as a string.
 */
package nkr.com.cactuscoin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.main.PollFish;

import org.junit.Test;

import nkr.com.cactuscoin.fragments.TakeSurveyFragment;
import nkr.com.cactuscoin.model.OnAnswerSurveyListItemClicked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SurveyTest extends AppTest {

    @Test
    public void aSurveyClickShowsTheSurveyPanel() {
        start();
        open(1);
        clickRow("Shopping Survey");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The panel is expected as the last child added to the window's content view.
        View panel = content.getChildAt(content.getChildCount() - 1);
        assertTrue(panel instanceof com.pollfish.layouts.SurveyPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(PollFish.isPollfishPanelOpen());
        assertTrue(PollFish.isPollfishPresent());
    }

    @Test
    public void aSurveyRowHandsOnItsTaskTag() {
        // Writes a numeric tag so the test can check it arrives at the listener as the string
        // "401".
        write("jobs/answer_survey/s1/task_tag", 401);
        start();
        open(1);
        RecyclerView list = activity.findViewById(R.id.rv_fm_take_surveys);
        TakeSurveyFragment.AnswerSurveyListViewHolder holder =
                (TakeSurveyFragment.AnswerSurveyListViewHolder) list.getChildViewHolder(row("Shopping Survey"));
        final String[] tag = {null};
        // Swaps in a listener that only records the tag, so the click opens no survey.
        holder.setClickListener(new OnAnswerSurveyListItemClicked() {
            @Override
            public void onAnswerSurveyListItemClicked(String taskTag) {
                tag[0] = taskTag;
            }
        });
        holder.itemView.performClick();
        assertEquals("401", tag[0]);
    }
}
