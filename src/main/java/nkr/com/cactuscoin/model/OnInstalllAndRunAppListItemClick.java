package nkr.com.cactuscoin.model;

/**
 * Receives the clicked offer's short link, its app's package name and its database key.
 */
public interface OnInstalllAndRunAppListItemClick{
    void onInstallAndRunAppItemClick(String shortenUri, String appPackageName, String key);
}
