package com.pollfish.interfaces;

import com.pollfish.layouts.SurveyPanel;

/** Receives the survey panel once the survey service has made it. */
public interface SurveyPanelListener {
    void onPanelCreated(SurveyPanel panel);
}
