/*
 * Reads a named text column from a cursor's current row.
 */
package com.melrenex.phrasebooklibrary.util;

import android.database.Cursor;

public class DictDbUtils {

    public static String getStringFromCursor(Cursor cursor, String str) {
        return cursor.getString(cursor.getColumnIndex(str));
    }
}
