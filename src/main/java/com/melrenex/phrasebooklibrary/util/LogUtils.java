/*
 * Writes debug-level log lines and gives the current time as HH:mm:ss.SSS, formatted with the US
 * locale.
 */
package com.melrenex.phrasebooklibrary.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
