/*
 * Callback with no arguments; it carries no data about what should be updated.
 */
package nkr.com.cactuscoin.model;

public interface OnUpdateDatabase {
    void onUpdateDatabase();
}
