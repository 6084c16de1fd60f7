package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Firebase remote config (the service is absent here). The service's values are in
 * values, empty unless a check puts some there; with none the fetch fails, as when the service
 * cannot be reached. A fetch makes the service's values the active ones.
 */
public class FirebaseRemoteConfig {
    public static final Map<String, String> values = new HashMap<>();
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> mActive = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    private FirebaseRemoteConfig() {
    }

    public Task<Boolean> fetchAndActivate() {
        if (values.isEmpty()) {
            return Tasks.forException(new IOException("remote config service unreachable"));
        }
        mActive.clear();
        mActive.putAll(values);
        return Tasks.forResult(true);
    }

    /** The active value, "" when it has none. */
    public String getString(String key) {
        String value = mActive.get(key);
        return value == null ? "" : value;
    }
}
