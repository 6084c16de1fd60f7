package com.calvotor.f2fextension;

/**
 * Remote configuration. The base has no config service, so it reports a failure at once and its
 * callers fall back to their defaults; a provider subclass delivers the fetched values instead.
 */
public class Android_Config {
    public interface Android_Config_Callback {
        void onFailed();
        void onSucceed(String key, Object value);
    }

    protected Android_Config_Callback mCallback;

    protected Android_Config(Android_Config_Callback callback) {
        mCallback = callback;
    }

    public static Android_Config create(Android_Config_Callback callback) {
        Android_Config config = new Android_Config(callback);
        callback.onFailed();
        return config;
    }
}
