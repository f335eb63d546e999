/*
 * Robolectric tests that launch the app and check library helpers against the dictionary reached
 * through AppKeeper.myDatabaseManager. They cover how definitions and Chinese forms are picked by
 * the static Var.simplifiedCh flag, that the search SQL of every type and step runs, word
 * completion with and without the word table, the history limit, and on which launches the rate
 * dialog appears. Tests share static state (Var.simplifiedCh, RateUtils.count), so each test
 * resets what it relies on.
 */
package com.melrenex.phrasebooklibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.melrenex.phrasebooklibrary.AppTest;
import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryCallsTest extends AppTest {

    @After
    public void simplifiedAgain() {
        // definitionsAndDisplayFormsFollowTheScript turns the flag off; setting it back to true
        // keeps later tests from seeing traditional forms.
        Var.simplifiedCh = true;
    }

    /**
     * Returns the named column of every row as strings, in query order; an empty result gives an
     * empty list, since isAfterLast is already true after moveToFirst. The cursor is closed before
     * returning.
     */
    private static List<String> rows(String sql, String column) {
        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(sql);
        List<String> values = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(DictDbUtils.getStringFromCursor(cursor, column));
        }
        cursor.close();
        return values;
    }

    @Test
    public void definitionsAndDisplayFormsFollowTheScript() throws JSONException {
        launch();
        // A JSON object's values are joined with "/"; with simplifiedCh true the "zs" entry wins
        // over "zh" in the next check.
        assertEquals("你好/喂", ListDataUtils.getListViewDefinition("en", "zh", "{\"z\":{\"1\":\"你好\",\"2\":\"喂\"}}"));
        String both = "{\"zh\":{\"1\":\"幫助\"},\"zs\":{\"1\":\"帮助\"}}";
        assertEquals("帮助", ListDataUtils.getListViewDefinition("en", "zh", both));
        assertEquals("a/b", ListDataUtils.getListViewDefinition("zh", "en", "{\"1\":\"a\",\"2\":\"b\"}"));
        // Non-JSON input is split on ";", empty pieces are dropped, and the rest are joined with
        // "/".
        assertEquals("酒店/宾馆", ListDataUtils.getListViewDefinition("en", "zh", ";酒店;;宾馆"));
        assertEquals("x/y", ListDataUtils.getListViewDefinition("en", "T", "x;y"));
        assertTrue(ListDataUtils.isJSONValid("[1]"));
        assertFalse(ListDataUtils.isJSONValid("x;y"));
        assertEquals("谢谢", ListDataUtils.getZhLang1("謝謝", "谢谢"));
        assertEquals("ph", ListDataUtils.getLang1ForDisplay("zh", "zh", "ph", "b"));

        // With the flag false the traditional "zh" entry and the first Chinese form are chosen
        // instead.
        Var.simplifiedCh = false;
        assertEquals("幫助", ListDataUtils.getListViewDefinition("en", "zh", both));
        assertEquals("謝謝", ListDataUtils.getZhLang1("謝謝", "谢谢"));
        assertEquals("b", ListDataUtils.getLang1ForDisplay("zh", "zh", "ph", "b"));
        // A blank fourth argument falls back to the third, as do a first argument other than "zh"
        // and a second argument of "ja"; an empty third argument gives the fourth.
        assertEquals("ph", ListDataUtils.getLang1ForDisplay("zh", "zh", "ph", " "));
        assertEquals("ph", ListDataUtils.getLang1ForDisplay("T", "zh", "ph", "b"));
        assertEquals("ph", ListDataUtils.getLang1ForDisplay("zh", "ja", "ph", "b"));
        assertEquals("b", ListDataUtils.getLang1ForDisplay("zh", "ja", "", "b"));

        // Differing forms are joined second-then-first with "/"; equal forms, or an empty second
        // form, give the first alone.
        assertEquals("谢谢/謝謝", ListDataUtils.getLang1_combined_chinese("謝謝", "谢谢"));
        assertEquals("人", ListDataUtils.getLang1_combined_chinese("人", "人"));
        assertEquals("人", ListDataUtils.getLang1_combined_chinese("人", ""));
        assertEquals("adjective", ListDataUtils.getPartOfSpeech("adj"));
        assertEquals("abbr", ListDataUtils.getPartOfSpeech("abbr"));
        assertFalse(ListDataUtils.equalValues(null, "a"));
        assertTrue(ListDataUtils.equalValues("a", "a"));
    }

    @Test
    public void searchSqlOfEachTypeRunsOnTheDictionary() {
        Activity splash = launch();
        ArrayList<String> found = new ArrayList<>();
        // Checks only that every non-empty SQL for types 1 to 8 and steps 1 to 4 runs without
        // throwing on a padded, mixed-case query; found stays empty during this loop.
        for (int type = 1; type <= 8; type++) {
            configure(splash, "app.search.type", String.valueOf(type));
            for (int step = 1; step <= 4; step++) {
                String sql = SearchUtils.getSql(" He ", found, step, 0);
                if (!sql.isEmpty()) AppKeeper.myDatabaseManager.runQuery(sql).close();
            }
        }
        configure(splash, "app.search.type", "1");
        // Type 1, step 1 for "he" yields rowids 1 and 2, which are then passed as the found list
        // to the step 3 queries below.
        found.addAll(rows(SearchUtils.getSql("he", new ArrayList<>(), 1, 0), "rowid"));
        assertEquals(Arrays.asList("1", "2"), found);
        assertEquals(Arrays.asList("help"), rows(SearchUtils.getSql("help", new ArrayList<>(), 1, 0), "lang1"));
        assertEquals(Arrays.asList("hotel"), rows(SearchUtils.getSql("酒店", found, 3, 0), "lang1"));
        assertTrue(rows(SearchUtils.getSql("help", found, 3, 0), "lang1").isEmpty());
    }

    @Test
    public void wordSearchPutsTheTypedWordFirst() {
        Activity splash = launch();
        // The typed word comes first, lowercased, then the matching words; surrounding spaces are
        // trimmed and an unknown word returns itself alone.
        assertEquals(Arrays.asList("hel", "hello", "help", "helpful"), SearchUtils.wordSearch("Hel"));
        assertEquals(Arrays.asList("hello"), SearchUtils.wordSearch("hello"));
        assertEquals(Arrays.asList("hello"), SearchUtils.wordSearch(" hello "));
        assertEquals(Arrays.asList("xyz"), SearchUtils.wordSearch("xyz"));

        // Without the word table the typed prefix is not put in front, but an unknown word is
        // still returned by itself.
        configure(splash, "db.hastable.word", "false");
        assertEquals(Arrays.asList("hello", "help"), SearchUtils.wordSearch("he"));
        assertEquals(Arrays.asList("谢谢"), SearchUtils.wordSearch("谢"));
        assertEquals(Arrays.asList("xyz"), SearchUtils.wordSearch("xyz"));
    }

    @Test
    public void historyKeepsTheNewestHundredOnce() {
        launch();
        // Adding 5, 6, 5 and T leaves [5, 6]: the non-numeric id is not kept, and the repeated 5
        // appears once, at the front.
        FavHistUtils.addHist("5");
        FavHistUtils.addHist("6");
        FavHistUtils.addHist("5");
        FavHistUtils.addHist("T");
        assertEquals(Arrays.asList("5", "6"), FavHistUtils.getHistory());
        // Ids 1 to 101 are 101 distinct entries, so the list is cut to 100 with the newest, 101,
        // first.
        for (int id = 1; id <= 101; id++) FavHistUtils.addHist(String.valueOf(id));
        assertEquals(100, FavHistUtils.getHistory().size());
        assertEquals("101", FavHistUtils.getHistory().get(0));
        FavHistUtils.clearAllHistory();
        assertTrue(FavHistUtils.getHistory().isEmpty());
    }

    private Activity launchNumber(int launch) {
        // Stores launch - 1 as the earlier-launch count and zeroes the static RateUtils.count,
        // which would otherwise carry over between loop runs in the same JVM.
        RuntimeEnvironment.getApplication().getSharedPreferences(PACKAGE, 0).edit().putInt("noOfLaunch", launch - 1).commit();
        RateUtils.count = 0;
        return launchToFirstView();
    }

    @Test
    public void rateIsPromptedOnTheThirdResumeOfSomeLaunches() {
        for (int launch : new int[] {2, 7, 24, 3, 36}) {
            // answered "No thanks" before: no prompt again
            if (launch == 36) AppKeeper.settingManager.writePref("notRate", true);
            // Clears the dialog left by the previous launch, so each check sees only this launch.
            ShadowAlertDialog.reset();
            Activity firstView = launchNumber(launch);
            click(firstView, R.id.mbtn_search);
            next(firstView);
            // No prompt yet after the first search and return.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            click(firstView, R.id.mbtn_search);
            next(firstView);
            // Launch 3 never prompts; launch 36 stays silent because notRate was written before it
            // started.
            if (launch == 3 || launch == 36) assertNull(ShadowAlertDialog.getLatestAlertDialog());
            else assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
