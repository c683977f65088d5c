// Stand-in for the Firebase Realtime Database client library, which can't be had here.
package com.google.firebase.database;

/** A failed read. The in-memory stand-in never fails, so none is ever made. */
public class DatabaseError {
}
