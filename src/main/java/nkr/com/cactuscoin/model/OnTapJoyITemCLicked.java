/*
 * Callback that receives the item position, its parent view, a status listener, and the job title
 * and subtitle.
 */
package nkr.com.cactuscoin.model;

import android.view.View;

public interface OnTapJoyITemCLicked {
    void onTopJoyItemCLicked(int itemPosition, View parentRl,  OnViewStatusChaged onViewStatusChaged, String jobTitle, String jobSubTitle);
}
