package com.pollfish.interfaces.a_2;

/** Receives the survey panel once the survey service has made it. */
public interface f {
    void a(com.pollfish.layouts.a_2 panel);
}
