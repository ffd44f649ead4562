package com.pollfish.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Plain stand-in for the survey panel (see com.pollfish.util.SurveyPanelLoader): a view that shows and hides for
 * real. A survey counts as loaded once the panel exists; with no server, none ever finishes.
 */
public class SurveyPanel extends TextView {

    public final String apiKey;
    public final boolean releaseMode;
    public Map attributes;

    public SurveyPanel(Context context, String apiKey, boolean releaseMode) {
        super(context);
        this.apiKey = apiKey;
        this.releaseMode = releaseMode;
        setText("Survey");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
    }

    public void setShouldHide(boolean shouldHide) {
        setVisibility(shouldHide ? View.GONE : View.VISIBLE);
    }

    /** Hides the panel. */
    public void hidePanel() {
        setShouldHide(true);
    }

    /** Shows the panel. */
    public void showPanel() {
        setShouldHide(false);
    }

    /** Whether the panel is open on the screen. */
    public boolean isOpen(boolean checkVisible) {
        return getVisibility() == View.VISIBLE;
    }

    /** Whether a survey is loaded. */
    public boolean isSurveyLoaded() {
        return true;
    }

    public SurveyPanel getPanelObj() {
        return this;
    }

    /** Whether the survey is finished. */
    public boolean isSurveyFinished() {
        return false;
    }

    public void setAttributesMap(Map attributes) {
        this.attributes = attributes;
    }
}
