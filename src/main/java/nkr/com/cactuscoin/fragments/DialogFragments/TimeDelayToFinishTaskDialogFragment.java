/*
 * Shows a countdown dialog that limits how often one of three ad tasks can be started; the task is
 * picked by an int tag passed in the arguments. Each task keeps its last click time in a shared
 * preferences file under its own key, and 0 means the task is available. onCreateView loads the
 * three stored times, and showUserIfEligibleForCoin routes to the method for the task. That method
 * either offers a Watch button that stores the current time, or starts a timer through
 * showTheTimeDiff that ends three minutes after the stored time. When the timer finishes it writes
 * 0 back and calls the router again, so the open dialog switches to the ready state in place.
 */
package nkr.com.cactuscoin.fragments.DialogFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;

public class TimeDelayToFinishTaskDialogFragment extends DialogFragment {

    /**
     * Argument key under which callers pass the task tag; onCreate reads it with getInt, so a
     * missing entry yields 0 and no layout variant is chosen.
     */
    public final static String TIME_DELAY_TASK_TAG = "task_tag";
    public static final String TIME_DELAY_FOR_TASK_FRAGMENT = "time_delay_fragment_dialog";
    /**
     * Name of the preferences file; the daily bonus dialog opens the same file and also uses the
     * key TIME_CLICKED, so a timestamp written by either dialog is read by the other.
     */
    public static final String COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE = "timestamp_shared_preference";
    // UI Items
    private TextView mTaskTitle, mTaskDesc, mTimerTv;
    private Button mCloseBtn;
    private ImageView mCoverImage;
    private SharedPreferences timestampSharedPref;
    SharedPreferences.Editor prefsEditor;
    long rewardedVideoClickTime;
    /**
     * Boxed copies of the stored click times, loaded in onCreateView; comparisons with 0 unbox
     * them, and a stored value of 0 marks the task as available.
     */
    Long rewardedVideoTimestamp, interstitialTimestamp, tapjoyTimestamp;
    long interstitialClickTime;
    OnCoinAmountUpdate coinUpdateListener;
    long tapjoyClickTime;
    /**
     * Selects the task: 201, 202 or 203; any other value matches no case in
     * showUserIfEligibleForCoin, so the inflated layout is left as it is.
     */
    int taskTag;
    /**
     * Holds the timer started by showTheTimeDiff so onDestroyView can cancel it.
     */
    CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            taskTag = getArguments().getInt(TIME_DELAY_TASK_TAG);
        }

        // Uses the application context to open the preferences file; MODE_PRIVATE limits the file
        // to this app.
        timestampSharedPref = getActivity().getApplicationContext().getSharedPreferences(COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The host activity must implement OnCoinAmountUpdate, otherwise this cast throws
        // ClassCastException when the dialog is created.
        coinUpdateListener = (OnCoinAmountUpdate)getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View pop_up_view = inflater.inflate(R.layout.dialog_pop_up, container, false);
        // View Initializations
        mTaskTitle = (TextView) pop_up_view.findViewById(R.id.tv_dialog_pop_up_task_title);
        mTaskDesc = (TextView) pop_up_view.findViewById(R.id.tv_dialog_pop_up_task_sub_title);
        mTimerTv = (TextView) pop_up_view.findViewById(R.id.tv_dialog_pop_up_count_down_timer);
        mCloseBtn = (Button) pop_up_view.findViewById(R.id.btn_pop_up_close);

        // Stored values are read each time the view is created, so a reopened dialog reflects
        // clicks saved since the fragment's onCreate.
        rewardedVideoTimestamp = timestampSharedPref.getLong("TIME_CLICKED",0);
        interstitialTimestamp = timestampSharedPref.getLong("TIME_CLICKED_FOR_INTERESTITIAL_COIN",0);
        tapjoyTimestamp = timestampSharedPref.getLong("TIME_CLICKED_FOR_TAPJOY_INTERESTITIAL_COIN",0);
        // Set Title
        mTaskTitle.setText("Watch Video Ad");

        // set Variant Layout
        showUserIfEligibleForCoin();
        return pop_up_view;
    }

    private void showUserIfEligibleForCoin() {
        // Dispatches on the tag; the timer's onFinish calls this again after clearing the stored
        // time, and the task method then takes its ready branch.
        switch (taskTag){
            case 202:
                showAppodealRewaredVideoad();
                break;
            case 201:
                showAppodealInterestitialad();
                break;
            case 203:
                showTapjoyInterestitialAd();
                break;
        }
    }

    private void showTapjoyInterestitialAd() {
        // Zero means no recorded click, so the Watch button is shown. Clicking stores the current
        // time under the Tapjoy key and dismisses, so the next opening of this dialog shows the
        // countdown.
        if (tapjoyTimestamp == 0){
            mTaskDesc.setText(R.string.ad_ready);
            mCloseBtn.setText(R.string.watch_ad_btn);
            mTimerTv.setVisibility(View.GONE);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapjoyClickTime = System.currentTimeMillis();
                    prefsEditor = timestampSharedPref.edit();
                    prefsEditor.putLong("TIME_CLICKED_FOR_TAPJOY_INTERESTITIAL_COIN",tapjoyClickTime);
                    prefsEditor.apply();
                    getDialog().dismiss();

                }
            });
        }else {
            // A click is on record: start the countdown and make the button only close the dialog.
            mTaskDesc.setText(R.string.time_delay_for_watching_ad);
            showTheTimeDiff(tapjoyTimestamp, 203);
            mCloseBtn.setText("Close");
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

        }
    }

    private void showAppodealInterestitialad() {
        if (interstitialTimestamp == 0){
            mTaskDesc.setText(R.string.ad_ready);
            mCloseBtn.setText(R.string.watch_ad_btn);
            mTimerTv.setVisibility(View.GONE);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interstitialClickTime = System.currentTimeMillis();
                    prefsEditor = timestampSharedPref.edit();
                    prefsEditor.putLong("TIME_CLICKED_FOR_INTERESTITIAL_COIN",interstitialClickTime);
                    prefsEditor.apply();
                    // The timestamp is saved with apply before the ad is requested, so the
                    // three-minute wait starts whatever the show call does.
                    Appodeal.show(getActivity(), Appodeal.INTERSTITIAL);
                    getDialog().dismiss();

                }
            });
        }else {
            mTaskDesc.setText(R.string.time_delay_for_watching_ad);
            showTheTimeDiff(interstitialTimestamp, 201);
            mCloseBtn.setText("Close");
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

        }
    }

    private void showAppodealRewaredVideoad() {
        if (rewardedVideoTimestamp == 0){
            mTaskDesc.setText(R.string.ad_ready);
            mCloseBtn.setText(R.string.watch_ad_btn);
            mTimerTv.setVisibility(View.GONE);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rewardedVideoClickTime = System.currentTimeMillis();
                    prefsEditor = timestampSharedPref.edit();
                    prefsEditor.putLong("TIME_CLICKED",rewardedVideoClickTime);
                    prefsEditor.apply();
                    // The ad is shown only if Appodeal reports a loaded rewarded video; the click
                    // time is saved either way, so the wait starts even when nothing is shown.
                    if(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)){
                        Appodeal.show(getActivity(),Appodeal.REWARDED_VIDEO);
                    }
                    Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                        @Override
                        public void onRewardedVideoLoaded(boolean b) {

                        }

                        @Override
                        public void onRewardedVideoFailedToLoad() {

                        }

                        @Override
                        public void onRewardedVideoShown() {

                        }

                        @Override
                        public void onRewardedVideoFinished(double v, String s) {

                        }

                        @Override
                        public void onRewardedVideoClosed(boolean b) {

                        }

                        @Override
                        public void onRewardedVideoExpired() {

                        }
                    });

                }
            });
        }else {
            mTaskDesc.setText(R.string.time_delay_for_watching_ad);
            // Tag 202 tells onFinish which key to clear.
            showTheTimeDiff(rewardedVideoTimestamp, 202);
            mCloseBtn.setText("Close");
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

        }
    }

    /**
     * Counts down to lastClaimedTimestamp plus 180000 ms, which is three minutes. Example: a click
     * at T and an opening at T + 60000 gives diff = 120000, so the timer runs about two minutes
     * with one tick per second. If the wait has already passed, diff is zero or negative and
     * CountDownTimer calls onFinish right away, which clears the key at once.
     */
    private void showTheTimeDiff(long lastClaimedTimestamp, final int currentDialogTag) {
        long delay = 180000L,
                expectedTime = lastClaimedTimestamp + delay,
                currentSystemTime = System.currentTimeMillis();
        long diff = expectedTime - currentSystemTime;

        countDownTimer = new CountDownTimer(diff, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining ms into whole hours, minutes mod 60 and seconds mod 60; for
                // 125000 ms this gives 0h 2m 5s.
                String hms = (int) (millisUntilFinished / 3600000L) + "h "
                        + (int) (millisUntilFinished / 60000L) % 60 + "m "
                        + (int) (millisUntilFinished / 1000L) % 60 + "s ";
                mTimerTv.setText(hms);
            }
            public void onFinish() {
                switch (currentDialogTag){
                    case 202:
                        // Writes 0 to mark the task as available, then re-reads it so the field
                        // matches storage before re-routing; apply updates the in-memory
                        // preferences at once, so the read sees 0.
                        prefsEditor= timestampSharedPref.edit();
                        prefsEditor.putLong("TIME_CLICKED",0);
                        prefsEditor.apply();

                        rewardedVideoTimestamp = timestampSharedPref.getLong("TIME_CLICKED",0);
                        showUserIfEligibleForCoin();
                        break;
                    case 201:
                        prefsEditor= timestampSharedPref.edit();
                        prefsEditor.putLong("TIME_CLICKED_FOR_INTERESTITIAL_COIN",0);

                        prefsEditor.apply();

                        interstitialTimestamp = timestampSharedPref.getLong("TIME_CLICKED_FOR_INTERESTITIAL_COIN",0);
                        showUserIfEligibleForCoin();
                        break;
                    case 203:
                        prefsEditor= timestampSharedPref.edit();
                        prefsEditor.putLong("TIME_CLICKED_FOR_TAPJOY_INTERESTITIAL_COIN",0);
                        prefsEditor.apply();
                        // Sets the field directly instead of re-reading it; the result is the same
                        // 0 that was just stored.
                        tapjoyTimestamp = 0l;
                        showUserIfEligibleForCoin();

                        break;
                }
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so onTick and onFinish do not update views that have been torn down; the
        // timer is null when no countdown was started.
        if (countDownTimer != null) countDownTimer.cancel();
    }

}
