package nkr.com.cactuscoin.model;

/**
 * Receives the clicked survey's task tag as its text.
 */
public interface OnAnswerSurveyListItemClicked {
    void onAnswerSurveyListItemClicked(String taskTag);
}
