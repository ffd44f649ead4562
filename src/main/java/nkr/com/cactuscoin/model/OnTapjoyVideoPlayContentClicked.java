/*
 * Callback with no arguments; the implementer receives no item data with the call.
 */
package nkr.com.cactuscoin.model;

public interface OnTapjoyVideoPlayContentClicked {
    void onTapjoyVideoPlayContentClicked();
}
