package com.pollfish.main;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.constants.SurveyFormat;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.SurveyPanelListener;
import com.pollfish.layouts.SurveyPanel;
import com.pollfish.util.DeviceInfo;
import com.pollfish.util.SurveyPanelLoader;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Static entry point for the survey widget. It keeps at most one activity and one panel, each
 * behind a weak reference, so calling any init variant again replaces both.
 */
public class PollFish {
    protected static String logTag = "PollFish";

    /**
     * Weak references let the activity and panel be collected while this class still holds them.
     * After that, get() returns null, which is why every read goes through currentActivity() or
     * currentPanel().
     */
    protected static WeakReference panelRef;
    protected static WeakReference activityRef;

    /**
     * Reads every builder field at call time, so setter calls made after build() and before
     * initWith still take effect.
     */
    private static void initFromBuilder(Activity activity, ParamsBuilder paramsBuilder) {
        // The negation of releaseModeEnabled goes into the parameter that the deprecated overloads
        // fill with their debug argument. Both paths therefore give it the same sense:
        // releaseMode(false) matches debug == true.
        initInternal(activity,
                paramsBuilder.apiKey,
                paramsBuilder.indicatorPosition,
                paramsBuilder.indicatorPadding,
                paramsBuilder.customModeEnabled,
                paramsBuilder.surveyReceivedListener,
                paramsBuilder.surveyNotAvailableListener,
                paramsBuilder.surveyCompletedListener,
                paramsBuilder.openedListener,
                paramsBuilder.closedListener,
                paramsBuilder.userNotEligibleListener,
                paramsBuilder.serverUrl,
                !paramsBuilder.releaseModeEnabled,
                paramsBuilder.delayMillis,
                paramsBuilder.userLayout,
                paramsBuilder.requestUuid,
                paramsBuilder.releaseModeSet,
                paramsBuilder.surveyFormatValue,
                paramsBuilder.reservedFlag,
                paramsBuilder.reservedOption,
                paramsBuilder.userProperties);
    }

    /**
     * Shared body of every init path. It resets the hidden flag and the panel, resolves release
     * mode, trims the key and starts creation. A null key throws NullPointerException at the trim,
     * which is outside the try block, so the caller sees it. With a negative delay, a null
     * activity throws at getApplicationInfo().
     */
    private static void initInternal(final Activity activity, String pollfishApiKey,
            final Position indicatorPosition, final int indicatorPadding, final boolean customMode,
            final PollfishSurveyReceivedListener surveyReceivedListener,
            final PollfishSurveyNotAvailableListener surveyNotAvailableListener,
            final PollfishSurveyCompletedListener surveyCompletedListener,
            final PollfishOpenedListener openedListener, final PollfishClosedListener closedListener,
            final PollfishUserNotEligibleListener userNotEligibleListener, final String serverUrl,
            boolean forcedReleaseMode, final int delayMillis, final ViewGroup userLayout, final String requestUuid,
            boolean releaseModeSet, final int surveyFormatValue, final boolean reservedFlag,
            final boolean reservedOption, final UserProperties userProperties) {
        boolean releaseMode;

        // The hidden flag is cleared first, so each init starts visible even if hide() was called
        // before it. A hide() or show() made after this point still counts, because the panel
        // callback reads the flag when the panel arrives.
        SurveyPanelLoader.shouldHide = false;
        // The activity reference is replaced before the version check, so it changes even when no
        // panel gets created.
        activityRef = new WeakReference(activity);
        // The panel is cleared until the callback supplies a new one. Until then, show() and
        // hide() only change the flag and never touch the old panel.
        panelRef = null;

        // Every overload in this file passes -1, and the builder default is also -1. Nothing in
        // the builder changes it, so these entry points always take the first branch.
        if (delayMillis < 0) {
            // Without an explicit setting, fall back to the app's debuggable flag
            releaseMode = !releaseModeSet ? (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    : forcedReleaseMode;
        } else {
            // Any delay of zero or more forces release mode on, ignoring both the explicit setting
            // and the debuggable flag.
            releaseMode = true;
        }

        // Only surrounding whitespace is removed. For example, " key " becomes "key". An empty or
        // blank key passes through as an empty string.
        String trimmedApiKey = pollfishApiKey.trim();
        boolean isLollipopOrHigher = DeviceInfo.isLollipopOrHigher(activity);
        // A null server URL is replaced by the built-in default host. A non-null value, even an
        // empty one, is used unchanged.
        String userServerUrl = serverUrl == null ? "https://wss.pollfish.com" : serverUrl;

        // Creation happens only when DeviceInfo.isLollipopOrHigher(activity) returns true. Otherwise
        // the method returns with the panel left null, so show(), hide() and the queries do nothing.
        if (isLollipopOrHigher) {
            // Any Exception from constructing or starting is caught and dropped, so init returns
            // normally with no signal to the caller.
            try {
                new SurveyPanelLoader(
                        activity,
                        trimmedApiKey,
                        releaseMode,
                        indicatorPosition,
                        indicatorPadding,
                        customMode,
                        new SurveyPanelListener() {
                            /**
                             * Stores the panel and applies the current hidden state to it.
                             *
                             * @param panel the panel instance
                             */
                            @Override
                            public final void onPanelCreated(SurveyPanel panel) {
                                // The reference is stored before the checks below, so
                                // currentPanel() in those checks returns this panel as long as it
                                // has not been collected.
                                PollFish.panelRef = new WeakReference(panel);
                                // This replays the last show() or hide() call onto the new panel.
                                // If hide() ran before the panel existed, the panel starts hidden.
                                if (PollFish.currentPanel() != null && SurveyPanelLoader.shouldHide) {
                                    PollFish.currentPanel().setShouldHide(true);
                                } else {
                                    if (PollFish.currentPanel() != null && !SurveyPanelLoader.shouldHide) {
                                        PollFish.currentPanel().setShouldHide(false);
                                    }

                                }
                            }
                        },
                        surveyReceivedListener,
                        surveyNotAvailableListener,
                        surveyCompletedListener,
                        openedListener,
                        closedListener,
                        userNotEligibleListener,
                        userServerUrl,
                        delayMillis,
                        userLayout,
                        requestUuid,
                        surveyFormatValue,
                        reservedFlag,
                        reservedOption,
                        userProperties).load();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when init has never run or when the activity has been collected.
     */
    private static Activity currentActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * Returns null before the first panel callback, after every new init, and once the panel has
     * been collected.
     */
    private static SurveyPanel currentPanel() {
        return panelRef != null ? (SurveyPanel) panelRef.get() : null;
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(Activity activity, String pollfishApiKey, Position indicatorPosition,
            int indicatorPadding) {
        // Delegates with every listener and the user layout set to null. Custom mode stays on
        // along the whole delegation chain.
        customInit(
                activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                null,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param userLayout        the layout in which the survey indicator will be layed out
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(Activity activity, String pollfishApiKey, Position indicatorPosition,
            int indicatorPadding, ViewGroup userLayout) {
        // Same delegation as above, but with the given layout and a null request UUID.
        customInit(
                activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                null,
                null,
                null,
                null,
                null,
                null,
                userLayout,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(Activity activity, String pollfishApiKey, Position indicatorPosition,
            int indicatorPadding, ViewGroup userLayout, String requestUuid) {
        // Same delegation, keeping both the layout and the request UUID.
        customInit(
                activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                null,
                null,
                null,
                null,
                null,
                null,
                userLayout,
                requestUuid);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(
            Activity activity,
            String pollfishApiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener) {
        // Custom mode on. Because releaseModeSet is false, the debug value false is ignored, and
        // release mode follows the app's debuggable flag.
        initInternal(activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                true,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                null,
                null,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(
            Activity activity,
            String pollfishApiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout) {
        // Same as the listener overload above, plus the user layout. Release mode still follows
        // the debuggable flag.
        initInternal(activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                true,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                userLayout,
                null,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(
            Activity activity,
            String pollfishApiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout,
            String requestUuid) {
        // Adds the request UUID. Release mode still follows the debuggable flag.
        initInternal(activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                true,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                userLayout,
                requestUuid,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param pollfishApiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     * @param debug             true, if Pollfish should run in debug mode
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(
            Activity activity,
            String pollfishApiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout,
            String requestUuid,
            boolean debug) {
        // releaseModeSet is true here, so the debug argument decides release mode instead of the
        // debuggable flag.
        initInternal(activity,
                pollfishApiKey,
                indicatorPosition,
                indicatorPadding,
                true,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                debug,
                -1,
                userLayout,
                requestUuid,
                true,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param debug             true, if Pollfish should run in debug mode
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void customInit(Activity activity, String apiKey, Position indicatorPosition,
                                  int indicatorPadding,
                                  boolean debug) {
        // Custom mode on with no listeners. The debug argument decides release mode because
        // releaseModeSet is true.
        initInternal(activity, apiKey, indicatorPosition, indicatorPadding, true, null, null,
                null, null, null, null, null, debug, -1, null, null, true, -1,
                false, false, null);
    }

    /**
     * Hides the survey widget from the screen.
     *
     */
    public static void hide() {
        // The flag is set even when there is no panel yet, so a panel delivered later by the init
        // callback starts hidden.
        SurveyPanelLoader.shouldHide = true;
        if(currentPanel() != null && currentActivity() != null) {
            // The call is posted to the activity's UI thread, so hide() may be called from any
            // thread. The panel is looked up again when the runnable executes, and an init in
            // between leaves none to hide.
            currentActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SurveyPanel panel = currentPanel();
                    if (panel != null) panel.hidePanel();
                }
            });
        }
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(Activity activity, String apiKey, Position indicatorPosition,
                            int indicatorPadding) {
        // Non-custom mode with no listeners, layout or UUID. Release mode follows the app's
        // debuggable flag.
        initInternal(activity, apiKey, indicatorPosition, indicatorPadding, false, null, null,
                null, null, null, null, null, false, -1, null, null, false, -1,
                false, false, null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param userLayout        the layout in which the survey indicator will be layed out
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(Activity activity, String apiKey, Position indicatorPosition,
                            int indicatorPadding, ViewGroup userLayout) {
        // Same as above, with the user layout.
        initInternal(activity, apiKey, indicatorPosition, indicatorPadding, false, null, null,
                null, null, null, null, null, false, -1, userLayout, null, false, -1,
                false, false, null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(Activity activity, String apiKey, Position indicatorPosition,
                            int indicatorPadding, ViewGroup userLayout, String requestUuid) {
        // Same as above, with the user layout and the request UUID.
        initInternal(activity, apiKey, indicatorPosition, indicatorPadding, false, null, null,
                null, null, null, null, null, false, -1, userLayout, requestUuid, false, -1,
                false, false, null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(
            Activity activity,
            String apiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener) {
        // Non-custom mode with listeners. Release mode follows the debuggable flag.
        initInternal(activity,
                apiKey,
                indicatorPosition,
                indicatorPadding,
                false,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                null,
                null,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(
            Activity activity,
            String apiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout) {
        // Same as the listener overload above, plus the user layout.
        initInternal(activity,
                apiKey,
                indicatorPosition,
                indicatorPadding,
                false,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                userLayout,
                null,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(
            Activity activity,
            String apiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout,
            String requestUuid) {
        // Same, with both the layout and the request UUID.
        initInternal(activity,
                apiKey,
                indicatorPosition,
                indicatorPadding,
                false,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                false,
                -1,
                userLayout,
                requestUuid,
                false,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param listeners         {@link PollfishSurveyReceivedListener},
     *                          {@link PollfishSurveyNotAvailableListener},
     *                          {@link PollfishSurveyCompletedListener},
     *                          {@link PollfishOpenedListener},
     *                          {@link PollfishClosedListener},
     *                          {@link PollfishUserNotEligibleListener}
     * @param userLayout        the layout in which the survey indicator will be layed out
     * @param requestUuid       the request UUID
     * @param debug             true, if Pollfish should run in debug mode
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(
            Activity activity,
            String apiKey,
            Position indicatorPosition,
            int indicatorPadding,
            PollfishSurveyReceivedListener listeners,
            PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener,
            PollfishSurveyCompletedListener pollfishSurveyCompletedListener,
            PollfishOpenedListener pollfishOpenedListener,
            PollfishClosedListener pollfishClosedListener,
            PollfishUserNotEligibleListener pollfishUserNotEligibleListener,
            ViewGroup userLayout,
            String requestUuid,
            boolean debug) {
        // releaseModeSet is true, so the debug argument decides release mode.
        initInternal(activity,
                apiKey,
                indicatorPosition,
                indicatorPadding,
                false,
                listeners,
                pollfishSurveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                pollfishOpenedListener,
                pollfishClosedListener,
                pollfishUserNotEligibleListener,
                null,
                debug,
                -1,
                userLayout,
                requestUuid,
                true,
                -1,
                false,
                false,
                null);
    }

    /**
     * @param activity        a valid Android {@link Activity} in your application
     * @param apiKey    your application's api key
     * @param indicatorPosition the position in the screen which the survey
     *                          indicator will be layed out
     * @param indicatorPadding  the padding of the survey indicator
     * @param debug             true, if Pollfish should run in debug mode
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     */
    @Deprecated
    public static void init(Activity activity, String apiKey, Position indicatorPosition,int indicatorPadding, boolean debug) {
        // Non-custom mode with no listeners. The debug argument decides release mode.
        initInternal(activity, apiKey, indicatorPosition, indicatorPadding, false, null, null,
                null, null, null, null, null, debug, -1, null, null, true, -1,
                false, false, null);
    }

    /**
     * Preferred entry point. Only the builder is checked here; the activity is not.
     */
    public static void initWith(Activity activity, ParamsBuilder params) {
        // A null builder is rejected with IllegalArgumentException before any shared state
        // changes.
        if (params == null) {
            throw new IllegalArgumentException("ParamsBuilder should not be null");
        }

        initFromBuilder(activity, params);
    }

    /**
     * False when no panel exists; otherwise whatever isOpen(true) on the current panel reports.
     */
    public static boolean isPollfishPanelOpen() {
        return currentPanel() != null && currentPanel().isOpen(true);
    }

    public static boolean isPollfishPresent() {
        // The order of these checks matters. getPanelObj() is checked for null before
        // isSurveyFinished() is called on its result, and the panel is checked before either call.
        return (currentPanel() != null)
                && (currentActivity() != null)
                && (currentPanel().getPanelObj() != null)
                && currentPanel().isSurveyLoaded()
                && !currentPanel().getPanelObj().isSurveyFinished();
    }

    /**
     * Sets attribute values on the current panel, if there is one.
     *
     * @param map
     *            The map that contains the attribute name to attribute value
     *            pairs
     *
     * @deprecated Use {@link #initWith(Activity, ParamsBuilder)} instead
     *
     */
    @Deprecated
    public static void setAttributesMap(Map map) {
        // A null map, an empty map, or a missing panel makes this a no-op. The attributes are not
        // kept for a panel created later.
        if (map != null && map.size() > 0 && currentPanel() != null) {
            currentPanel().setAttributesMap(map);
        }
    }

    /**
     * Shows the survey widget, if previously hidden.
     *
     */
    public static void show() {
        // Clears the flag even without a panel, so a panel arriving later through the init
        // callback starts visible.
        SurveyPanelLoader.shouldHide = false;
        if(currentPanel() != null && currentActivity() != null) {
            // Runs on the activity's UI thread, like hide(). The panel is looked up again when the
            // runnable executes, and may be gone by then.
            currentActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SurveyPanel panel = currentPanel();
                    if (panel != null) panel.showPanel();
                }
            });
        }
    }

    /**
     * Mutable holder for the init options. build() returns the same instance, so a builder shared
     * between calls shares its state.
     */
    public static class ParamsBuilder {
        private final String apiKey;

        private String serverUrl;
        /**
         * The default position and the padding of 5 below apply when the matching setter is never
         * called.
         */
        private Position indicatorPosition = Position.BOTTOM_RIGHT;
        private int indicatorPadding = 5;
        /**
         * Off by default, which matches the init overloads rather than customInit.
         */
        private boolean customModeEnabled = false;
        /**
         * Only meaningful when releaseModeSet is true. Otherwise release mode comes from the app's
         * debuggable flag.
         */
        private boolean releaseModeEnabled = false;
        private String requestUuid;
        private ViewGroup userLayout;
        private UserProperties userProperties;

        private PollfishSurveyReceivedListener surveyReceivedListener;
        private PollfishSurveyNotAvailableListener surveyNotAvailableListener;
        private PollfishSurveyCompletedListener surveyCompletedListener;
        private PollfishOpenedListener openedListener;
        private PollfishClosedListener closedListener;
        private PollfishUserNotEligibleListener userNotEligibleListener;

        private boolean reservedFlag = false;
        private boolean reservedOption = false;
        /**
         * -1 keeps initInternal on the branch that honours the release setting. Any value of zero
         * or more would force release mode on.
         */
        private int delayMillis = -1;
        /**
         * Set only by releaseMode(). It tells initInternal whether to use releaseModeEnabled or
         * the debuggable flag.
         */
        private boolean releaseModeSet = false;
        /**
         * -1 is the same value the deprecated overloads pass when no survey format is chosen.
         */
        private int surveyFormatValue = -1;

        public ParamsBuilder(String pollfishApiKey) {
            // Only null is rejected here. An empty or whitespace key is accepted, and it is
            // trimmed later in initInternal.
            if (pollfishApiKey == null) {
                throw new IllegalArgumentException("App's Pollfish API key must not be null");
            }

            this.apiKey = pollfishApiKey;
        }

        public ParamsBuilder customMode(boolean value) {
            customModeEnabled = value;
            return this;
        }

        public ParamsBuilder indicatorPadding(int value) {
            indicatorPadding = value;
            return this;
        }

        public ParamsBuilder indicatorPosition(Position value) {
            indicatorPosition = value;
            return this;
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener value) {
            closedListener = value;
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener value) {
            openedListener = value;
            return this;
        }

        public ParamsBuilder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener value) {
            surveyCompletedListener = value;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener value) {
            surveyNotAvailableListener = value;
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener value) {
            surveyReceivedListener = value;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener value) {
            userNotEligibleListener = value;
            return this;
        }

        /**
         * Setting any value, including false, also marks release mode as explicitly set. This
         * turns off the debuggable-flag fallback.
         */
        public ParamsBuilder releaseMode(boolean value) {
            releaseModeEnabled = value;
            releaseModeSet = true;
            return this;
        }

        public ParamsBuilder requestUUID(String value) {
            requestUuid = value;
            return this;
        }

        /**
         * Only the int value is kept. A null argument throws NullPointerException here.
         */
        public ParamsBuilder surveyFormat(SurveyFormat value) {
            surveyFormatValue = value.getValue();
            return this;
        }

        public ParamsBuilder userLayout(ViewGroup value) {
            userLayout = value;
            return this;
        }

        public ParamsBuilder userProperties(UserProperties value) {
            userProperties = value;
            return this;
        }

        /**
         * Returns this same instance without validation or copying.
         */
        public ParamsBuilder build() {
            return this;
        }
    }
}
