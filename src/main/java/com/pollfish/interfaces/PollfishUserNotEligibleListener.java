package com.pollfish.interfaces;

/** A listener handed on to the survey service as it is. */
public interface PollfishUserNotEligibleListener {
}
