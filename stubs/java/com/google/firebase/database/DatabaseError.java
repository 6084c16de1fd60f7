package com.google.firebase.database;

/**
 * STAND-IN for a realtime database error (see FirebaseDatabase).
 */
public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * A plain Exception here, not Firebase's DatabaseException.
     */
    public Exception toException() {
        return new Exception(mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
