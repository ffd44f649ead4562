/*
 * The static helpers check whether a package is installed and build this app's web store link. The
 * instance methods open a share chooser and request a Tapjoy interstitial. The interstitial
 * credits coins through the OnCoinAmountUpdate passed in, such as MainActivity, using
 * TAPJOY_INTERSTITIAL_COINS.
 */
package nkr.com.cactuscoin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import nkr.com.cactuscoin.MainActivity;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;

public class HelperUtils {

    public static final String TAPJOY_INTERSTITIAL_PLACEMENT = "interstitial";

    private Activity mActivity;

    public HelperUtils() {
    }

    public HelperUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
     * becomes false. Flags 0 asks for no extra details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Built from this app's own package name. MainActivity opens it when no app handles the market
     * scheme, and the share text includes it.
     */
    public static String getStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Asks the user to share this app's store link through any app that sends text.
     */
    public void shareAppWithFriends(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Earn coins with me: " + getStoreLink(activity));
        activity.startActivity(Intent.createChooser(shareIntent, "Invite friends"));
    }

    /**
     * Requests a Tapjoy interstitial and shows it once its content is ready; its coins are credited
     * through coinAmountUpdate when it has been shown.
     */
    public void callShowInterestial(TJPlacementVideoListener videoListener, final OnCoinAmountUpdate coinAmountUpdate) {
        // Coins are credited in onContentShow, so a shown interstitial pays 10 even if the user
        // closes it at once.
        TJPlacement placement = Tapjoy.getPlacement(TAPJOY_INTERSTITIAL_PLACEMENT, new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement placement) {
                placement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                coinAmountUpdate.onCoinAmountUpdateListener("Tapjoy Interstitial", MainActivity.TAPJOY_INTERSTITIAL_COINS);
            }
        });
        // The video listener is attached before requestContent starts the load, so it is in place
        // for any video callback.
        placement.setVideoListener(videoListener);
        placement.requestContent();
    }
}
