/*
 * Shows the splash screen and sets up shared app state: AppKeeper, the ads manager and the
 * database. When the database reports ready, it loads markings and starts a countdown. When the
 * countdown ends, it asks the ads manager to show an app-open ad and opens FirstView from that
 * ad's completion callback. If the database is not ready, no timer starts and this code never
 * moves on. Crashlytics log lines mark each stage of onCreate.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.manager.MarkingsManager;
import com.melrenex.phrasebooklibrary.util.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.TimeUnit;

public class Splash extends Activity {
    private static final String LOG_TAG = Splash.class.getSimpleName();
    /**
     * Updated on each tick and set to 0 when the countdown finishes.
     */
    private long secondsRemaining;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("splash onCreate:1");
        setContentView(R.layout.splash);
        AppKeeper.init(this);
        AppKeeper.adsManager.init();
        AppKeeper.myDatabaseManager.initDatabase(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        FirebaseCrashlytics.getInstance().log("splash onCreate:2" );
        // The countdown, and with it the navigation onward, starts only once the database reports
        // ready.
        if (AppKeeper.myDatabaseManager.isDbReady()) {
            AppKeeper.myDatabaseManager.setRunInitDatabase(true);
            FirebaseCrashlytics.getInstance().log("splash onCreate:Search.db null="+ (AppKeeper.myDatabaseManager.getDb() == null)+"");
            createTimer(Var.SPLASH_COUNTER);
            MarkingsManager.loadMarkings(this);
        }
        FirebaseCrashlytics.getInstance().log("splash onCreate:3" );
    }



    /**
     * Ticks once per second for the given number of milliseconds. Moving on happens only in
     * onFinish, through the ad callback.
     */
    private void createTimer(long milliseconds) {
        final TextView counterTextView = findViewById(R.id.timer);

        CountDownTimer countDownTimer =
                new CountDownTimer(milliseconds, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up to whole seconds: 2500 ms left truncates to 2, which becomes
                        // 3.
                        secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;

                        // Show the app open ad.
                        OnShowAppOpenAdCompleteListener onShowAppOpenAdCompleteListener =
                                new OnShowAppOpenAdCompleteListener() {
                                    @Override
                                    public void onShowAppOpenAdComplete() {
                                        LogUtils.log(LOG_TAG, "onShowAppOpenAdComplete");
                                        startFirstView();
                                    }
                                };
                        // FirstView opens from the completion listener rather than directly here.
                        AppKeeper.adsManager.showAppOpenAdIfAvailable(onShowAppOpenAdCompleteListener);
                    }
                };
        countDownTimer.start();
    }

    private void startFirstView(){
        Intent intent = new Intent(this, FirstView.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log(LOG_TAG, "onResume");

    }


}
