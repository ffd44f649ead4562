package nkr.com.cactuscoin.model;

/**
 * Receives the selected option as its text, not as an index.
 */
public interface OnAnswerSurveyListItemClicked {
    void onAnswerSurveyListItemClicked(String selectedOption);
}
