package com.calvotor.f2fextension.google;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calvotor.f2fextension.Android_Config;

/**
 * Firebase remote config provider of Android_Config. One fetch on creation: each of KEYS that the
 * service holds reaches the callback as its JSON text; a failed fetch, or one without any of them,
 * reports onFailed so the callers fall back to their defaults.
 */
public class Android_Config_Google extends Android_Config {
    private static final String TAG = "Android_Config_Google";
    private static final String[] KEYS = {"in_app_update", "new_in_app_update"};

    protected Android_Config_Google(Android_Config_Callback callback) {
        super(callback);
    }

    public static Android_Config create(Android_Config_Callback callback) {
        final Android_Config_Google config = new Android_Config_Google(callback);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "fetch failed", task.getException());
                    config.mCallback.onFailed();
                    return;
                }

                boolean delivered = false;
                for (String key : KEYS) {
                    String value = remoteConfig.getString(key);
                    if (!value.isEmpty()) {
                        config.mCallback.onSucceed(key, value);
                        delivered = true;
                    }
                }

                if (!delivered) {
                    config.mCallback.onFailed();
                }
            }
        });
        return config;
    }
}
