/*
 * Static registry holding one instance of each app manager, reached from anywhere as AppKeeper
 * fields. init builds every manager except the ads manager, and initAdsManager builds that one
 * separately; AdsManager.init in turn reads settingManager and configManager, so those must exist
 * first. checkManager rebuilds only the managers that are null, for example after the process has
 * been recreated.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.content.Context;

public class AppKeeper {
    public static SettingManager settingManager;
    public static ConfigManager configManager;
    public static TtsManager ttsManager;
    public static MyDatabaseManager myDatabaseManager;
    public static AdsManager adsManager;
    public static IAPManager iapManager;

    public static void init(Context context) {
        // Config is created first because the other managers may read app settings from it.
        configManager = new ConfigManager(context);
        settingManager = new SettingManager(context);
        myDatabaseManager = new MyDatabaseManager(context);
        ttsManager = new TtsManager(context);
        iapManager = new IAPManager(context);
    }

    public static void initAdsManager(Context context) {
        adsManager = new AdsManager(context);
    }

    public static void checkManager(Context context) {
        if (configManager == null)  configManager = new ConfigManager(context);
        if (settingManager == null)  settingManager = new SettingManager(context);
        if (myDatabaseManager == null)  myDatabaseManager = new MyDatabaseManager(context);
        if (ttsManager == null) ttsManager = new TtsManager(context);
        // The manager is only constructed here; AdsManager.init is not called, so showAds stays
        // false and no ad loads start until init is run.
        if (adsManager == null) adsManager = new AdsManager(context);
        if (iapManager == null) iapManager = new IAPManager(context);
    }
}
