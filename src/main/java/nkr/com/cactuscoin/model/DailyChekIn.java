/*
 * A Job subtype that adds no fields or behaviour; each of its constructors passes its arguments
 * straight to Job's.
 */
package nkr.com.cactuscoin.model;

public class DailyChekIn  extends Job{

    public DailyChekIn() {
    }

    public DailyChekIn(String jobTitle, String jobSubTitle, int coin, int taskTag) {
        super(jobTitle, jobSubTitle, coin, taskTag);
    }

    public DailyChekIn(String jobTitle, String jobSubTitle, String iconUri, int coin, String adTitle, int taskTag) {
        super(jobTitle, jobSubTitle, iconUri, coin, adTitle, taskTag);
    }
}
