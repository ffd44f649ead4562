/*
 * Holds an install-and-run entry: a title, a subtitle, the package name of an app and a shortened
 * link. The getters and setters use snake_case names such as getApp_package_name, which differ
 * from the camelCase fields, so a mapper that reads properties from accessors sees the snake_case
 * names. The empty constructor lets such a mapper create instances.
 */
package nkr.com.cactuscoin.model;

public class InstallNRunJob {

    String title;
    String subTitle;
    String appPackageName;

    String shortenUri;

    public InstallNRunJob() {
    }

    public InstallNRunJob(String title, String subTitle, String appPackageName, String shortenUri) {
        this.title = title;
        this.subTitle = subTitle;
        this.appPackageName = appPackageName;
        this.shortenUri=shortenUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return subTitle;
    }

    public void setSub_title(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getApp_package_name() {
        return appPackageName;
    }

    public void setApp_package_name(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getShorten_uri() {
        return shortenUri;
    }

    public void setShorten_uri(String shortenUri) {
        this.shortenUri = shortenUri;
    }


}
