/*
 * Installs, opens and upgrades the app's encrypted SQLite database, and keeps the open handle for
 * queries. The constructor derives the key into Var.dk, and initDatabase then loads preferences
 * and calls openDB. openDB copies the bundled asset into the app's data folder when the file is
 * missing, checks that the stored dbVersion preference matches the configured version, opens the
 * file with the key and runs a one-time word id migration. A version mismatch or open failure
 * reinstalls the asset and retries, for three attempts in all. The class also holds helpers for
 * favourite and history lists, search escaping and version comparison.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Result;
import com.melrenex.phrasebooklibrary.data.Var;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Lombok generates accessors for the fields, so db and dbReady can also be read and replaced from
 * outside.
 */
@Data
public class MyDatabaseManager {
    /**
     * Combined character by character with a fixed 21-character string in initVar. Both strings
     * must stay 21 long because the loop indexes them by key position.
     */
    private static String xorKey = "123450781234aa7812345";

    private SQLiteDatabase db = null;
    /**
     * Set only after a successful open and migration; once true, the remaining attempts in openDB
     * do nothing.
     */
    private boolean dbReady = false;
    private boolean runInitDatabase = false;

    private final String LOG_TAG = "MyDatabaseManager";

    /**
     * The context is not used; only the key is derived here, so Var.dk is set before any open.
     */
    public MyDatabaseManager(Context context){
        this.initVar();
    }

    public void initDatabase(Context thisContext) {
        // Preferences come first because openDB reads the dbVersion and migration flags from them.
        AppKeeper.settingManager.setPref(thisContext);
        openDB(thisContext);
    }

    /**
     * Returns the given handle if it is open; otherwise it makes sure the file exists and opens a
     * new handle. Callers must use the returned value, because reassigning the parameter is not
     * seen outside.
     */
    public SQLiteDatabase checkDb(SQLiteDatabase db, Context thisContext) {
        if (db!=null) {
            if (!db.isOpen()) {
                databaseInstalled(thisContext);
                System.loadLibrary("sqlcipher");
                db=SQLiteDatabase.openOrCreateDatabase("/data/data/" + thisContext.getPackageName() + "/database.sqlite",  Var.dk, null, null, null);
            }
        } else {
            databaseInstalled(thisContext);
            System.loadLibrary("sqlcipher");
            db=SQLiteDatabase.openOrCreateDatabase("/data/data/" + thisContext.getPackageName() + "/database.sqlite",  Var.dk, null, null, null);
        }
        return db;
    }

    public void databaseInstalled(Context thisContext) {
        // Only checks that the file exists; an outdated file is left for the version check in
        // openDB.
        File f = new File("/data/data/" + thisContext.getPackageName() + "/database.sqlite");
        if(!f.exists()){
            // Execute if not copied yet
            installDb(thisContext);
        }
    }

    /**
     * Copies the asset named by config key db.name in 1024-byte chunks over any existing file,
     * then records the configured version as dbVersion. An IOException skips that write, so the
     * version is recorded only after a complete copy.
     */
    public void installDb(Context thisContext){
        try {
            System.loadLibrary("sqlcipher");
            try (FileOutputStream myOutput = new FileOutputStream("/data/data/"+thisContext.getPackageName()+"/database.sqlite");
                 InputStream myInput = thisContext.getAssets().open("databases/"+AppKeeper.configManager.getString("db.name")+".db")) {
                byte[] buffer=new byte[1024];
                int length;
                while ((length=myInput.read(buffer))!=-1){
                    myOutput.write(buffer, 0, length);
                }
            }
            AppKeeper.settingManager.writePref("dbVersion", AppKeeper.configManager.getString("db.version"));
        } catch (IOException e) {
            // leave no partial copy that would pass for the installed database
            File copy = new File("/data/data/"+thisContext.getPackageName()+"/database.sqlite");
            if (copy.isFile()) copy.delete();
        }
    }

    /**
     * Rewrites the stored fav and hist id lists through the id_map table, then sets the flag that
     * stops migrateToNewWordId from calling this again, and drops id_map.
     */
    public void migrateWordId(SQLiteDatabase db, Context thisContext) {
        db = checkDb(db, thisContext);

        String favNew = AppKeeper.settingManager.getPrefString("fav", "");
        String histNew = AppKeeper.settingManager.getPrefString("hist", "");

        migrateWordIdList(db, thisContext, "fav",favNew);
        migrateWordIdList(db, thisContext, "hist",histNew);

        AppKeeper.settingManager.writePref("migrateWordId", true);

        db.execSQL("DROP TABLE IF EXISTS id_map");
    }

    public void migrateWordIdList(SQLiteDatabase db, Context thisContext, String settingName, String original_id_list) {
        try {
            if (!TextUtils.isEmpty(original_id_list)) {
                // Splits on commas with surrounding spaces, so "5, 9,5" gives [5, 9, 5]. idList
                // keeps that order, so new ids land in the old positions.
                List<String> idListOriginal = Arrays.asList(original_id_list.trim().split("\\s*,\\s*"));
                String [] idList = new String[idListOriginal.size()];
                String query = "SELECT id, newid FROM id_map WHERE id in ("+original_id_list+");";
                Cursor cursor = db.rawQuery(query, null);
                try {
                    if (cursor.getCount()>0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String id_old = cursor.getString(cursor.getColumnIndex("id"));
                            String newid = cursor.getString(cursor.getColumnIndex("newid"));
                            // Return phrase id from original id
                            idList[idListOriginal.indexOf(id_old)]=newid;
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
                // Example: old ids 5,9,5 mapped to 50 and 90 give [50, 90, null], since only the
                // first 5 is filled. Dedup leaves at most one null, so the single remove turns
                // this into "50,90".
                List<String> list = removeDuplicates(Arrays.asList(idList));
                list.remove(null); // an id with no new id has no phrase left
                AppKeeper.settingManager.writePref(settingName, TextUtils.join(",", list));
            }
        } catch (SQLiteException e) {
            // A failed lookup, for example a missing id_map table, clears the list instead of
            // keeping the old ids.
            AppKeeper.settingManager.writePref(settingName, "");
        }
    }

    /**
     * The list is changed in place and also returned. For addHist the id is moved to the front, or
     * added there. For addFav an existing id is removed, and a new one is added at the front. Any
     * other type only removes the id.
     */
    public ArrayList<String> addToSharedPreferencesList(String addType, ArrayList<String> favList, String id) {
        boolean removed = false;
        for (int i = 0; i < favList.size(); i++) {
            if (favList.get(i).equals(id)) {
                favList.remove(id);
                removed = true;
            }
        }
        if (addType.equals("addHist") || (addType.equals("addFav") && !removed)) {
            favList.add(0, id);
        }
        return favList;
    }

    /**
     * Keeps first occurrences in their original order, and null elements are deduplicated like any
     * others.
     */
    public List<String> removeDuplicates(List<String> list) {
        List<String> newList = new ArrayList<>();
        for (String element : list) {
            // If this element is not present in newList, then add it
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Logs the count and names of all tables, for debugging only.
     */
    public void dbInfo(SQLiteDatabase db) {
        int cursorCount = 0;
        String query="SELECT * FROM sqlite_master where type='table'";
        Cursor cursor = db.rawQuery(query, null);
        cursorCount=cursor.getCount();
        Log.d("dbInfo", "cursorCount="+cursorCount);
        if (cursorCount>0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tName = cursor.getString(cursor.getColumnIndex("name"));
                tName+="'";
                Log.d("dbInfo", "tName="+tName);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Doubles double and single quotes so the text can sit inside a quoted SQL string, for example
     * it's becomes it''s.
     */
    public String escapeSearchInput(String searchStringOriginal) {
        String searchString = searchStringOriginal.replaceAll("\"","\"\"");
        searchString = searchString.replaceAll("'","''");
        return searchString;
    }

    /**
     * Returns a new array of the non-null entries in order; an all-null input gives an empty
     * array.
     */
    public Result [] removeNullValueFromArray(Result [] inputArray) {
        List<Result> list = new ArrayList<Result>();
        for (Result obj : inputArray ) {
            if (obj != null) list.add(obj);
        }
        return list.toArray(new Result[list.size()]);

    }

    public void initVar(){
        char[] key = new char[21];
        // Each key character is the XOR of the matching characters of the two 21-character
        // strings, and the result is the key used for every open.
        for (int i = 0; i < key.length; i++) key[i] = (char) ("BSWUXZSrpAVPPRsYBTrgq".charAt(i) ^ xorKey.charAt(i));
        Var.dk = new String(key);
    }

    public void checkDbInstalled(Context thisContext){
        // Reinstalls whenever the stored version differs from the configured one. Because
        // installDb overwrites the file, the version decides here rather than the file's presence.
        if (!AppKeeper.settingManager.getPrefString("dbVersion", "").equals(AppKeeper.configManager.getString("db.version"))) {
            installDb(thisContext);
            System.loadLibrary("sqlcipher");
        }
    }

    public void openDB(Context thisContext){
        // Three attempts, for retry_count 0, 1 and 2. The loop does not break early; after a
        // success, dbReady makes the remaining passes skip.
        for (int retry_count=0; retry_count<=2; retry_count++) {
            if (!dbReady) {
                try {
                    databaseInstalled(thisContext);
                    // Throwing here sends a version mismatch down the same reinstall-and-retry
                    // path as an open failure.
                    if (!isDatabaseUpdated()) {
                        throw new SQLiteException("Database is not updated");
                    }
                    System.loadLibrary("sqlcipher");
                    db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + thisContext.getApplicationContext().getPackageName() + "/database.sqlite", Var.dk, null, null, null);
                    // Migration runs before dbReady is set, so an SQLiteException from it causes
                    // another attempt.
                    migrateToNewWordId(thisContext);
                    dbReady = true;
                } catch (SQLiteException e) {
                    checkDbInstalled(thisContext);
                    // Only the last failed attempt shows the failure message; the method then
                    // returns normally with dbReady still false.
                    if (retry_count == 2) {
                        handleUpdateOrOpenDbFailed(thisContext);
                    }
                }
            }
        }
    }

    public void handleUpdateOrOpenDbFailed(Context applicationContext) {
        Toast.makeText(applicationContext.getApplicationContext(), applicationContext.getString(R.string.updateFail), Toast.LENGTH_LONG).show();
    }

    public boolean isDatabaseUpdated() {
        return (AppKeeper.settingManager.getPrefString("dbVersion", "").equals(AppKeeper.configManager.getString("db.version")));
    }

    public void migrateToNewWordId(Context thisContext) {

        // Runs only when the installed version is at least the configured migration version,
        // meaning compareVersion returns 0 or 1, and the migrateWordId flag is not yet set.
        if (compareVersion(AppKeeper.settingManager.getPrefString("dbVersion", ""), AppKeeper.configManager.getString("db.migratewordid.dbversion")) != -1 &&
                !AppKeeper.settingManager.getPrefBoolean("migrateWordId",false)) {
            migrateWordId(db, thisContext);
        }

    }

    /**
     * Compares dotted numeric versions part by part and returns 1, -1 or 0. For example, 1.10
     * against 1.9 gives 1 because 10 is greater than 9 as integers, and 1.2 against 1.2.1 gives -1
     * by length. Non-numeric parts throw NumberFormatException.
     */
    public static int compareVersion (String v1, String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int len1 = vals1.length;
        int len2 = vals2.length;
        int i = 0;
        // compare ordinals as long as both version strings still have one
        for (String val : vals1) {
            // The len2 guard stops indexing vals2 once it runs out. For example, 1.2.3 against 1.2
            // stops comparing at the third part and falls through to the length check.
            if ( len1 > 0 && len2 > 0 && Integer.valueOf(val).compareTo(Integer.valueOf(vals2[i])) > 0 ) {
                return 1;
            }
            if ( len1 > 0 && len2 > 0 && Integer.valueOf(val).compareTo(Integer.valueOf(vals2[i])) < 0 ) {
                return -1;
            }
            len1--;
            len2--;
            i++;
        }
        // the strings are equal or one string is a prefix of the other
        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
        if ( vals1.length > vals2.length ) {
            return 1;
        } else if ( vals1.length < vals2.length ) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Runs raw SQL on the handle opened by openDB. The caller owns the cursor and must close it,
     * and db is null if openDB never succeeded.
     */
    public Cursor runQuery(String query) {
        return this.db.rawQuery(query, null);
    }
}
