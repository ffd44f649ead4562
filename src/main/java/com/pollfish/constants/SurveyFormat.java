package com.pollfish.constants;

/** A survey format, handed on to the survey service as its int value. */
public enum SurveyFormat {
    ;

    private final int value;

    SurveyFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
