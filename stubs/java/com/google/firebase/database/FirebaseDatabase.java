package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * STAND-IN for the Firebase realtime database, the game's lobby server, which is absent here. It
 * is one in-memory tree of values under slash-separated paths, shared by everyone in the process,
 * so two players see each other's rooms. Writes apply at once; the listeners added on a path hear
 * of each change to it (child added, changed, removed; value changed) and writers hear of their
 * completion, all later on the main thread, as the real client reports them.
 */
public class FirebaseDatabase {
    /** The server: made on first use; a check may drop it to start from an empty one. */
    public static FirebaseDatabase instance = null;

    final Map<String, Object> mRoot = new TreeMap<>();
    final List<Registration> mListeners = new ArrayList<>();
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    static final class Registration {
        final String path;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;

        Registration(String path, ChildEventListener childListener, ValueEventListener valueListener) {
            this.path = path;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    private FirebaseDatabase() {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    void post(Runnable runnable) {
        mMainThread.post(runnable);
    }

    /** The value at a path: a map of children, a string, a number or a boolean; null when empty. */
    Object read(String path) {
        Object node = mRoot;
        for (String key : DatabaseReference.keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes the values at their paths (null removes) and tells the listeners what changed. */
    void write(Map<String, Object> values) {
        Object before = copy(mRoot);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(DatabaseReference.keys(entry.getKey()), copy(entry.getValue()));
        }
        for (Registration registration : new ArrayList<>(mListeners)) {
            notifyChange(registration, readFrom(before, registration.path), read(registration.path));
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> keys, Object value) {
        if (keys.isEmpty()) {
            mRoot.clear();
            if (value instanceof Map) {
                mRoot.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = mRoot;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // no empty nodes are kept
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys.get(i));
            node = parents.get(i);
        }
    }

    private static Object readFrom(Object tree, String path) {
        Object node = tree;
        for (String key : DatabaseReference.keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A deep copy in the database's own form: maps of children, whole numbers as Long. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number && !(value instanceof Long)) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) ? (Object) (long) number : (Object) number;
        }
        return value;
    }

    private static final int ADDED = 0, CHANGED = 1, REMOVED = 2, VALUE = 3;

    private void notifyChange(Registration registration, Object before, Object after) {
        if (registration.valueListener != null) {
            if (!Objects.equals(before, after)) {
                deliver(registration, VALUE, new DataSnapshot(DatabaseReference.lastKey(registration.path), after));
            }
            return;
        }
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
        Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
        for (Map.Entry<?, ?> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                deliver(registration, REMOVED, new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        for (Map.Entry<?, ?> entry : newChildren.entrySet()) {
            Object old = oldChildren.get(entry.getKey());
            if (!Objects.equals(old, entry.getValue())) {
                deliver(registration, old == null ? ADDED : CHANGED, new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
    }

    /** One event, delivered later on the main thread while its listener is still there. */
    private void deliver(final Registration registration, final int event, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(registration)) {
                    return;
                }
                if (event == VALUE) {
                    registration.valueListener.onDataChange(snapshot);
                } else if (event == ADDED) {
                    registration.childListener.onChildAdded(snapshot, null);
                } else if (event == CHANGED) {
                    registration.childListener.onChildChanged(snapshot, null);
                } else {
                    registration.childListener.onChildRemoved(snapshot);
                }
            }
        });
    }

    void addListener(final Registration registration) {
        mListeners.add(registration);
        // a new listener first hears of what is already there
        Object current = read(registration.path);
        if (registration.valueListener != null) {
            deliver(registration, VALUE, new DataSnapshot(DatabaseReference.lastKey(registration.path), current));
        } else if (current instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) current).entrySet()) {
                deliver(registration, ADDED, new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
    }

    void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(mListeners)) {
            if (registration.childListener == listener || registration.valueListener == listener) {
                mListeners.remove(registration);
            }
        }
    }
}
