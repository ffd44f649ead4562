package com.pollfish.constants;

/** Where the survey indicator is laid out. */
public enum Position {
    BOTTOM_RIGHT
}
