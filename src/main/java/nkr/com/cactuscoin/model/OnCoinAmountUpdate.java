/*
 * Callback that takes a job tag as text together with a coin amount.
 */
package nkr.com.cactuscoin.model;

public interface OnCoinAmountUpdate {

    void onCoinAmountUpdateListener(String jobTag, int coinAmount);
}
