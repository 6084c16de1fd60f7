package com.calvotor.f2fextension.utils;

/**
 * A function from P to R, handed to Android_Utils.runOnUiThread/runOnThread.
 */
public interface F2F_Func<P, R> {
    R call(P params);
}
