package nkr.com.cactuscoin.model;

/**
 * position indexes the adapter's reward list; RedeemCoinsFragment requires its host activity to
 * implement this.
 */
public  interface OnRewardWithdrawClickListener{
    void onRewardWithdrawClickListener(int position);
}
