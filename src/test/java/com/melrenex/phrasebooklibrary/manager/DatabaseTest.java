/*
 * Tests installing and updating the bundled database through the splash launch. count runs a
 * one-value query through the shared database manager and closes its cursor. An older install is
 * simulated by storing a lower dbVersion and putting a file, or a directory, at DATABASE before
 * launch, then checking the stored version, the remapped favourite and history ids, the toast and
 * whether the splash moves on.
 */
package com.melrenex.phrasebooklibrary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.melrenex.phrasebooklibrary.AppTest;
import com.melrenex.phrasebooklibrary.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseTest extends AppTest {

    private static SettingManager settings() {
        // A new SettingManager over the application context, reading the same preferences the app
        // uses.
        return new SettingManager(RuntimeEnvironment.getApplication());
    }

    private static int count(String query) {
        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(query);
        // Reads column 0 of the first row, so callers pass count(*) queries.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void firstLaunchInstallsTheDatabaseAndLoadsMarkings() {
        launch();
        assertTrue(DATABASE.isFile());
        assertTrue(AppKeeper.myDatabaseManager.isDbReady());
        // A fresh install records version 1.1.
        assertEquals("1.1", settings().getPrefString("dbVersion", ""));
        assertEquals(57, count("SELECT count(*) FROM pb"));
        assertEquals("formal", MarkingsManager.markingsLookUp("fml"));
        // An unknown key looks up as null.
        assertNull(MarkingsManager.markingsLookUp("none"));
    }

    @Test
    public void newDatabaseVersionReplacesTheOldAndMapsIdsOnce() throws IOException {
        // Any non-database file stands in the way; only the stored version 1.0 marks it as older.
        try (FileOutputStream old = new FileOutputStream(DATABASE)) {
            old.write("old database".getBytes());
        }
        SettingManager settings = settings();
        settings.writePref("dbVersion", "1.0");
        // Expected mapping: 107→7, 105→5, 157→57, 101→1, and 999 is dropped as having no match.
        settings.writePref("fav", "107,105");
        settings.writePref("hist", "157,101,999,107");

        Activity splash = launch();
        assertTrue(AppKeeper.myDatabaseManager.isDbReady());
        assertEquals("1.1", settings.getPrefString("dbVersion", ""));
        assertEquals("7,5", settings.getPrefString("fav", ""));
        assertEquals("57,1,7", settings.getPrefString("hist", ""));
        assertTrue(settings.getPrefBoolean("migrateWordId", false));
        // The id_map table is gone once the migration has run.
        assertEquals(0, count("SELECT count(*) FROM sqlite_master WHERE name = 'id_map'"));
        assertEquals("com.melrenex.phrasebooklibrary.activity.FirstView",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With migrateWordId now set, a relaunch must not map the ids again, so "7,5" stays as it
        // is.
        launch();
        assertEquals("7,5", settings.getPrefString("fav", ""));
    }

    @Test
    public void databaseThatCannotBeUpdatedShowsUpdateFailAndSplashStays() {
        // A directory at the database path cannot be replaced with the new file; the finally block
        // removes it again.
        DATABASE.mkdir();
        try {
            settings().writePref("dbVersion", "1.0");
            Activity splash = launch();
            assertFalse(AppKeeper.myDatabaseManager.isDbReady());
            assertEquals(splash.getString(R.string.updateFail), ShadowToast.getTextOfLatestToast());
            // The splash stays, starting nothing.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            DATABASE.delete();
        }
    }

    @Test
    public void failedCopyLeavesNoDatabaseFile() {
        Activity splash = launch();
        // After a normal install, a db.name with nothing to copy makes installDb fail, and the
        // file from the first install must be gone as well.
        configure(splash, "db.name", "missing");
        AppKeeper.myDatabaseManager.installDb(splash);
        assertFalse(DATABASE.exists());
    }

    @Test
    public void versionsCompareByPart() {
        // Versions compare number by number: "1.10" beats "1.9" since 10 > 9, and "1.1" is lower
        // than "1.1.1" because it runs out of parts first.
        assertEquals(0, MyDatabaseManager.compareVersion("1.1", "1.1"));
        assertEquals(-1, MyDatabaseManager.compareVersion("1.0", "1.1"));
        assertEquals(1, MyDatabaseManager.compareVersion("2.0", "1.1"));
        assertEquals(-1, MyDatabaseManager.compareVersion("1.1", "1.1.1"));
        assertEquals(1, MyDatabaseManager.compareVersion("1.10", "1.9"));
    }
}
