package com.google.android.gms.tasks;

/** Stand-in for the tasks library (see Task). */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
