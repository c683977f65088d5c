// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** A path in FirebaseDatabase's tree. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.keys(path));
    }

    /**
     * Accepts any key, unlike Firebase, which throws on ".", "#", "$", "[" or "]".
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** Stores the value here, as the console or another client would; null removes it. */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
