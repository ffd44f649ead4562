package com.pollfish.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Plain stand-in for the survey panel (see com.pollfish.util.a_2): a view that shows and hides for
 * real. A survey counts as loaded once the panel exists; with no server, none ever finishes.
 */
public class a_2 extends TextView {

    public final String apiKey;
    public final boolean releaseMode;
    public Map attributes;

    public a_2(Context context, String apiKey, boolean releaseMode) {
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
    public void h() {
        setShouldHide(true);
    }

    /** Shows the panel. */
    public void i() {
        setShouldHide(false);
    }

    /** Whether the panel is open on the screen. */
    public boolean b(boolean checkVisible) {
        return getVisibility() == View.VISIBLE;
    }

    /** Whether a survey is loaded. */
    public boolean j() {
        return true;
    }

    public a_2 getPanelObj() {
        return this;
    }

    /** Whether the survey is finished. */
    public boolean f() {
        return false;
    }

    public void setAttributesMap(Map attributes) {
        this.attributes = attributes;
    }
}
