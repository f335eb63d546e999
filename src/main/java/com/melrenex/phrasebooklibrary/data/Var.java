/*
 * Holds shared static values, including the preference keys AdsManager reads and two static fields
 * that can be reassigned at run time.
 */
package com.melrenex.phrasebooklibrary.data;

public class Var {
    public static String dk = "DK_PLACEHOLDER";
    public static boolean simplifiedCh = true;
    public static final int SPLASH_COUNTER = 3500;
    public static final String SHOWADS_TAG = "showAds";
    public static final String OS_NAME = "Android";
}
