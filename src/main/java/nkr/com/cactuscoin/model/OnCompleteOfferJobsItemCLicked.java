package nkr.com.cactuscoin.model;

/**
 * Carries the clicked item's task tag together with its adapter position.
 */
public interface OnCompleteOfferJobsItemCLicked {
    void onCompleteOfferJobsItemCLicked(int taskTag, int position);

}
