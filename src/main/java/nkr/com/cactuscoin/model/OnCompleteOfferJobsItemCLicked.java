package nkr.com.cactuscoin.model;

/**
 * Carries the clicked item's taskId together with its coin value.
 */
public interface OnCompleteOfferJobsItemCLicked {
    void onCompleteOfferJobsItemCLicked(int taskId, int coin);

}
