/*
 * Reads the whole markings table of the encrypted local database into a static map, then answers
 * lookups from that map without touching the database again.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.content.Context;
import android.database.Cursor;

import com.melrenex.phrasebooklibrary.data.Var;

import java.util.HashMap;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class MarkingsManager {

    private static final String LOG_TAG = "MarkingsManager";
    /**
     * Shared by all callers. loadMarkings adds to it without clearing, so a second load overwrites
     * matching keys and keeps the rest.
     */
    public static HashMap<String, String> gMarkings = new HashMap<String, String>();

    public static void loadMarkings(Context thisContext) {
        // When config says the table is absent nothing loads, and every lookup returns null.
        if (AppKeeper.configManager.getBoolean("db.hastable.markings")) {
            System.loadLibrary("sqlcipher");
            // Opens the same file with the key in Var.dk, so MyDatabaseManager must have set that
            // key first.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + thisContext.getPackageName() + "/database.sqlite",  Var.dk, null, null, null);
            String query="SELECT * FROM markings";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String mKey = cursor.getString(cursor.getColumnIndex("markings"));
                String mVal = cursor.getString(cursor.getColumnIndex("details"));
                // A repeated markings value keeps the details of the last row read.
                gMarkings.put(mKey, mVal);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
    }

    public static String markingsLookUp(String name) {
        // Returns null for a name with no entry.
        return gMarkings.get(name);
    }
}
