package com.melrenex.phrasebooklibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melrenex.phrasebooklibrary.manager.AppKeeper;

public class ContactUtils {

    /** Opens the mail app, addressed to the app's contact address */
    public static void contact(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + AppKeeper.configManager.getString("app.contact.email")));
        activity.startActivity(intent);
    }
}
