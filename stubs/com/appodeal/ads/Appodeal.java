package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Plain stand-in for an ad network, which is not rebuilt: the ad types given to initialize are
 * loaded at once, and showing one puts a toast on the screen and completes it at once; a rewarded
 * video's callbacks (the ones set when they run) are posted to the main looper.
 */
public class Appodeal {

    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 2;

    private static int loadedTypes;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        loadedTypes |= adTypes;
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) == adType;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean show(Activity activity, final int adType) {
        if (!isLoaded(adType)) return false;
        Toast.makeText(activity, adType == REWARDED_VIDEO ? "Rewarded video ad" : "Interstitial ad", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
                if (adType == REWARDED_VIDEO && callbacks != null) {
                    callbacks.onRewardedVideoShown();
                    callbacks.onRewardedVideoFinished(1, "video");
                    callbacks.onRewardedVideoClosed(true);
                }
            }
        });
        return true;
    }
}
