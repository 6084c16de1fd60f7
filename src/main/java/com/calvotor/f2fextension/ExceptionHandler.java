package com.calvotor.f2fextension;

import android.util.Log;

/**
 * Logs exceptions that the extension catches and carries on from.
 */
public class ExceptionHandler {
    private static ExceptionHandler mInstance = null;

    public static ExceptionHandler getInstance() {
        if (mInstance == null)
            mInstance = new ExceptionHandler();
        return mInstance;
    }

    /**
     * A null tag logs under the class name.
     */
    public void logException(Exception e, String tag) {
        Log.e(tag != null ? tag : "ExceptionHandler", String.valueOf(e), e);
    }
}
