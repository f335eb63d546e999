/*
 * Formats dictionary fields for list rows. getListViewDefinition turns a definition, stored either
 * as joined plain text or as a JSON object, into one slash-separated line, and the lang1 helpers
 * choose which headword variant to show from the language codes and the global Var.simplifiedCh
 * flag.
 */
package com.melrenex.phrasebooklibrary.util;

import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataUtils {


    /**
     * Plain text, or any definition when lang is "T", goes through rearrangeDefInSearchView.
     * Otherwise the values of all keys are joined with "/" in key-iteration order, so
     * {"a":"cat","b":"kitten"} gives "cat/kitten".
     */
    public static String getListViewDefinition(String dlang, String lang, String definition) throws JSONException {
        if (lang.equals("T") || !isJSONValid(definition)) {

            return rearrangeDefInSearchView(definition);
        } else {

            JSONObject jsonObject;
            // For the "ec" database when dlang equals app.dlang1, the definition nests its text
            // under inner objects: a single "z", or "zh" and "zs", where "zs" is used when
            // Var.simplifiedCh is set and "zh" otherwise.
            if (AppKeeper.configManager.getString("db.name").equals("ec")
                    && dlang.equals(AppKeeper.configManager.getString("app.dlang1"))) {
                JSONObject jsonObjectTmp = new JSONObject(definition);
                JSONObject jsonObjectZh;
                if (jsonObjectTmp.has("z")){
                    jsonObjectZh = jsonObjectTmp.getJSONObject("z");
                    jsonObjectTmp = jsonObjectTmp.getJSONObject("z");
                } else {
                    jsonObjectZh = jsonObjectTmp.getJSONObject("zh");
                    jsonObjectTmp = jsonObjectTmp.getJSONObject("zs");
                }

                if (!Var.simplifiedCh) {
                    jsonObject = jsonObjectZh;
                } else {
                    jsonObject = jsonObjectTmp;
                }
            } else {

                jsonObject = new JSONObject(definition);
            }

            Iterator<String> iterator = jsonObject.keys();
            String output = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (output.equals("")) {
                    output = jsonObject.get(key).toString();
                } else {
                    output += "/" + jsonObject.get(key).toString();
                }

            }
            return output;
        }
    }

    //Clean up def and rearrange to fit into the list view for Search
    public static String rearrangeDefInSearchView(String def) {
        //def needs to rearranged when it is not JSONObject
        List<String> defChunkList = new ArrayList<>();

        // String.split treats db.defJoiner as a regular expression; blank chunks are dropped, so
        // with joiner ";" the text "a;;b; " becomes "a/b".
        String[] defChunks = def.split(AppKeeper.configManager.getString("db.defJoiner"));

        for (String defChunk : defChunks) {
            if (StringUtils.isNotBlank(defChunk)) {
                defChunkList.add(defChunk);
            }
        }

        String result = String.join("/", defChunkList);


        return result;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expands the listed abbreviations to full words and returns any other value unchanged, e.g.
     * "v" gives "verb" and "vt" stays "vt".
     */
    public static String getPartOfSpeech(String pos) {
        switch (pos) {
            case "n":
                pos = "noun";
                break;
            case "adj":
                pos = "adjective";
                break;
            case "adv":
                pos = "adverb";
                break;
            case "v":
                pos = "verb";
                break;
            case "conj":
                pos = "conjunction";
                break;
            case "prep":
                pos = "preposition";
                break;
            case "pron":
                pos = "pronoun";
                break;
            case "interj":
                pos = "interjection";
                break;
        }
        return pos;
    }

    /**
     * Picks lang1b in simplified mode and lang1 otherwise.
     */
    public static String getZhLang1(String lang1, String lang1b) {

        if (Var.simplifiedCh) {
            return lang1b;
        } else {
            return lang1;
        }
    }

    /**
     * Returns lang1 alone when lang1b is blank or the same, else lang1b then lang1, so "A" and "B"
     * give "B/A".
     */
    public static String getLang1_combined_chinese(String lang1, String lang1b) {
        String result = lang1;
        if(StringUtils.isNotBlank(lang1b)) {
            if (lang1.equals(lang1b)){
                return lang1;
            } else {
                result = lang1b + "/" + lang1;
            }
        }

        return result;
    }

    public static Boolean equalValues(String valueA, String valueB) {
        // null-safe: a null first value equals nothing
        return valueA != null && valueA.equals(valueB);
    }

    /**
     * dlang "T" always shows lang1ph. For lang "ja", lang1ph is shown unless blank, then lang1b.
     * For other languages, lang1b is shown only when Var.simplifiedCh is off and lang1b is not
     * blank; otherwise lang1ph.
     */
    public static String getLang1ForDisplay(String dlang, String lang, String lang1ph, String lang1b) {
        String result;
        if (dlang.equals("T")) {
            result = lang1ph;

        } else {
            if (equalValues(lang, "ja")) {
                if (StringUtils.isNotBlank(lang1ph)) {
                    result = lang1ph;

                } else {
                    result = lang1b;

                }
            } else {
                if (!Var.simplifiedCh && !StringUtils.isBlank(lang1b)) {
                    result = lang1b;

                } else {
                    result = lang1ph;

                }
            }
        }
        return result;
    }

}
