package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for a path in the realtime database (see FirebaseDatabase).
 */
public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static String normalize(String path) {
        return String.join("/", keys(path));
    }

    static String lastKey(String path) {
        List<String> keys = keys(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    /**
     * Keys are not checked here; the real reference throws on the characters Firebase forbids in
     * keys, such as '.', '#', '$', '[' and ']'.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, normalize(mPath + "/" + path));
    }

    /** null at the root. */
    public DatabaseReference getParent() {
        List<String> keys = keys(mPath);
        if (keys.isEmpty()) {
            return null;
        }
        return new DatabaseReference(mDatabase, String.join("/", keys.subList(0, keys.size() - 1)));
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(mPath, value), listener);
    }

    public void removeValue() {
        write(Collections.singletonMap(mPath, null), null);
    }

    /** Each key is a path under this one; each value replaces what is there. */
    public void updateChildren(Map<String, Object> children, CompletionListener listener) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            values.put(mPath + "/" + entry.getKey(), entry.getValue());
        }
        write(values, listener);
    }

    public void updateChildren(Map<String, Object> children) {
        updateChildren(children, null);
    }

    private void write(Map<String, Object> values, final CompletionListener listener) {
        mDatabase.write(values);
        if (listener != null) {
            mDatabase.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addListener(new FirebaseDatabase.Registration(mPath, listener, null));
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(new FirebaseDatabase.Registration(mPath, null, listener));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(listener);
    }

    @Override
    public String toString() {
        // Only the path, with a leading slash, where the real reference gives the full database
        // URL.
        return "/" + mPath;
    }
}
