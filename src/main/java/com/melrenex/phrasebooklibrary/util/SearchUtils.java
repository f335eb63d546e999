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

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SearchUtils {


    public static String getSql(String wordSearch, ArrayList<String> idArray, int activeSearchId, int wordCount) {
        String sql = "";
        int searchLimit = AppKeeper.configManager.getInt("app.search.limit");
        int limit = searchLimit - wordCount;
        wordSearch = wordSearch.trim().toLowerCase();
        String excludeIdFormatted = idArray.toString().replace("[", "(").replace("]", ")");
        String wordSeachQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearch);
        int searchType = AppKeeper.configManager.getInt("app.search.type");

        switch (searchType) {
            case 1:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search by lang1ph
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1ph} : \"" + wordSeachQ + "\"' " +
                                "and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSeachQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            case 2:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lang1 LIMIT " + limit;
                        break;
                    case 2:
                        //search all from regardless of position but without being the part of another word
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%/" + wordSeachQ + "/%'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search exact match
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '\"" + wordSeachQ + "\"'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 4:
                        //prefix search in all columns
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '\"" + wordSeachQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;

                }
                break;
            case 3:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    case 2:

                        //search lang1, lang1b and lang1ph by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b lang1ph} : \"" + wordSeachQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;

                    case 3:
                        //search lang2 by whole word
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : \"" + wordSeachQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 4:
                        //search lang2 anywhere
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%" + wordSeachQ + "%'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;


                }
                break;
            case 4:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSeachQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            case 5:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                    case 2:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang2} : ^\"" + wordSeachQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 3:
                        //search lang1 and lang2 by whole word
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang1 lang2} : \"" + wordSeachQ + "\"'" +
                                " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;

            case 6:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b } : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    case 2:

                        //search lang1 and lang1b by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : \"" + wordSeachQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;
                    case 3:
                        //search lang2 for an entry between slashes
                        sql = "SELECT rowid,* FROM dict where lang2 LIKE '%/" + wordSeachQ + "/%'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 4:
                        //search lang2 by term
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : " + wordSeachQ + "'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;

                }
                break;
            case 7:
                switch (activeSearchId) {
                    case 1:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSeachQ + "\"*'" +
                                " ORDER BY lower(lang1) ASC LIMIT 100;";
                        break;
                    case 2:

                        //search lang1 and lang1b by whole word
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1 lang1b} : \"" + wordSeachQ + "\"'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;

                        break;

                    case 3:
                        //search lang2 from beginning
                        sql = "SELECT rowid,* FROM dict WHERE dict MATCH '{lang2} : ^\"" + wordSeachQ + "\"*'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                    case 4:
                        //search lang2 by term
                        sql = "SELECT rowid,* FROM dict where " + "dict MATCH '{lang2} : " + wordSeachQ + "'" + " and rowid not in " + excludeIdFormatted + " LIMIT " + limit;
                        break;
                }
                break;
            case 8:
                List<String> names = Arrays.asList("bôm bốp", "bôm", "bôma", "bom", "boma");

                Collator vieColl = Collator.getInstance(new Locale("vi"));


                LogUtils.log("test", "names b4=" + names);


                Collections.sort(names, new Comparator<String>() {


                    @Override


                    public int compare(String string1, String string2) {


                        String tempS1 = Normalizer.normalize(string1, Normalizer.Form.NFD);


                        String tempS2 = Normalizer.normalize(string2, Normalizer.Form.NFD);


                        return tempS1.compareTo(tempS2);


                    }


                });


                LogUtils.log("test", "names at=" + names);

                switch (activeSearchId) {
                    case 1:
                        //search lang1 by exact value
                        sql = "SELECT rowid,* FROM dict where lang1 LIKE '" + wordSeachQ + "';";
                        break;
                    case 2:
                        //search all from lang1 starts from beginning
                        sql = "SELECT rowid,* FROM dict where dict MATCH '{lang1} : ^\"" + wordSeachQ + "\"*'" +
                                " and rowid not in " + excludeIdFormatted + " ORDER BY lower(lang1) LIMIT " + limit;
                        break;
                }


                break;
        }
        return sql;
    }

    public static List wordSearch(String searchString) {
        List resultWords;
        if (AppKeeper.configManager.getBoolean("db.hastable.word")) {
            resultWords = searchWordListTable(searchString);
        } else {
            resultWords = searchWordListFromMainTable(searchString);
        }

        return resultWords;
    }

    public static List searchWordListFromMainTable(String wordSearch) {
        String wordSearchLower = wordSearch.trim().toLowerCase();

        String wordSeachQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearchLower);

        String sql = "SELECT lang, lang1, lang1b FROM dict WHERE dict MATCH '{lang1 lang1b} : ^\"" + wordSeachQ + "\"*'" +
                " ORDER BY lower(lang1) ASC LIMIT 100;";

        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(sql);

        List wordFrommainTable = new ArrayList();

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String langCode = cursor.getString(cursor.getColumnIndex("lang"));

                    String lang1 = cursor.getString(cursor.getColumnIndex("lang1"));
                    String lang1b = cursor.getString(cursor.getColumnIndex("lang1b"));

                    String trans = lang1;

                    if (!ListDataUtils.equalValues(langCode, AppKeeper.configManager.getString("app.dlang1"))
                            && AppKeeper.configManager.getBoolean("db.has.trasimchinese")
                            && (!Var.simplifiedCh || !lang1.contains(wordSearch))) {
                        trans = lang1b;
                    }

                    boolean ifDupli = false;
                    for (int i = 0; i < wordFrommainTable.size(); i++) {
                        if (trans.equals(wordFrommainTable.get(i))) {

                            ifDupli = true;
                        }
                    }
                    if (ifDupli == false) {
                        wordFrommainTable.add(trans);
                    }
                    cursor.moveToNext();
                }
            } else {
                wordFrommainTable.add(wordSearch);
            }
        } finally {
            cursor.close();
        }
        return wordFrommainTable;
    }

    public static List searchWordListTable(String wordSearch) {
        String wordSearchLower = wordSearch.trim().toLowerCase();

        String wordSeachQ = AppKeeper.myDatabaseManager.escapeSearchInput(wordSearchLower);

        String sql = "SELECT word FROM wordlist WHERE word LIKE '" + wordSeachQ + "%' LIMIT 20";

        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(sql);

        List wordFromdb = new ArrayList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // the typed word comes first unless it is already the first match
            if (!cursor.getString(0).equals(wordSearch.toLowerCase())) {
                wordFromdb.add(wordSearch.toLowerCase());
            }

            while (!cursor.isAfterLast()) {

                wordFromdb.add(cursor.getString(0));
                cursor.moveToNext();
            }


        } else {
            wordFromdb.add(wordSearch.toLowerCase());
        }
        cursor.close();
        return wordFromdb;
    }

    public static void setHighLightedText(Context context, TextView textView, String textToHighlight) {

        String tvt = textView.getText().toString().toLowerCase();
        String highLightedTextLowerCase = textToHighlight.toLowerCase();
        int ofe = tvt.indexOf(highLightedTextLowerCase, 0);
        Spannable wordToSpan = new SpannableString(textView.getText());
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight.toLowerCase(), ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.color.search_highlight_color))), ofe, ofe + highLightedTextLowerCase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color


                textView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }
}
