/*
 * Builds SQLite queries for a full-text dict table, collects word suggestions from dict or a
 * wordlist table, and colours matches in a TextView. getSql picks a query from the configured
 * app.search.type and the caller's activeSearchId; most follow-up queries exclude rowids already
 * found in idArray and shrink LIMIT by wordCount, so their rows add to earlier results within
 * app.search.limit. wordSearch chooses the suggestion source from db.hastable.word. Input is
 * trimmed, lower-cased and passed through escapeSearchInput before it goes inside the quoted SQL
 * and MATCH strings.
 */
package com.melrenex.phrasebooklibrary.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchUtils {


    /**
     * Returns the SQL text only and runs nothing; an unknown search type or search id leaves the
     * result as the empty string.
     */
    public static String getSql(String wordSearch, ArrayList<String> idArray, int activeSearchId, int wordCount) {
        String sql = "";
        int searchLimit = AppKeeper.configManager.getInt("app.search.limit");
        // Rows still allowed after wordCount results are already held, e.g. app.search.limit 50
        // with 12 held gives LIMIT 38.
        int limit = searchLimit - wordCount;
        wordSearch = wordSearch.trim().toLowerCase();
        // List.toString gives "[3, 8]", turned here into the SQL list "(3, 8)"; an empty list
        // becomes "()", which SQLite accepts and which excludes nothing.
        String excludeIdFormatted = idArray.toString().replace("[", "(").replace("]", ")");
        String wordSearchQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearch);
        int searchType = AppKeeper.configManager.getInt("app.search.type");

        switch (searchType) {
            // In MATCH, {lang1 lang1b} limits the phrase to those columns, ^ ties it to the start
            // of a column and the trailing * lets its last token match as a prefix, so "ca" finds
            // "cat food". The first query has no rowid exclusion because nothing has been found
            // yet.
            case 1:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search by lang1ph
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1ph} : \"" + wordSearchQ + "\"' " +
                                "and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSearchQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            // Type 2 orders its first query by lang1 itself rather than lower(lang1), so ordering
            // there is case-sensitive.
            case 2:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lang1 LIMIT " + limit;
                        break;
                    // The LIKE pattern needs a slash on each side, so in lang2 "cat/dog/bird" the
                    // input "dog" matches but "cat" and "bird" do not.
                    case 2:
                        //search all from regardless of position but without being the part of another word
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%/" + wordSearchQ + "/%'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search exact match
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '\"" + wordSearchQ + "\"'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    // Without a column filter or ^, the prefix phrase may match a token anywhere
                    // in any indexed column.
                    case 4:
                        //prefix search in all columns
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '\"" + wordSearchQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;

                }
                break;
            // Types 3, 6 and 7 fix the first query at LIMIT 100, ignoring app.search.limit and
            // wordCount.
            case 3:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    // Without ^ or *, the quoted phrase must match whole tokens anywhere in the
                    // listed columns, so "cat" does not find "cats".
                    case 2:

                        //search lang1, lang1b and lang1ph by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b lang1ph} : \"" + wordSearchQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;

                    case 3:
                        //search lang2 by whole word
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : \"" + wordSearchQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    // A plain substring test with no word boundaries, so "at" also matches "cat";
                    // SQLite LIKE ignores case only for ASCII letters.
                    case 4:
                        //search lang2 anywhere
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%" + wordSearchQ + "%'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;


                }
                break;
            // Types 4 and 5 run the first query on lang1 only, without lang1b.
            case 4:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSearchQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            case 5:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSearchQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search lang1 and lang2 by whole word
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang1 lang2} : \"" + wordSearchQ + "\"'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;

            case 6:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b } : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    case 2:

                        //search lang1 and lang1b by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : \"" + wordSearchQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;
                    case 3:
                        //search lang2 for an entry between slashes
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%/" + wordSearchQ + "/%'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    // The input sits in MATCH without quotes, so FTS reads it as query syntax:
                    // several words match as separate terms in any order rather than as one
                    // phrase.
                    case 4:
                        //search lang2 by term
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : " + wordSearchQ + "'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;

                }
                break;
            case 7:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSearchQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    case 2:

                        //search lang1 and lang1b by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : \"" + wordSearchQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;

                    case 3:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang2} : ^\"" + wordSearchQ + "\"*'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 4:
                        //search lang2 by term
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : " + wordSearchQ + "'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            // Sorts a fixed sample list by its NFD forms and logs it before and after; the query
            // is then chosen by activeSearchId.
            case 8:
                List<String> names = Arrays.asList("bôm bốp", "bôm", "bôma", "bom", "boma");
                LogUtils.log("test", "names b4=" + names);

                Collections.sort(names, new Comparator<String>() {
                    @Override
                    public int compare(String string1, String string2) {
                        // NFD splits each accented letter into its base letter plus combining
                        // marks, which sort after ASCII letters, so "bom" comes before "bôm":
                        // after the shared "bo", m is lower than the combining circumflex.
                        String tempS1 = Normalizer.normalize(string1, Normalizer.Form.NFD);
                        String tempS2 = Normalizer.normalize(string2, Normalizer.Form.NFD);
                        return tempS1.compareTo(tempS2);
                    }
                });

                LogUtils.log("test", "names at=" + names);
                switch (activeSearchId) {
                    // LIKE with no wildcard added compares the whole lang1 value, ignoring ASCII
                    // case, and this query has neither exclusion nor limit.
                    case 1:
                        //search lang1 by exact value
                        sql = "SELECT rowid,* FROM dict where lang1 LIKE '" + wordSearchQ + "';";
                        break;
                    case 2:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSearchQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                }


                break;
        }
        return sql;
    }

    /**
     * Uses the separate wordlist table when db.hastable.word is true and the dict table's
     * headwords otherwise.
     */
    public static List wordSearch(String searchString) {
        List resultWords;
        if (AppKeeper.configManager.getBoolean("db.hastable.word")) {
            resultWords = searchWordListTable(searchString);
        } else {
            resultWords = searchWordListFromMainTable(searchString);
        }

        return resultWords;
    }

    /**
     * Suggests up to 100 distinct headwords whose lang1 or lang1b starts with the input, ordered
     * by lower(lang1). If nothing matches, the list holds just the trimmed input as typed, not
     * lower-cased.
     */
    public static List searchWordListFromMainTable(String wordSearch) {
        String wordSearchLower = wordSearch.trim().toLowerCase();

        String wordSearchQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearchLower);

        String sql = "SELECT lang, lang1, lang1b FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSearchQ + "\"*'" +
                " ORDER BY lower(lang1) ASC LIMIT 100;";

        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(sql);

        List wordFromMainTable = new ArrayList();

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String langCode = cursor.getString(cursor.getColumnIndex("lang"));

                    String lang1 = cursor.getString(cursor.getColumnIndex("lang1"));
                    String lang1b = cursor.getString(cursor.getColumnIndex("lang1b"));

                    String trans = lang1;

                    // lang1b replaces lang1 when the row's language is not app.dlang1,
                    // db.has.trasimchinese is set, and either Var.simplifiedCh is off or lang1
                    // does not contain the untrimmed, original-case input.
                    if (!ListDataUtils.equalValues(langCode, AppKeeper.configManager.getString("app.dlang1"))
                            && AppKeeper.configManager.getBoolean("db.has.trasimchinese")
                            && (!Var.simplifiedCh || !lang1.contains(wordSearch))) {
                        trans = lang1b;
                    }

                    boolean isDuplicate = false;
                    // Linear duplicate check, so each word appears once, in the order of its first
                    // row.
                    for (int i = 0; i < wordFromMainTable.size(); i++) {
                        if (trans.equals(wordFromMainTable.get(i))) {

                            isDuplicate = true;
                        }
                    }
                    if (isDuplicate == false) {
                        wordFromMainTable.add(trans);
                    }
                    cursor.moveToNext();
                }
            } else {
                wordFromMainTable.add(wordSearch.trim());
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return wordFromMainTable;
    }

    /**
     * Suggests up to 20 words from wordlist that start with the input, led by the lower-cased
     * input itself unless the first match equals it exactly; "ca" with first match "cab" gives
     * ["ca", "cab", ...], so the list can hold 21 items.
     */
    public static List searchWordListTable(String wordSearch) {
        String wordSearchLower = wordSearch.trim().toLowerCase();

        String wordSearchQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearchLower);

        String sql = "SELECT word FROM wordlist WHERE word LIKE '" + wordSearchQ + "%' LIMIT 20";

        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(sql);

        List wordFromDb = new ArrayList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // the typed word comes first unless it is already the first match
            if (!cursor.getString(0).equals(wordSearchLower)) {
                wordFromDb.add(wordSearchLower);
            }

            while (!cursor.isAfterLast()) {

                wordFromDb.add(cursor.getString(0));
                cursor.moveToNext();
            }


        } else {
            // No match still returns the typed word, so the list is never empty.
            wordFromDb.add(wordSearchLower);
        }
        cursor.close();
        return wordFromDb;
    }

    /**
     * Colours every case-insensitive occurrence of textToHighlight in the TextView's current text
     * with the colour string read from R.color.search_highlight_color.
     */
    public static void setHighLightedText(Context context, TextView textView, String textToHighlight) {

        String textLowerCase = textView.getText().toString().toLowerCase();
        String highLightedTextLowerCase = textToHighlight.toLowerCase();
        int matchStart = textLowerCase.indexOf(highLightedTextLowerCase, 0);
        Spannable wordToSpan = new SpannableString(textView.getText());
        // Searching again from matchStart + 1 also marks overlapping hits, so "aa" in "aaa" gets
        // spans at 0 and 1.
        for (int searchFrom = 0; searchFrom < textLowerCase.length() && matchStart != -1; searchFrom = matchStart + 1) {
            matchStart = textLowerCase.indexOf(highLightedTextLowerCase, searchFrom);
            if (matchStart == -1)
                break;
            else {
                wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.color.search_highlight_color))), matchStart, matchStart + highLightedTextLowerCase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color


                // The view is given the spannable after each span, so it ends up showing all of
                // them.
                textView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }
}
