// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** Told the value at a path when it is added and again each time that value changes. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
