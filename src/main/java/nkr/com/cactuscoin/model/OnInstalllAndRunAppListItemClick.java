package nkr.com.cactuscoin.model;

/**
 * countdownMills arrives as a String, not as a number.
 */
public interface OnInstalllAndRunAppListItemClick{
    void onInstallAndRunAppItemClick(String appPackageName, String subTitle, String countdownMills);
}
