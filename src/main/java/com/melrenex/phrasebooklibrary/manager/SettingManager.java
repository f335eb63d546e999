/*
 * Keeps the app's settings in one private SharedPreferences file named after the package, with
 * typed reads and writes, and keeps the static Var.simplifiedCh in step with the stored Chinese
 * script choice. setPref counts a launch and loads the script flag (Simplified when never set),
 * while the dialog writes the user's pick both to Var and to the file, so it holds on later
 * launches. Every write uses apply(), which updates the in-memory values at once and saves to disk
 * in the background.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Var;

public class SettingManager {
    private static final String SIMPLIFIED_CH_TAG = "simplifiedCh";
    private final SharedPreferences sharedPreferences;

    public SettingManager(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Settings read once in each launch */
    public void setPref(Context context) {
        // A missing key reads as 0, so the first launch stores 1 and each later one adds 1.
        writePref("noOfLaunch", getPrefInt("noOfLaunch", 0) + 1);
        Var.simplifiedCh = getPrefBoolean(SIMPLIFIED_CH_TAG, true);
    }

    public String getPrefString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getPrefInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void writePref(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void writePref(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Private, so only this class can write int values such as the counters.
     */
    private void writePref(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /** Counts the phrase lists opened, for the interstitial ad */
    public void addNumOfSearch() {
        // The key is read with a default of 0 and written back one higher, e.g. 4 becomes 5.
        writePref("onOfSearch", getPrefInt("onOfSearch", 0) + 1);
    }

    /** Chinese script dialog: Simplified or Traditional */
    public void setChineseLanguage(Activity activity) {
        // Index 0 is Simplified and index 1 Traditional; the click handler relies on this order.
        final CharSequence[] items = {"简体中文", "繁體中文"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.chineseLanguage));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 gives true; any other pick stores false, meaning Traditional.
                Var.simplifiedCh = (which == 0);
                writePref(SIMPLIFIED_CH_TAG, Var.simplifiedCh);
            }
        });
        builder.show();
    }
}
