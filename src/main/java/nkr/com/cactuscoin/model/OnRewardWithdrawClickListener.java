package nkr.com.cactuscoin.model;

/**
 * rewardTag is the clicked reward's tag; RedeemCoinsFragment requires its host activity to
 * implement this.
 */
public  interface OnRewardWithdrawClickListener{
    void onRewardWithdrawClickListener(int rewardTag);
}
