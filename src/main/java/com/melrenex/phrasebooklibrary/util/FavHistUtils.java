/*
 * Stores favourites and search history as comma-joined strings in the "fav" and "hist" preferences
 * of AppKeeper.settingManager. Each change reads the string, splits it on commas into a mutable
 * list, edits it through ifDuplicate, and joins and writes it back, so an added word goes to index
 * 0.
 */
package com.melrenex.phrasebooklibrary.util;

import android.text.TextUtils;

import com.melrenex.phrasebooklibrary.manager.AppKeeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavHistUtils {

    public static void addFav(String word) {

        String temp = AppKeeper.settingManager.getPrefString("fav", "");
        // Splitting an empty preference gives one empty element, so the first addFav("a") stores
        // "a,"; later splits drop that trailing empty piece.
        ArrayList<String> favArray = new ArrayList<String>(Arrays.asList(temp.split(",")));
        favArray = ifDuplicate("addFav", favArray, word);
        String result = TextUtils.join(",", favArray);
        AppKeeper.settingManager.writePref("fav", result);

    }

    public static void addHist(String word){
        if (!word.equals("T")) {
            String temp = AppKeeper.settingManager.getPrefString("hist", "");
            ArrayList<String> histArray = new ArrayList<String>(Arrays.asList(temp.split(",")));
            histArray = ifDuplicate("addHist", histArray, word);

            // At most 100 entries are kept: after the insert at index 0, a 101-item list loses its
            // last item.
            if (histArray.size()>100){
                histArray.remove(100);
            }

            String result = TextUtils.join(",", histArray);
            AppKeeper.settingManager.writePref("hist", result);
        }
    }

    public static boolean ifExistInList(String word){
        String temp = AppKeeper.settingManager.getPrefString("fav","");
        ArrayList<String> favArray = new ArrayList<String>(Arrays.asList(temp.split(",")));

        for (int i = 0; i < favArray.size(); i++) {

            if (favArray.get(i).equals(word)){

                return true;
            }
        }
        return false;
    }

    /**
     * Removes matches of word from the list, then may re-insert it at index 0. Because && binds
     * tighter than ||, "addHist" always re-inserts, moving a repeated word to the front, while
     * "addFav" inserts only when the word was absent, so adding an existing favourite removes it
     * instead.
     */
    public static  ArrayList<String> ifDuplicate(String tag, ArrayList<String> favArray, String word){
        boolean isDuplicate = false;
        for (int i = 0; i < favArray.size(); i++) {

            if (favArray.get(i).equals(word)){
                favArray.remove(word);
                isDuplicate = true;
            }
        }
        if (tag.equals("addHist") || tag.equals("addFav") && isDuplicate == false){
            favArray.add(0,word);
        }

        return  favArray;
    }

    public static void clearAllHistory(){
        AppKeeper.settingManager.writePref("hist", "");
    }

    public static  ArrayList<String> getHistory(){
        String temp = AppKeeper.settingManager.getPrefString("hist","");
        ArrayList<String> histArray = new ArrayList<String>(Arrays.asList(temp.split(",")));
        // Drops the empty element an empty preference splits into, so no history gives an empty
        // list.
        histArray.remove("");
        return histArray;
    }

    public static ArrayList<String> getFavourite(){
        String temp = AppKeeper.settingManager.getPrefString("fav","");
        ArrayList<String> favArray = new ArrayList<String>(Arrays.asList(temp.split(",")));
        favArray.remove("");
        return favArray;
    }

    /**
     * Overwrites the whole favourites string with the given list, so the caller passes the entries
     * to keep.
     */
    public static void deleteFav(List<String> favArray){
        String result = TextUtils.join(",", favArray);
        AppKeeper.settingManager.writePref("fav", result);
    }
}
