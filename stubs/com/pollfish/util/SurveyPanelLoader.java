package com.pollfish.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.SurveyPanelListener;
import com.pollfish.layouts.SurveyPanel;

/**
 * Plain stand-in for the survey service, which can't be had here: {@link #load()} makes the survey
 * panel on the UI thread, places it in the user layout (else in the activity's content), replacing
 * the panel of an earlier init, and hands it to the listener. No server is reached.
 */
public class SurveyPanelLoader {

    /** Whether the panel is to be hidden; PollFish sets it on show() and hide(). */
    public static boolean shouldHide;

    private static SurveyPanel lastPanel;

    private final Activity activity;
    private final String apiKey;
    private final boolean releaseMode;
    private final SurveyPanelListener panelListener;
    private final ViewGroup userLayout;

    public SurveyPanelLoader(Activity activity, String apiKey, boolean releaseMode, Position indicatorPosition,
            int indicatorPadding, boolean customMode, SurveyPanelListener panelListener,
            PollfishSurveyReceivedListener surveyReceivedListener,
            PollfishSurveyNotAvailableListener surveyNotAvailableListener,
            PollfishSurveyCompletedListener surveyCompletedListener, PollfishOpenedListener openedListener,
            PollfishClosedListener closedListener, PollfishUserNotEligibleListener userNotEligibleListener,
            String serverUrl, int delayMillis, ViewGroup userLayout, String requestUuid, int surveyFormat,
            boolean reservedFlag, boolean reservedOption, UserProperties userProperties) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.releaseMode = releaseMode;
        this.panelListener = panelListener;
        this.userLayout = userLayout;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lastPanel != null && lastPanel.getParent() != null) {
                    ((ViewGroup) lastPanel.getParent()).removeView(lastPanel);
                }
                lastPanel = new SurveyPanel(activity, apiKey, releaseMode);
                ViewGroup parent = userLayout != null ? userLayout : (ViewGroup) activity.findViewById(android.R.id.content);
                parent.addView(lastPanel);
                panelListener.onPanelCreated(lastPanel);
            }
        });
    }
}
