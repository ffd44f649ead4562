/*
 * Callback that receives a single boolean telling whether a connection is present.
 */
package nkr.com.cactuscoin.model;

public interface OnConnectivityChangeListener {
    void onConnectivityChangeListener(boolean isConnected);

}
