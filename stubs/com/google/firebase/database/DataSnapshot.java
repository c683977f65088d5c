// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** The value at a path: a Map for an inner node, null where nothing is stored. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.walk(value, path));
    }

    /**
     * Returns the object as it was set, so an Integer stays an Integer, unlike Firebase, which
     * reads whole numbers back as Long.
     */
    public Object getValue() {
        return value;
    }
}
