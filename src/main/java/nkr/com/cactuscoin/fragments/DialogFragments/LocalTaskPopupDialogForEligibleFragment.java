/*
 * Shows a dialog that offers the user a task of installing another app. onCreate reads the target
 * package name and a fallback link from the arguments, and takes the hosting activity as the
 * install-status listener. The earn button either opens the store page and reports the launch to
 * the activity, or, if the app is already present, hides itself and shows a message in the dialog.
 * The hosting activity must implement OnNotifyActivityAbtInstallNRunStatusWithTag, because
 * onCreate casts it.
 */
package nkr.com.cactuscoin.fragments.DialogFragments;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnNotifyActivityAbtInstallNRunStatusWithTag;
import nkr.com.cactuscoin.utils.HelperUtils;

public class LocalTaskPopupDialogForEligibleFragment extends DialogFragment {

    public static final String POP_UP_FOR_ELIGIBLE_DIALOG = "for_eligible_dialog";
    /**
     * Argument keys that onCreate reads: the package to install, and a link to open when no app
     * can handle the market scheme.
     */
    public static final String APP_PACKAGE_NAME = "app_package_name";
    public static final String APP_SHORTEN_URI = "app_shorten_uri";
    private TextView mTaskTitle;
    private TextView mTaskDesc;
    private TextView mMsgTv;
    private Button mCloseBtn;
    private Button mEarnBtn;
    private ImageView mCoverImage;
    /**
     * Stays empty when no arguments are supplied, which sends takeTheUserToInstallTheApp to the
     * "doesnt exist" message.
     */
    String appPackageName = "";
    String appShortenUri = "";

    OnNotifyActivityAbtInstallNRunStatusWithTag installStatusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            appPackageName = bundle.getString(APP_PACKAGE_NAME);
            appShortenUri = bundle.getString(APP_SHORTEN_URI);
            appPackageName.toString();
        }
        // Throws ClassCastException if the hosting activity does not implement the listener
        // interface.
        installStatusListener = (OnNotifyActivityAbtInstallNRunStatusWithTag) getActivity();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pop_up_eligible_for_task, container, false);

        mTaskTitle = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_task_title);
        mTaskDesc = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_task_sub_title);
        mMsgTv = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_count_down_timer);
        mCloseBtn = (Button)rootView.findViewById(R.id.btn_pop_up_not_eligible_close);
        mEarnBtn = (Button)rootView.findViewById(R.id.btn_dialog_eligible_earn);


        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses; the activity is not notified.
                getDialog().dismiss();
            }
        });

        mEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeTheUserToInstallTheApp();

            }
        });
        return rootView;
    }

    /**
     * Picks one of three outcomes. With a non-empty package that is not installed, it launches a
     * store view, reports to the activity and dismisses. With an installed package it leaves the
     * dialog open with a message. With an empty package it shows a not-found message.
     */
    private void takeTheUserToInstallTheApp(){
        if (!appPackageName.isEmpty()) {
            boolean isExists = HelperUtils.isAppInstalled(getActivity(), appPackageName);
            if (!isExists) {
                Intent intent;
                try {
                    // The market: scheme is handled only when a store app is present; otherwise
                    // startActivity throws and the catch below runs.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // Fallback when no activity accepts the market URI: the shortened link is
                    // opened instead, for example in a browser.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appShortenUri));
                    startActivity(intent);
                }
                // Runs after either launch path, so the activity gets the package name with tag
                // 301 whether the store or the fallback link was opened.
                installStatusListener.onNotifyTheActivityWithTaskTag(appPackageName, 301);
                getDialog().dismiss();
            }else {
                //app is already installed, so the task can't be offered
                mEarnBtn.setVisibility(View.GONE);
                mMsgTv.setText("The app already installed on your phone");
            }
        }else {
            // Reached only when the package name is empty; the earn button stays visible.
            mMsgTv.setText("The app already removed or doesnt exist");
        }
    }

}
