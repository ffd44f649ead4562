/*
 * Shows the daily bonus dialog. If no claim time is stored, it offers a Claim button that records
 * the current time and credits 30 coins through the host activity; otherwise it counts down to 24
 * hours after the stored claim. When the countdown ends, onFinish stores 0, reloads the field and
 * calls showUserIfEligibleForCoin again, which switches the same view to the Claim state.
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

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;

public class UserDailyBonusDialogFragment extends DialogFragment {
    // UI Items
    private TextView mTaskTitle, mTaskDesc, mTimerTv;
    private Button mCloseBtn;
    private ImageView mCoverImage;
    public static final String DAILY_CHECK_IN_DIALOG = "daily_check_in_dialog";
    /**
     * Same file name as the ad delay dialog, and the claim time uses its TIME_CLICKED key as well,
     * so both dialogs see each other's writes.
     */
    public static final String COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE = "timestamp_shared_preference";
    private SharedPreferences timestampSharedPref;
    long claimTimestamp;
    SharedPreferences.Editor prefsEditor;
    OnCoinAmountUpdate coinUpdateListener;
    /**
     * Loaded in onCreateView; 0 means a bonus can be claimed.
     */
    Long lastClaimedTimestamp;
    CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timestampSharedPref = getActivity().getApplicationContext().getSharedPreferences(COIN_CLAIMED_TIMESTAMP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The host activity must implement OnCoinAmountUpdate or this cast throws
        // ClassCastException.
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

        lastClaimedTimestamp = timestampSharedPref.getLong("TIME_CLICKED",0);
        // set Variant Layout
       showUserIfEligibleForCoin();
        return pop_up_view;
    }

    private void showUserIfEligibleForCoin() {
        // Zero branch: the claim time is stored before crediting, so reopening the dialog shows
        // the countdown.
        if (lastClaimedTimestamp == 0){
            mTaskDesc.setText(R.string.daily_bouns);
            mCloseBtn.setText("Claim");
            mTimerTv.setVisibility(View.GONE);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    claimTimestamp = System.currentTimeMillis();
                    prefsEditor = timestampSharedPref.edit();
                    prefsEditor.putLong("TIME_CLICKED",claimTimestamp);
                    prefsEditor.apply();
                    // Credits the fixed 30-coin bonus with its label through the host activity,
                    // then dismisses.
                    coinUpdateListener.onCoinAmountUpdateListener("Daily Bonus",30);

                    getDialog().dismiss();

                }
            });
        }else {
            mTaskDesc.setText(R.string.already_recieved_bonus);
            mCloseBtn.setText("Close");
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   getDialog().dismiss();
                }
            });
            showTheTimeDiff();

        }
    }

    private void showTheTimeDiff() {
        // 24*3600*1000 = 86400000 fits in int before widening to long. Example: a claim at T and
        // an opening at T + 3600000 gives diff = 82800000, which onTick shows as 23h 0m 0s; a past
        // deadline gives diff <= 0 and onFinish runs at once.
        long oneDayDelay = 24*3600*1000,
                expectedTime = lastClaimedTimestamp + oneDayDelay,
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
                // Clearing the stored time and re-reading it makes showUserIfEligibleForCoin take
                // the Claim branch in the open dialog.
                prefsEditor= timestampSharedPref.edit();
                prefsEditor.putLong("TIME_CLICKED",0);
                prefsEditor.apply();

                lastClaimedTimestamp = timestampSharedPref.getLong("TIME_CLICKED",0);
                showUserIfEligibleForCoin();
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the countdown so its callbacks stop touching the destroyed views.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
