/*
 * Gates four ad tasks, chosen by an int tag from 201 to 204 in the arguments, behind a one-minute
 * wait per task. Each task stores its last watch time under its own key in a shared preferences
 * file, with 0 meaning ready. onCreateView asks checkIfUserAlreadyWatchedTheAd, which loads the
 * task's time into watchedTimestamp. If a time is set, showTheTimeDiff counts down; otherwise
 * letUserWatchTheAd installs a Watch button that starts the ad and calls recordTime. The host
 * activity supplies the coin listener, the Tapjoy click listener and the Tapjoy video listener.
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
import com.tapjoy.TJPlacementVideoListener;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;
import nkr.com.cactuscoin.model.OnTapjoyVideoPlayContentClicked;
import nkr.com.cactuscoin.utils.HelperUtils;

public class WatchAdRestrictionDialogFragment extends DialogFragment {

    /**
     * Preference keys, one per tag: 201 interstitial, 202 rewarded video, 203 Tapjoy interstitial,
     * 204 Tapjoy video play.
     */
    String appodealInterestitialKey = "appodeal_interestitial", appodealRewardedVideoKey = "appodeal_rewarded_video",
            tapjoyInterestitialKey = "tapjoy_interestitial", tapjoyVideoPlayKey = "tapjoy_videoplay";
    public final static String TIME_DELAY_TASK_TAG = "task_tag";
    public static final String TIME_DELAY_FOR_TASK_FRAGMENT = "time_delay_fragment_dialog";
    /**
     * Same file name as the other timestamp dialogs, but these keys differ from theirs.
     */
    public static final String TIMESTAMP_SHARED_PREFERENCE = "timestamp_shared_preference";
    // UI Items
    private TextView mTaskTitle, mTaskDesc, mTimerTv;
    private Button mCloseBtn;
    private ImageView mCoverImage;

    TJPlacementVideoListener tapjoyVideoListener;
    OnTapjoyVideoPlayContentClicked tapjoyVideoClickListener;

    private SharedPreferences recordedTimeSharedPref;
    SharedPreferences.Editor prefsEditor;
    /**
     * watchedTimestamp is written by checkIfUserAlreadyWatchedTheAd and must be loaded before
     * showTheTimeDiff uses it; lastRecordedTime only keeps the most recent recordTime value.
     */
    long lastRecordedTime, watchedTimestamp;
    /**
     * Defaults to 0 when no arguments are given; with an unknown tag the dialog shows the Watch
     * state, but the click matches no case and nothing happens.
     */
    int taskTag;
    OnCoinAmountUpdate coinUpdateListener;
    CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            taskTag = getArguments().getInt(TIME_DELAY_TASK_TAG);
        }
        recordedTimeSharedPref = getActivity().getApplicationContext().getSharedPreferences(TIMESTAMP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        coinUpdateListener = (OnCoinAmountUpdate)getActivity();
        // The host activity must implement OnCoinAmountUpdate, OnTapjoyVideoPlayContentClicked and
        // TJPlacementVideoListener; if any one is missing, its cast throws ClassCastException.
        tapjoyVideoClickListener = (OnTapjoyVideoPlayContentClicked)getActivity();
        tapjoyVideoListener = (TJPlacementVideoListener)getActivity();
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

        // Set Title
        mTaskTitle.setText("Watch Video Ad");
        //Choose Watch the ad or just display time left
        if(checkIfUserAlreadyWatchedTheAd()){
            // In the waiting state the button only dismisses; onFinish later replaces this
            // listener.
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
            switch (taskTag){
                case 202:
                    // The key is passed along so onFinish resets only this task's entry.
                    showTheTimeDiff(watchedTimestamp, appodealRewardedVideoKey);
                    break;
                case 201:
                    showTheTimeDiff(watchedTimestamp, appodealInterestitialKey);
                    break;
                case 203:
                    showTheTimeDiff(watchedTimestamp, tapjoyInterestitialKey);
                    break;
                case 204:
                    showTheTimeDiff(watchedTimestamp, tapjoyVideoPlayKey);
                    break;
            }
        }else {
            letUserWatchTheAd();
        }
        return pop_up_view;
    }

    private void showTheTimeDiff(long watchedAt, final String keyToRemove) {

        // Waits 60000 ms from the stored watch time. Example: watched at T and opened at T + 20000
        // gives diff = 40000, shown by onTick as 0h 0m 40s and counting down each second; diff <=
        // 0 calls onFinish immediately.
        long oneMinuteDelay = 60000L,
                expectedTime = watchedAt + oneMinuteDelay,
                currentSystemTime = System.currentTimeMillis();
        long diff = expectedTime - currentSystemTime;

        countDownTimer = new CountDownTimer(diff, 1000) {
            public void onTick(long millisUntilFinished) {
                String hms = (int) (millisUntilFinished / 3600000L) + "h "
                        + (int) (millisUntilFinished / 60000L) % 60 + "m "
                        + (int) (millisUntilFinished / 1000L) % 60 + "s ";
                mTimerTv.setText(hms);
            }

            public void onFinish() {
                // Stores 0 so the task counts as ready on the next opening, then switches the view
                // to the ready texts.
                prefsEditor = recordedTimeSharedPref.edit();
                prefsEditor.putLong(keyToRemove,0);
                prefsEditor.apply();
                mTimerTv.setVisibility(View.GONE);
                mTaskDesc.setText("Your ad is ready.");
                mCloseBtn.setText("Watch");
                // Clicking here calls letUserWatchTheAd, which sets the same texts and replaces
                // this listener with the one that starts the ad for taskTag.
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        letUserWatchTheAd();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void letUserWatchTheAd(){
        // display Ad is ready, watch ad and close btn,
        mTimerTv.setVisibility(View.GONE);
        mTaskDesc.setText("Your ad is ready.");
        mCloseBtn.setText("Watch");
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case starts its ad, records the time and then dismisses; for 201 show runs
                // before recordTime, while showAppodealRewardedAd records first.
                switch (taskTag){
                    case 202:
                        // Record and show rewraded Video ad
                        showAppodealRewardedAd();
                        getDialog().dismiss();
                        break;
                    case 201:
                        Appodeal.show(getActivity(), Appodeal.INTERSTITIAL);
                        recordTime(appodealInterestitialKey);
                        //show Interestitial ad and record timestamp
                        getDialog().dismiss();
                        break;
                    case 203:
                        new HelperUtils(getActivity()).callShowInterestial(tapjoyVideoListener, coinUpdateListener);
                        recordTime(tapjoyInterestitialKey);
                        getDialog().dismiss();
                        break;
                    case 204:
                        // The host activity starts the Tapjoy video itself; this dialog only
                        // records the time.
                        tapjoyVideoClickListener.onTapjoyVideoPlayContentClicked();
                        recordTime(tapjoyVideoPlayKey);
                        getDialog().dismiss();
                        break;
                }
            }
        });
    }

    private void showAppodealRewardedAd() {
        // show Rewarded video and record the timestamp
        recordTime(appodealRewardedVideoKey);
        if(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)){
            Appodeal.show(getActivity(),Appodeal.REWARDED_VIDEO);
        }
        // Registered after show is requested; only onRewardedVideoFinished has a body, crediting
        // 10 coins with the label Rewarded Video.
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
                coinUpdateListener.onCoinAmountUpdateListener("Rewarded Video",10);
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }
        });
    }

    /**
     * Stores the current time under the given key; apply updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    private void recordTime(String featureKey) {
        lastRecordedTime = System.currentTimeMillis();
        prefsEditor = recordedTimeSharedPref.edit();
        prefsEditor.putLong(featureKey,lastRecordedTime);
        prefsEditor.apply();
    }

    private boolean checkIfUserAlreadyWatchedTheAd() {
        // Loads the tag's stored time into watchedTimestamp as a side effect and reports whether
        // it is non-zero; unknown tags return false and leave watchedTimestamp unchanged.
        switch (taskTag){
            case 202:
                watchedTimestamp = recordedTimeSharedPref.getLong(appodealRewardedVideoKey,0);
                return watchedTimestamp != 0;
            case 201:
                watchedTimestamp = recordedTimeSharedPref.getLong(appodealInterestitialKey,0);
                return watchedTimestamp != 0;
            case 203:
                watchedTimestamp = recordedTimeSharedPref.getLong(tapjoyInterestitialKey,0);
                return watchedTimestamp != 0;
            case 204:
                watchedTimestamp = recordedTimeSharedPref.getLong(tapjoyVideoPlayKey,0);
                return watchedTimestamp != 0;
            default:
                break;
        }
        return false;
    }

}
