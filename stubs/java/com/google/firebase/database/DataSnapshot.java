package com.google.firebase.database;

/**
 * STAND-IN for a value read from the realtime database (see FirebaseDatabase): maps of children,
 * strings, numbers or booleans, as the database holds them.
 */
public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = FirebaseDatabase.copy(value);
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }

    /** The value when it is of that class, else null. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.isInstance(mValue) ? valueType.cast(mValue) : null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }
}
