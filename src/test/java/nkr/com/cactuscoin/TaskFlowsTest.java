/*
 * Walks the job rows of the first screen through their dialogs and side effects. It covers the
 * daily bonus and its 24-hour countdown, the invite and rate tasks, four ad tasks with their wait,
 * the timed interstitial dialog, and the install and run offer. Each flow clicks a row, finds the
 * dialog by tag, presses its button, then checks coins with earned, flags with read, and the
 * intents and toasts that were started. Countdowns are passed by moving the looper clock, and
 * cooldowns are preset through SharedPreferences.
 */
package nkr.com.cactuscoin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nkr.com.cactuscoin.fragments.DialogFragments.LocalTaskPopupDialogForEligibleFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.NotEligibleForTaskPopupDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.TimeDelayToFinishTaskDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.UserDailyBonusDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.WatchAdRestrictionDialogFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskFlowsTest extends AppTest {

    private Button bonusButton() {
        // Clicks the row each time, so a second call opens the dialog again with a button label
        // based on the stored claim time.
        clickRow("Daily Bonus");
        return dialog(UserDailyBonusDialogFragment.DAILY_CHECK_IN_DIALOG).findViewById(R.id.btn_pop_up_close);
    }

    private View adDialog(String row) {
        clickRow(row);
        return dialog(WatchAdRestrictionDialogFragment.TIME_DELAY_FOR_TASK_FRAGMENT);
    }

    private void watch(String row) {
        Button button = adDialog(row).findViewById(R.id.btn_pop_up_close);
        // The label is "Watch" only outside the cooldown, so watch fails if an earlier watch is
        // still cooling down.
        assertEquals("Watch", button.getText().toString());
        button.performClick();
        idle();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so the app sees that app as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void theDailyBonusCreditsThirtyCoinsThenCountsDownADay() {
        start();
        bonusButton().performClick();
        idle();
        // The sample already holds one Daily Bonus entry of 30 coins, so earned returns 2 after
        // the claim, and 2 - 1 = 1 new credit.
        assertEquals(1, earned("Daily Bonus", 30) - 1);

        Button close = bonusButton();
        assertEquals("Close", close.getText().toString());
        View dialog = dialog(UserDailyBonusDialogFragment.DAILY_CHECK_IN_DIALOG);
        // Reopened right after claiming, the countdown starts just under a day.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_pop_up_count_down_timer)).getText().toString().startsWith("23h 59m"));
        // Moving the clock a full day ends the countdown and turns the button back to "Claim".
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(24));
        assertEquals("Claim", close.getText().toString());
    }

    @Test
    public void aClosedBonusDialogStopsItsCountdown() {
        start();
        bonusButton().performClick();
        idle();
        Button close = bonusButton();
        TextView timer = dialog(UserDailyBonusDialogFragment.DAILY_CHECK_IN_DIALOG).findViewById(R.id.tv_dialog_pop_up_count_down_timer);
        String shown = timer.getText().toString();
        // After close, 3 seconds of looper time must leave the text unchanged, which shows the
        // countdown stopped ticking.
        close.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void aBonusClaimedOverADayAgoCanBeClaimedAgain() {
        start();
        // Stores a claim two days back (2 × 86,400,000 ms) before the row is clicked, so the
        // dialog offers "Claim" at once.
        activity.getSharedPreferences(UserDailyBonusDialogFragment.COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putLong("TIME_CLICKED", System.currentTimeMillis() - 2 * 86400000L).apply();
        assertEquals("Claim", bonusButton().getText().toString());
    }

    @Test
    public void theInviteTaskSharesTheAppAndCountsTheInvitation() {
        start();
        clickRow("Invite Friends");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // invitation_sent goes from the sample's 3 to 4.
        assertEquals(4L, read("users/alice/user_activity/invitation_sent"));
    }

    @Test
    public void theRateTaskOpensTheStoreAndPaysOnce() {
        start();
        clickRow("Rate Us");
        // The first click opens the store page for the app and marks d3 finished.
        assertEquals("market://details?id=nkr.com.cactuscoin", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(true, read("users/alice/user_activity/jobs_finished/one_time_job/d3"));
        clickRow("Rate Us");
        // The second click pays nothing more, so a single Rate Us entry of 20 remains.
        assertEquals(1, earned("Rate Us", 20));
        open(0);
        // Reopening the jobs screen reloads the list with d3 finished, so the row is disabled.
        assertFalse(row("Rate Us").isEnabled());
    }

    @Test
    public void adTasksShowTheirAdsAndCreditCoins() {
        start();
        watch("Watch a Video");
        // Watch a Video is booked as "Rewarded Video" with 10 coins.
        assertEquals(1, earned("Rewarded Video", 10));
        watch("Watch an Ad");
        // Watch an Ad is checked only through its toast, with no coin check.
        assertTrue(ShadowToast.showedToast("Interstitial ad"));
        watch("Tapjoy Ad");
        assertTrue(ShadowToast.showedToast("Ad: interstitial"));
        assertEquals(1, earned("Tapjoy Interstitial", MainActivity.TAPJOY_INTERSTITIAL_COINS));
        watch("Tapjoy Video");
        assertEquals(1, earned("Tapjoy Video", MainActivity.TAPJOY_VIDEO_COINS));
    }

    @Test
    public void anAdWaitsAMinuteBeforeItCanBeWatchedAgain() {
        start();
        watch("Watch a Video");
        View dialog = adDialog("Watch a Video");
        Button button = dialog.findViewById(R.id.btn_pop_up_close);
        assertEquals("Close", button.getText().toString());
        // Just after a watch, "0h 0m 5" accepts 50 to 59 seconds left of the one-minute wait.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_pop_up_count_down_timer)).getText().toString().startsWith("0h 0m 5"));
        // 61 seconds passes the wait, so the button reads "Watch" again and a second watch adds a
        // second entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Watch", button.getText().toString());
        watch("Watch a Video");
        assertEquals(2, earned("Rewarded Video", 10));
    }

    @Test
    public void theTimedAdDialogOffersTheInterstitialAgainAfterItsCooldown() {
        start();
        // Stores an interstitial watch at the current time, so the dialog shown below opens inside
        // its cooldown with "Close".
        activity.getSharedPreferences(TimeDelayToFinishTaskDialogFragment.COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putLong("TIME_CLICKED_FOR_INTERESTITIAL_COIN", System.currentTimeMillis()).apply();
        TimeDelayToFinishTaskDialogFragment dialog = new TimeDelayToFinishTaskDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TimeDelayToFinishTaskDialogFragment.TIME_DELAY_TASK_TAG, 201);
        dialog.setArguments(bundle);
        // Shown through the framework fragment manager under the same tag the rows use.
        dialog.show(activity.getFragmentManager(), TimeDelayToFinishTaskDialogFragment.TIME_DELAY_FOR_TASK_FRAGMENT);
        idle();
        Button button = dialog.getView().findViewById(R.id.btn_pop_up_close);
        assertEquals("Close", button.getText().toString());
        // 181 seconds of looper time must be past the cooldown, since the button turns back to
        // "Watch".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("Watch", button.getText().toString());
    }

    @Test
    public void installAndRunPaysOnceWhenTheUserComesBackWithTheApp() {
        start();
        clickRow("Cactus Runner");
        dialog(LocalTaskPopupDialogForEligibleFragment.POP_UP_FOR_ELIGIBLE_DIALOG).findViewById(R.id.btn_dialog_eligible_earn).performClick();
        // The Earn button opens the store page for the offer's package, com.example.cactusrunner.
        assertEquals("market://details?id=com.example.cactusrunner", shadowOf(activity).getNextStartedActivity().getDataString());
        // Pausing, installing, then resuming copies a user who comes back from the store with the
        // app installed; the resume pays and marks i1 finished.
        controller.pause();
        install("com.example.cactusrunner");
        controller.resume();
        idle();
        assertEquals(1, earned("Install and Run", MainActivity.INSTALL_N_RUN_COINS));
        assertEquals(true, read("users/alice/user_activity/jobs_finished/install_n_run/i1"));
        // A second pause and resume finds i1 finished and pays nothing more, so the count stays 1.
        controller.pause().resume();
        idle();
        assertEquals(1, earned("Install and Run", MainActivity.INSTALL_N_RUN_COINS));

        clickRow("Cactus Runner");
        // Once finished, the row opens the not-eligible dialog instead of the earn dialog.
        assertNotNull(dialog(NotEligibleForTaskPopupDialogFragment.NOT_ELIGIBLE_FOR_TASK_DIALOG));
        assertNull(dialog(LocalTaskPopupDialogForEligibleFragment.POP_UP_FOR_ELIGIBLE_DIALOG));
    }

    @Test
    public void anOfferWithoutAPackageOrForAnInstalledAppPaysNothing() {
        // Installed before start, so pressing Earn only shows a message in the timer text, hides
        // the button and starts nothing.
        install("com.example.cactusrunner");
        start();
        clickRow("Cactus Runner");
        View dialog = dialog(LocalTaskPopupDialogForEligibleFragment.POP_UP_FOR_ELIGIBLE_DIALOG);
        dialog.findViewById(R.id.btn_dialog_eligible_earn).performClick();
        assertEquals("The app already installed on your phone",
                ((TextView) dialog.findViewById(R.id.tv_dialog_pop_up_count_down_timer)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_eligible_earn).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty package name makes the row show a toast instead of a dialog; idle lets the list
        // reload the changed job first.
        write("jobs/install_n_run/i1/app_package_name", "");
        idle();
        clickRow("Cactus Runner");
        assertEquals("Will be available soon", ShadowToast.getTextOfLatestToast());
    }
}
