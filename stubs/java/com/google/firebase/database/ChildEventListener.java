package com.google.firebase.database;

/**
 * STAND-IN for the listener of a path's children (see FirebaseDatabase).
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);
    void onChildChanged(DataSnapshot snapshot, String previousChildName);
    void onChildRemoved(DataSnapshot snapshot);
    void onChildMoved(DataSnapshot snapshot, String previousChildName);
    void onCancelled(DatabaseError error);
}
