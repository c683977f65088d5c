/*
 * Opens or creates the SQLite file userdata.db at schema version 1, builds the user table the
 * first time the file is created, and reads every row back through alldata.
 */
package com.caltedor.official;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Its user table holds the signed-in user's details in the columns
 * id, name, email, area and phone, in that order.
 */
public class dbHelper extends SQLiteOpenHelper {

    public dbHelper(Context context) {
        super(context, "userdata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user(id integer primary key autoincrement, name text, email text, area text, phone text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Rows come back in no set order, since the query has no ORDER BY, and the caller must close
     * the returned Cursor.
     */
    public Cursor alldata() {
        return getReadableDatabase().rawQuery("select * from user", null);
    }
}
