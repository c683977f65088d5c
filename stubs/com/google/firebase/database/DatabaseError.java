// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** Never made: the in-memory stand-in never fails. */
public class DatabaseError {
}
