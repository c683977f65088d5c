// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** Told the value at a path when added and on each change. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /**
     * Never called by this stub, unlike Firebase, which calls it when a read is denied.
     */
    void onCancelled(DatabaseError error);
}
