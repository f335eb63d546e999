package com.melrenex.phrasebooklibrary.activity;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.melrenex.phrasebooklibrary.MyObserver;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.AppInitUtils;

/**
 * This is the Application subclass, not a screen. onCreate runs once per process, before any
 * activity.
 */
public class MainActivity extends Application {
    private static final String LOG_TAG = "MainActivity";

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitUtils.initMobileAds(this);

        AppKeeper.initAdsManager(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyObserver());
    }
}
