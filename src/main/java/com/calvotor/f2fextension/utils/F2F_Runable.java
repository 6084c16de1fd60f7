package com.calvotor.f2fextension.utils;

import java.util.Map;

/**
 * Runs a function on its parameter map when the thread or UI queue gets to it.
 */
public class F2F_Runable implements Runnable {
    private final Map<String, Object> mParams;
    private final F2F_Func<Map<String, Object>, Void> mFunction;

    public F2F_Runable(Map<String, Object> params, F2F_Func<Map<String, Object>, Void> function) {
        mParams = params;
        mFunction = function;
    }

    @Override
    public void run() {
        mFunction.call(mParams);
    }
}
