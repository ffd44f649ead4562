package com.pollfish.constants;

/** Properties of the user, handed on to the survey service as they are. */
public class UserProperties {
}
