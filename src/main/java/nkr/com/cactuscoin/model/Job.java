/*
 * Holds one task entry: title, subtitle, coin amount, task tag, icon URI and ad title. Three
 * constructors each fill a different subset of these fields. Accessor names such as getJob_title
 * and getTask_tag are snake_case and differ from the camelCase fields, so a mapper that reads
 * properties through accessors uses those names. The empty constructor lets such a mapper create
 * instances.
 */
package nkr.com.cactuscoin.model;

public class Job {
    String jobTitle;
    String jobSubTitle;
    int coin;
    int taskTag;
    String iconUri;
    String adTitle;

    public Job() {
    }

    /**
     * Leaves iconUri and adTitle null.
     */
    public Job(String jobTitle, String jobSubTitle,  int coin, int taskTag) {
        this.jobTitle = jobTitle;
        this.jobSubTitle = jobSubTitle;
        this.coin = coin;
        this.taskTag=taskTag;
    }

    public Job(String jobTitle, String jobSubTitle, String iconUri, int coin, String adTitle, int taskTag) {
        this.jobTitle = jobTitle;
        this.jobSubTitle = jobSubTitle;
        this.iconUri = iconUri;
        this.coin = coin;
        this.adTitle = adTitle;
        this.taskTag = taskTag;
    }

    /**
     * Does not set taskTag, so it keeps its default of 0.
     */
    public Job(String jobTitle, String jobSubTitle, String iconUri, int coin, String adTitle) {
        this.jobTitle = jobTitle;
        this.jobSubTitle = jobSubTitle;
        this.iconUri = iconUri;
        this.coin = coin;
        this.adTitle = adTitle;
    }

    public String getJob_title() {
        return jobTitle;
    }

    public void setJob_title(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJob_sub_title() {
        return jobSubTitle;
    }

    public void setJob_sub_title(String jobSubTitle) {
        this.jobSubTitle = jobSubTitle;
    }

    public String getIcon_uri() {
        return iconUri;
    }

    public void setIcon_uri(String iconUri) {
        this.iconUri = iconUri;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getAd_title() {
        return adTitle;
    }

    public void setAd_title(String adTitle) {
        this.adTitle = adTitle;
    }

    public int getTask_tag() {
        return taskTag;
    }

    public void setTask_tag(int taskTag) {
        this.taskTag = taskTag;
    }


}
