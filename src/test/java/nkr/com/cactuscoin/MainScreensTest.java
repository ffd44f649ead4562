/*
 * Drives MainActivity over the sample data through its six menu screens and the job lists on its
 * first screen. The tests check which rows, texts, colours and enabled states are shown, and what
 * clicks write to the database or launch. Tests that change data call write before start, or
 * before reopening a screen, so the screen loads the changed data. shown returns the fragment that
 * sits in the main content container.
 */
package nkr.com.cactuscoin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nkr.com.cactuscoin.fragments.InviteFragments.InviteFriendsFragment;
import nkr.com.cactuscoin.fragments.InviteFragments.InviteViewPagerFragment;
import nkr.com.cactuscoin.fragments.InviteFragments.MyReferralFragment;
import nkr.com.cactuscoin.fragments.JobCategoryViewPagerFragment;
import nkr.com.cactuscoin.fragments.MyEarningsFragment;
import nkr.com.cactuscoin.fragments.MyRewardsFragments.ViewPagerMyRewardsFragments;
import nkr.com.cactuscoin.fragments.ProfileFragment;
import nkr.com.cactuscoin.fragments.TakeSurveyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTest {

    private Fragment shown() {
        // Looks in the support fragment manager; dialogs are looked up in the framework manager
        // through AppTest.dialog.
        return activity.getSupportFragmentManager().findFragmentById(R.id.place_holder_content_main);
    }

    @Test
    public void opensOnTheJobTabsAndReachesEveryScreen() {
        start();
        assertTrue(shown() instanceof JobCategoryViewPagerFragment);
        assertNotNull(find("Top Picks"));
        assertNotNull(find("Quick Coins"));
        assertNotNull(find("Take Quiz"));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Moves the pager to page 1 in code, then selects tab 2, to check that selecting a tab
        // also moves the pager.
        pager.setCurrentItem(1);
        idle();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        Class<?>[] screens = {JobCategoryViewPagerFragment.class, TakeSurveyFragment.class, MyEarningsFragment.class,
                ViewPagerMyRewardsFragments.class, InviteFriendsFragment.class, ProfileFragment.class};
        // Runs from 5 down to 0, so each open switches away from the screen shown before it and
        // the loop ends back on the jobs screen.
        for (int i = screens.length - 1; i >= 0; i--) {
            open(i);
            assertEquals(screens[i], shown().getClass());
        }
    }

    /** How many lasting listeners the database stand-in holds at this path. */
    private static int listenersAt(String path) throws Exception {
        // Reads the private static LASTING_LISTENERS list of DatabaseReference by reflection.
        // Element 0 of each entry is a path, and only exact matches are counted, not child paths.
        Field field = DatabaseReference.class.getDeclaredField("LASTING_LISTENERS");
        field.setAccessible(true);
        int count = 0;
        for (Object[] entry : (List<Object[]>) field.get(null)) if (path.equals(entry[0])) count++;
        return count;
    }

    @Test
    public void withNobodySignedInEveryScreenStillOpens() {
        start();
        open(5);
        // Logout signs the user out, as profileShowsTheUserAndLogsOut checks. Every screen, and
        // the referral page of the invite screen, must then open without a user, and the jobs
        // screen shows the toast.
        find("Logout").performClick();
        for (int i = 0; i < 6; i++) open(i);
        open(4);
        find("View my referrals").performClick();
        idle();
        open(0);
        assertTrue(ShadowToast.showedToast("You are not authenticated"));
    }

    @Test
    public void leavingInviteOrProfileBeforeItsReadReturns() throws Exception {
        start();
        // As in a process whose first image is the user's picture.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        for (int screen : new int[]{4, 5}) {
            picasso.set(null, null);
            // For screen 4 and then screen 5, the test opens that screen and switches straight
            // back to jobs without idling. The screen is therefore gone before its database read
            // returns, and the later idle delivers that read to a fragment that was left. The test
            // passes if nothing throws and the jobs tabs are shown.
            for (int next : new int[]{screen, 0}) {
                shadowOf(activity).clickMenuItem(next);
                activity.getSupportFragmentManager().executePendingTransactions();
            }
            idle();
        }
        assertTrue(shown() instanceof JobCategoryViewPagerFragment);
    }

    @Test
    public void topPicksListsDailyAndAdTasks() {
        Map<String, Object> spin = new HashMap<>();
        spin.put("job_title", "Lucky Spin");
        spin.put("task_tag", 104);
        // Adds a fourth daily check-in job, d4, before start, so the Top Picks list must show it
        // next to the sample jobs.
        write("jobs/daily_check_in/d4", spin);
        start();
        assertNotNull(row("Lucky Spin"));
        View invite = row("Invite Friends");
        assertNotNull(find(invite, "Share the app with your friends"));
        assertNotNull(find(invite, "50"));
        // The invite row counts invitations sent out of 100. The sample starts at 3, and
        // theInviteTaskSharesTheAppAndCountsTheInvitation reads 4 after one share.
        assertNotNull(find(invite, "3/100"));
        View rate = row("Rate Us");
        assertTrue(rate.isEnabled());
        // Rate Us is a one-time task, so its row hides the invitation count view.
        assertEquals(View.GONE, rate.findViewById(R.id.tv_daily_check_in_invitation_count).getVisibility());
        assertNotNull(find(row("Watch a Video"), "A rewarded video"));
        assertNotNull(find(row("Tapjoy Ad"), "10"));
    }

    @Test
    public void aFinishedOneTimeTaskIsGreyedAndDisabled() {
        // d3 is the Rate Us job, as the rate task test shows when it reads that flag after a
        // click.
        write("users/alice/user_activity/jobs_finished/one_time_job/d3", true);
        start();
        View rate = row("Rate Us");
        assertFalse(rate.isEnabled());
        assertEquals(activity.getResources().getColor(R.color.gray), ((TextView) find(rate, "Rate Us")).getCurrentTextColor());
        assertNotNull(find(rate, "You are not eligible for the task.You have already completed the task."));
        // Only the finished job is greyed; the other rows stay enabled.
        assertTrue(row("Daily Bonus").isEnabled());
    }

    @Test
    public void takeQuizListsMicroTasksOrSaysThereAreNone() {
        start();
        assertNotNull(find(row("Capital Cities"), "15"));
        assertNull(find(activity.getString(R.string.no_jobs)));

        // Writing null deletes the micro tasks, and a second activity is started on the changed
        // data.
        write("jobs/micro_task", null);
        start();
        View empty = activity.findViewById(R.id.tv_take_quiz_empty_txt);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void myEarningsListsTheHistoryWithDatesOrSaysThereIsNone() throws Exception {
        start();
        open(2);
        View entry = row("Daily Bonus");
        // Formats a fixed epoch time with the default locale and zone in this pattern. The row
        // must show the same string, so the screen has to format dates the same way.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(1765000000000L);
        assertNotNull(find(entry, date));
        assertNotNull(find(entry, "30"));
        assertNull(find(activity.getString(R.string.no_earnings)));
        // Opening My Earnings again must not register another lasting listener at the history
        // path.
        int listening = listenersAt("earning_history/alice");
        open(2);
        assertEquals(listening, listenersAt("earning_history/alice"));

        // With the history deleted, reopening the screen shows the no_earnings text.
        write("earning_history/alice", null);
        open(2);
        assertNotNull(find(activity.getString(R.string.no_earnings)));
    }

    @Test
    public void aCoinCreditShowsInMyEarnings() {
        start();
        // Calls the activity's credit callback directly, with no task involved. The sample history
        // holds one entry, so the credit brings it to 2.
        activity.onCoinAmountUpdateListener("Quiz Winner", 7);
        idle();
        Map<?, ?> entries = (Map<?, ?>) read("earning_history/alice");
        assertEquals(2, entries.size());
        open(2);
        assertNotNull(find(row("Quiz Winner"), "7"));
    }

    @Test
    public void rewardsShowTheUsersCountryAndAClickRecordsARedeemRequest() {
        start();
        open(3);
        assertNotNull(find("Redeem Coins"));
        assertNotNull(find("My Rewards"));
        // Mobile Recharge is not listed for alice's sample country, which the profile shows as US.
        assertNull(find("Mobile Recharge"));
        clickRow("Gift Card $5");
        Map<?, ?> requests = (Map<?, ?>) read("users/alice/redeem_requests");
        // Takes the first redeem request; the sample starts with none, so it is the one this click
        // wrote.
        assertEquals(1L, ((Map<?, ?>) requests.values().iterator().next()).get("reward_tag"));
        assertEquals("Your redeem request has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardsFollowTheCountryOfTheUser() {
        // Country IN before start swaps the reward list: Mobile Recharge appears and the US gift
        // card goes.
        write("users/alice/country", "IN");
        start();
        open(3);
        assertNotNull(find("Mobile Recharge"));
        assertNull(find("Gift Card $5"));
    }

    @Test
    public void inviteScreenShowsTheCodeCopiesItSharesAndListsReferrals() {
        start();
        open(4);
        assertNotNull(find("alice@example.com"));
        assertNotNull(find("ALICE7"));
        // The referral count of 1 is shown, and the stored count still reads 1 after the screen
        // loads.
        assertNotNull(find("1"));
        assertEquals(1L, read("users/alice/referred_friend_count"));

        find("Copy code").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ALICE7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        find("Invite Friends").performClick();
        // The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying
        // a store link with the app package.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=nkr.com.cactuscoin"));

        find("View my referrals").performClick();
        idle();
        InviteViewPagerFragment pager = (InviteViewPagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(InviteFriendsFragment.FRAGMENT_VIEW_PAGER_INVITE);
        // View my referrals switches the invite pager to its second page.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.viewPager_invite)).getCurrentItem());
        assertNotNull(find("Carol White"));

        // Detaching and attaching each referral page rebuilds its view. Its list must still hold
        // exactly one row, the one sample referral, and not a second copy.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (!(page instanceof MyReferralFragment)) continue;
            pager.getChildFragmentManager().beginTransaction().detach(page).commitNow();
            pager.getChildFragmentManager().beginTransaction().attach(page).commitNow();
            idle();
            assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.rv_fm_my_referral)).getAdapter().getItemCount());
        }
    }

    @Test
    public void profileShowsTheUserAndLogsOut() {
        start();
        open(5);
        // Each value is also the assertion message, so a failure names the missing field.
        for (String field : new String[]{"Alice Green", "alice@example.com", "Female", "US", "2026-01-05"}) {
            assertNotNull(field, find(field));
        }
        find("Logout").performClick();
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
    }
}
