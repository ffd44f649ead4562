/*
 * Starts the ad and survey SDKs, opens on the job tabs and swaps screens from the options menu,
 * then answers the fragments and dialogs through the interfaces it implements. Every credit ends
 * in onCoinAmountUpdateListener, which appends an entry under earning_history/<uid>. One-time jobs
 * go through creditOnce, which records a key under the user's jobs_finished node before crediting.
 * The install-and-run offer needs three calls in order: onInstallAndRunAppItemClick stores the
 * offer key, onNotifyTheActivityWithTaskTag stores the package for tag 301, and onResume credits
 * once that package is installed.
 */
package nkr.com.cactuscoin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pollfish.main.PollFish;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import io.presage.util.crash.ExceptionHandler;
import nkr.com.cactuscoin.fragments.DialogFragments.LocalTaskPopupDialogForEligibleFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.NotEligibleForTaskPopupDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.ReferralCodeDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.UserDailyBonusDialogFragment;
import nkr.com.cactuscoin.fragments.DialogFragments.WatchAdRestrictionDialogFragment;
import nkr.com.cactuscoin.fragments.InviteFragments.InviteFriendsFragment;
import nkr.com.cactuscoin.fragments.JobCategoryViewPagerFragment;
import nkr.com.cactuscoin.fragments.MyEarningsFragment;
import nkr.com.cactuscoin.fragments.MyRewardsFragments.ViewPagerMyRewardsFragments;
import nkr.com.cactuscoin.fragments.ProfileFragment;
import nkr.com.cactuscoin.fragments.TakeSurveyFragment;
import nkr.com.cactuscoin.model.OnAnswerSurveyListItemClicked;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;
import nkr.com.cactuscoin.model.OnCompleteOfferJobsItemCLicked;
import nkr.com.cactuscoin.model.OnDailyCheckInListItemClick;
import nkr.com.cactuscoin.model.OnInstalllAndRunAppListItemClick;
import nkr.com.cactuscoin.model.OnInvitationSentListener;
import nkr.com.cactuscoin.model.OnNotifyActivityAbtInstallNRunStatusWithTag;
import nkr.com.cactuscoin.model.OnRewardWithdrawClickListener;
import nkr.com.cactuscoin.model.OnTapjoyVideoPlayContentClicked;
import nkr.com.cactuscoin.utils.HelperUtils;

/**
 * Hosts every screen in place_holder_content_main, opening on the job tabs, and answers the
 * fragments' and dialogs' callbacks.
 */
public class MainActivity extends AppCompatActivity implements OnCoinAmountUpdate, OnDailyCheckInListItemClick,
        OnCompleteOfferJobsItemCLicked, OnInstalllAndRunAppListItemClick, OnNotifyActivityAbtInstallNRunStatusWithTag,
        OnTapjoyVideoPlayContentClicked, TJPlacementVideoListener, OnAnswerSurveyListItemClicked,
        OnRewardWithdrawClickListener {

    /**
     * Coins per job: 10 for a shown Tapjoy interstitial (credited from HelperUtils), 10 for a
     * finished video from TAPJOY_VIDEO_PLACEMENT, and 50 for an install-and-run offer.
     */
    public static final int TAPJOY_INTERSTITIAL_COINS = 10;
    public static final int TAPJOY_VIDEO_COINS = 10;
    public static final int INSTALL_N_RUN_COINS = 50;
    /**
     * The name is used both to request the video and, in onVideoComplete, to tell its completions
     * apart from other placements.
     */
    public static final String TAPJOY_VIDEO_PLACEMENT = "video_play";
    /**
     * SDK keys, passed once in onCreate, except the survey key, which is passed again on each
     * survey click.
     */
    private static final String APPODEAL_APP_KEY = "cactuscoin";
    private static final String TAPJOY_SDK_KEY = "cactuscoin";
    private static final String POLLFISH_API_KEY = "cactuscoin";
    /**
     * Menu titles. Each title's index is both its item id and its order, and onOptionsItemSelected
     * maps that id to the fragment at the same index, so the two lists must keep the same order
     * and length.
     */
    private static final String[] SCREENS = {"Jobs", "Take Survey", "My Earnings", "Rewards", "Invite Friends", "Profile"};

    /**
     * These point to users/<uid> and to its user_activity/jobs_finished child. Both stay null when
     * onCreate finds no signed-in user.
     */
    private DatabaseReference mUserRef;
    private DatabaseReference mFinishedJobsRef;
    /**
     * Holds the install-and-run offer in progress. The key comes from onInstallAndRunAppItemClick
     * and the package from onNotifyTheActivityWithTaskTag. onResume clears the package once it
     * starts the credit.
     */
    private String mInstallOfferKey, mInstallOfferPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ExceptionHandler.register(this);
        // The two ad types are OR-ed into one flag set.
        Appodeal.initialize(this, APPODEAL_APP_KEY, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO);
        Tapjoy.connect(getApplicationContext(), TAPJOY_SDK_KEY);

        // This runs only on a first start. After a re-creation the fragment manager restores the
        // screen that was showing, and replacing it here would send the user back to the jobs.
        if (savedInstanceState == null) showScreen(new JobCategoryViewPagerFragment());

        // Without a signed-in user the references below stay null, and the handlers that read them
        // depend on onCreate having got past this point.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        mUserRef = FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        mFinishedJobsRef = mUserRef.child("user_activity").child("jobs_finished");
        // This is one read of the whole user node, not a lasting listener, so later changes to
        // country or to the referral flag are not seen until the next onCreate.
        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // RedeemCoinsFragment shows the rewards of the country kept here.
                if (dataSnapshot.hasChild("country")) {
                    getSharedPreferences("user_shared_pref", Context.MODE_PRIVATE).edit()
                            .putString("country", dataSnapshot.child("country").getValue().toString()).apply();
                }
                // The referral dialog shows on every start until the user node gains
                // referred_code_used.
                if (!dataSnapshot.hasChild("referred_code_used")) {
                    new ReferralCodeDialogFragment().show(getFragmentManager(), ReferralCodeDialogFragment.DIALOG_REFERRAL_CODE_FRAGMENT);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id and order are both the index, so "Rewards" gets id 3.
        for (int i = 0; i < SCREENS.length; i++) menu.add(Menu.NONE, i, i, SCREENS[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh instance of every screen is built, and only the one at the item's index is used:
        // id 3 gives ViewPagerMyRewardsFragments.
        Fragment[] screens = {new JobCategoryViewPagerFragment(), new TakeSurveyFragment(), new MyEarningsFragment(),
                new ViewPagerMyRewardsFragments(), new InviteFriendsFragment(), new ProfileFragment()};
        showScreen(screens[item.getItemId()]);
        return true;
    }

    private void showScreen(Fragment fragment) {
        // replace removes whatever fragment the placeholder holds, so one screen shows at a time.
        // commit schedules the transaction rather than running it before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder_content_main, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the store: the install-and-run offer pays once its app is there.
        if (mInstallOfferPackage != null && HelperUtils.isAppInstalled(this, mInstallOfferPackage)) {
            // The key is copied and the package cleared before the asynchronous read starts, so a
            // second onResume before the read answers starts no second credit. If the app is not
            // installed yet, the package stays set and each later onResume checks again.
            final String offerKey = mInstallOfferKey;
            mInstallOfferPackage = null;
            creditOnce(mFinishedJobsRef.child("install_n_run"), offerKey, "Install and Run", INSTALL_N_RUN_COINS);
        }
    }

    /**
     * Records key under doneRef and credits the coins, unless the key is recorded already.
     */
    private void creditOnce(final DatabaseReference doneRef, final String key, final String jobTag, final int coins) {
        // Reads the done node once, and the answer arrives later on the main thread. For example,
        // for install_n_run/<key> it writes true under the key and then credits 50 coins. A key
        // that is already there ends the call with no write and no credit.
        doneRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(key)) return;
                // The key is written before the coins are credited, so a later call with the same
                // key finds it and stops.
                doneRef.child(key).setValue(true);
                onCoinAmountUpdateListener(jobTag, coins);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onCoinAmountUpdateListener(String jobTag, int coinAmount) {
        // Each credit appends a new entry under earning_history/<uid> through push(), which gives
        // it a freshly generated key. Nothing here changes a stored total. The timestamp is the
        // device clock in milliseconds.
        Map<String, Object> entry = new HashMap<>();
        entry.put("job_title", jobTag);
        entry.put("timestamp", System.currentTimeMillis());
        entry.put("coin_amount", coinAmount);
        FirebaseDatabase.getInstance().getReference().child("earning_history")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).push().setValue(entry);
        // The toast shows without waiting for the write; 50 coins gives "+50 coins".
        Toast.makeText(this, "+" + coinAmount + " coins", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDailyCheckInListItemClick(final int taskTag, final OnInvitationSentListener invitationSentListener, long invitationCount) {
        // Tags 101, 102 and 103 pick the daily task, and any other tag does nothing.
        switch (taskTag) {
            case 101:
                new UserDailyBonusDialogFragment().show(getFragmentManager(), UserDailyBonusDialogFragment.DAILY_CHECK_IN_DIALOG);
                break;
            case 102:
                // The chooser opens first, and the counter below rises whether or not the user
                // then sends anything.
                new HelperUtils().shareAppWithFriends(this);
                final DatabaseReference invitationRef = mUserRef.child("user_activity").child("invitation_sent");
                invitationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Firebase returns whole numbers as Long, and an absent counter counts as
                        // 0. So a stored 3 becomes 4, and a first invite writes 1.
                        long sent = dataSnapshot.exists() ? (long) dataSnapshot.getValue() : 0;
                        invitationRef.setValue(sent + 1);
                        // The listener is told once the write has been issued, not once it is
                        // confirmed.
                        invitationSentListener.onInvitationSent(taskTag);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                break;
            case 103:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HelperUtils.getStoreLink(this))));
                }
                // The row's key and coins are those of the daily task with this tag.
                FirebaseDatabase.getInstance().getReference().child("jobs").child("daily_check_in")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Every row whose task_tag equals the clicked tag (103 here) is
                                // credited through creditOnce under one_time_job with the row's
                                // key, so each row pays once, and a row without coin credits 0.
                                // Values are read as Number because the database may return Long
                                // or Double. The credit does not wait for anything done in the
                                // store.
                                for (DataSnapshot row : dataSnapshot.getChildren()) {
                                    if (row.hasChild("task_tag") && ((Number) row.child("task_tag").getValue()).intValue() == taskTag) {
                                        int coin = row.hasChild("coin") ? ((Number) row.child("coin").getValue()).intValue() : 0;
                                        creditOnce(mFinishedJobsRef.child("one_time_job"), row.getKey(), String.valueOf(row.child("job_title").getValue()), coin);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                break;
        }
    }

    @Override
    public void onCompleteOfferJobsItemCLicked(int taskTag, int position) {
        WatchAdRestrictionDialogFragment dialog = new WatchAdRestrictionDialogFragment();
        Bundle bundle = new Bundle();
        // The task tag is the dialog's only argument; position is not passed on.
        bundle.putInt(WatchAdRestrictionDialogFragment.TIME_DELAY_TASK_TAG, taskTag);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), WatchAdRestrictionDialogFragment.TIME_DELAY_FOR_TASK_FRAGMENT);
    }

    @Override
    public void onInstallAndRunAppItemClick(final String shortenUri, final String appPackageName, final String key) {
        // A key already under install_n_run means the offer was paid before, so the not-eligible
        // dialog shows instead.
        mFinishedJobsRef.child("install_n_run").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(key)) {
                    new NotEligibleForTaskPopupDialogFragment().show(getFragmentManager(), NotEligibleForTaskPopupDialogFragment.NOT_ELIGIBLE_FOR_TASK_DIALOG);
                    return;
                }
                // Only the key is stored here. The package arrives later through
                // onNotifyTheActivityWithTaskTag, and onResume needs both.
                mInstallOfferKey = key;
                LocalTaskPopupDialogForEligibleFragment dialog = new LocalTaskPopupDialogForEligibleFragment();
                Bundle bundle = new Bundle();
                bundle.putString(LocalTaskPopupDialogForEligibleFragment.APP_PACKAGE_NAME, appPackageName);
                bundle.putString(LocalTaskPopupDialogForEligibleFragment.APP_SHORTEN_URI, shortenUri);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), LocalTaskPopupDialogForEligibleFragment.POP_UP_FOR_ELIGIBLE_DIALOG);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onNotifyTheActivityWithTaskTag(String appPackageName, int taskTag) {
        // Only tag 301 arms the install check in onResume; other tags are ignored.
        if (taskTag == 301) mInstallOfferPackage = appPackageName;
    }

    @Override
    public void onTapjoyVideoPlayContentClicked() {
        // Content is requested on every click and shown as soon as it is ready.
        TJPlacement placement = Tapjoy.getPlacement(TAPJOY_VIDEO_PLACEMENT, new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement placement) {
                placement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement placement) {

            }
        });
        // The activity is the video listener, so a finished video reaches onVideoComplete. The
        // listener is set before requestContent starts the load.
        placement.setVideoListener(this);
        placement.requestContent();
    }

    @Override
    public void onVideoStart(TJPlacement placement) {

    }

    @Override
    public void onVideoError(TJPlacement placement, String message) {

    }

    @Override
    public void onVideoComplete(TJPlacement placement) {
        // The interstitial placement credits its own coins.
        if (TAPJOY_VIDEO_PLACEMENT.equals(placement.getName())) onCoinAmountUpdateListener("Tapjoy Video", TAPJOY_VIDEO_COINS);
    }

    @Override
    public void onAnswerSurveyListItemClicked(String taskTag) {
        // Each click initialises again. PollFishTest shows that every init removes the previous
        // panel, so only one survey panel is kept.
        PollFish.initWith(this, new PollFish.ParamsBuilder(POLLFISH_API_KEY).build());
        PollFish.show();
    }

    @Override
    public void onRewardWithdrawClickListener(int rewardTag) {
        Map<String, Object> request = new HashMap<>();
        request.put("reward_tag", rewardTag);
        request.put("timestamp", System.currentTimeMillis());
        // The request goes under users/<uid>/redeem_requests with a generated key, and the toast
        // does not wait for the write to finish.
        mUserRef.child("redeem_requests").push().setValue(request);
        Toast.makeText(this, "Your redeem request has been sent", Toast.LENGTH_SHORT).show();
    }
}
