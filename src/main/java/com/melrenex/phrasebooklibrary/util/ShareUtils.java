/*
 * Shares the running app's Play Store page as plain text through a system chooser.
 */
package com.melrenex.phrasebooklibrary.util;

import android.app.Activity;
import android.content.Intent;

import com.melrenex.phrasebooklibrary.R;

public class ShareUtils {

    /** Shares the app's store link through a chooser */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Wrapping the intent in a chooser shows the app list each time, titled with the share
        // string.
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
    }
}
