/*
 * Callback that passes a single boolean status flag to its implementer.
 */
package nkr.com.cactuscoin.model;

public interface OnViewStatusChaged {
    void onViewStatusChanged(boolean status);
}
