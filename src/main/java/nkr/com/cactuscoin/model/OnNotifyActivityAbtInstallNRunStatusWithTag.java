/*
 * Callback that takes an app package name together with an integer task tag.
 */
package nkr.com.cactuscoin.model;

public interface OnNotifyActivityAbtInstallNRunStatusWithTag {
    void onNotifyTheActivityWithTaskTag(String appPackageName, int taskTag);
}
