package com.google.firebase.database;

/**
 * STAND-IN for the listener of a path's value (see FirebaseDatabase).
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);
    void onCancelled(DatabaseError error);
}
