/*
 * Loads and shows three kinds of AdMob ads for the whole app: an app open ad, an interstitial and
 * one shared banner. Ad unit ids come from AppKeeper.configManager and the show-ads preference
 * from AppKeeper.settingManager. The class registers for activity lifecycle callbacks to track
 * currentActivity, which both full-screen ads are shown on. init must run after the setting and
 * config managers exist; it reads the preference and, if ads are on, starts all three loads.
 * Loaded ads are cached in fields and cleared or reloaded from their callbacks, while per-screen
 * maps and a pending Runnable let screens ask for the banner before it has arrived.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.melrenex.phrasebooklibrary.activity.OnShowAppOpenAdCompleteListener;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.util.LogUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class AdsManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private String LOG_TAG = AdsManager.class.getSimpleName();

    private Application myApplication;
    private Activity currentActivity;
    /**
     * Admob
     */
    //Open Ad
    private AppOpenAd appOpenAd = null;
    /**
     * Epoch milliseconds of the last successful app open load; isAppOpenAdAvailable uses it to
     * treat ads older than four hours as gone.
     */
    private long appOpenAdLoadTime = 0;
    /**
     * Gate checked by every load and show path; set from the preference in init, or later by
     * updateShowAds.
     */
    private boolean showAds;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Interstitial variables
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so it is shared by every AdsManager instance; it is true from
     * onAdShowedFullScreenContent until dismissal and blocks a second show call in the meantime.
     */
    private static boolean isShowingAppOpenAd = false;
    /**
     * Stays 0 until the first interstitial is shown, so the first three-minute check compares
     * against the epoch and passes.
     */
    private long intAdShownTime = 0;
    private int appOpenAdShowCount = 0;

    /**
     * Banner variables
     */
    private boolean adReceived;
    /**
     * One AdView shared by all screens; a View can have only one parent, so showBannerAd checks
     * getParent before attaching it.
     */
    private AdView adView;
    private Map<String, Boolean> adDisplayed; // per-screen flag: banner currently attached
    private Map<String, Boolean> waitAdDisplayed; // per-screen flag: banner requested before it was received
    private Runnable showWaitingBanner; // shows the banner on the screen that asked for it last before it was received

    /**
     * Resolves the Application from any context so the ad loads are not tied to one activity. If
     * no Application can be found, lifecycle callbacks are not registered and currentActivity
     * stays null.
     */
    public AdsManager(Context context) {
        if (context instanceof Application) myApplication = (Application) context;
        else if (context.getApplicationContext() instanceof Application)
            myApplication = (Application) context.getApplicationContext();

        if (null != myApplication) myApplication.registerActivityLifecycleCallbacks(this);
        // Observes the process lifecycle only to log onStart.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        adReceived = false;
        adDisplayed = new HashMap<>();
        waitAdDisplayed = new HashMap<>();
    }

    /**
     * Calls fix first so any preference it writes is in place before showAds is read; the default
     * of true turns ads on when the key was never set.
     */
    public void init() {
        fix();
        this.showAds = AppKeeper.settingManager.getPrefBoolean(Var.SHOWADS_TAG, true);
        if (showAds) {
            fetchAppOpenAd();
            initBannerAd(myApplication);
            loadInterstitial();
        }
    }

    /**
     * If the OS_NAME preference has been stored as false, writes false to the show-ads preference,
     * so init then reads showAds as false and loads nothing.
     */
    private void fix() {
        boolean androidClient = AppKeeper.settingManager.getPrefBoolean(Var.OS_NAME, true);
        if (!androidClient) AppKeeper.settingManager.writePref(Var.SHOWADS_TAG, false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LogUtils.log(LOG_TAG, "AdsManager::onStart");
    }

    /** App Open Ad **/
    public void fetchAppOpenAd() {
        LogUtils.log(LOG_TAG, "fetchAppOpenAd " + LogUtils.getTime());
        // Skips the request while a cached ad is under four hours old, so calling this repeatedly
        // does not replace a usable ad.
        if (isAppOpenAdAvailable()) return;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                LogUtils.log(LOG_TAG, "fetchAppOpenAd: onAdLoaded " + LogUtils.getTime());
                appOpenAd = ad;
                // Records the load time that wasLoadTimeLessThanNHoursAgo measures from.
                appOpenAdLoadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = getAppOpenAdRequest();
        AppOpenAd.load(myApplication, AppKeeper.configManager.getString("ads.appopen.id"), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAppOpenAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // With numHours 4 the limit is 3600000 × 4 = 14,400,000 ms; an ad loaded 14,400,001 ms ago
        // fails the check.
        long dateDifference = (new Date()).getTime() - appOpenAdLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * The listener is called once when the ad is dismissed, when it fails to show, or when no ad
     * is available. When an ad is already on screen the method returns without calling it.
     */
    public void showAppOpenAdIfAvailable(
            final OnShowAppOpenAdCompleteListener onShowAppOpenAdCompleteListener) {
        LogUtils.log(LOG_TAG, "AdsManager::showAdIfAvailable " + LogUtils.getTime());
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (isShowingAppOpenAd) {
            LogUtils.log(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        if (!isShowingAppOpenAd && isAppOpenAdAvailable()) {
            LogUtils.log(LOG_TAG, "Will show App Open ad.");
            FullScreenContentCallback fullScreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            LogUtils.log(LOG_TAG, "onAdDismissedFullScreenContent");
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAppOpenAd = false;
                            onShowAppOpenAdCompleteListener.onShowAppOpenAdComplete();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            LogUtils.log(LOG_TAG, "onAdFailedToShowFullScreenContent");
                            // Unlike dismissal, this path keeps appOpenAd, so the same cached ad
                            // can be tried again while it is under four hours old.
                            onShowAppOpenAdCompleteListener.onShowAppOpenAdComplete();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            LogUtils.log(LOG_TAG, "onAdShowedFullScreenContent");
                            isShowingAppOpenAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            // Uses the activity last reported by onActivityStarted or onActivityResumed.
            appOpenAd.show(currentActivity);
            appOpenAdShowCount++;
        } else {
            LogUtils.log(LOG_TAG, "showAdIfAvailable: Can not show App Open ad.");
            onShowAppOpenAdCompleteListener.onShowAppOpenAdComplete();
        }
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public boolean isAppOpenAdAvailable() {
        // Two conditions: an ad must be cached and must have loaded under four hours ago.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both started and resumed update currentActivity, so it follows whichever activity came
        // to the front last.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only if the destroyed activity is the tracked one, so a newer
        // activity that was already started is kept.
        if (currentActivity == activity) currentActivity = null;
    }


    /**
     * Changes only the in-memory flag and writes no preference; later load, show and banner calls
     * check it when they run.
     */
    public void updateShowAds(Boolean defVal) {
        this.showAds = defVal;
    }

    public Boolean getShowAds() {
        return this.showAds;
    }


    /**
     * Interstitial methods
     **/

    private boolean adWasShownTimeMoreThanNMinutesAgo(long numMins) {
        // For numMins 3 the limit is 180,000 ms, and the check passes only once more than that has
        // elapsed since intAdShownTime.
        long expireTimeInMilliseconds = numMins * 60000;//one min = 60000 millisecond
        long dateDifference = (new Date()).getTime() - this.intAdShownTime;
        return (dateDifference > expireTimeInMilliseconds);
    }

    public void loadInterstitial() {
        LogUtils.log(LOG_TAG, "loadInterstitial");
        if (showAds) {
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(myApplication, AppKeeper.configManager.getString("ads.int.id"),
                    request, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            LogUtils.log(LOG_TAG, "loadInterstitial: onAdLoaded");
                            // The callback is attached as soon as the ad loads, so show and
                            // dismiss events are handled without further setup.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    LogUtils.log("TAG", "The ad was dismissed.");
                                    // Dismissal starts the next load, so after the first load an
                                    // interstitial is fetched again after every one that is
                                    // closed.
                                    loadInterstitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    LogUtils.log("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    intAdShownTime = (new Date()).getTime();
                                    // The shown ad is dropped at once, so showInterstitial cannot
                                    // show it twice; mInterstitialAd stays null until the reload
                                    // after dismissal finishes.
                                    mInterstitialAd = null;
                                    LogUtils.log("TAG", "The ad was shown.");
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            LogUtils.log(LOG_TAG, loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Shows only when ads are on, an interstitial is loaded and more than three minutes have
     * passed since the last one was shown; otherwise it does nothing apart from the log line.
     */
    public void showInterstitial() {
        if (showAds) {
            if (mInterstitialAd != null) {
                if (adWasShownTimeMoreThanNMinutesAgo(3))
                    mInterstitialAd.show(currentActivity);

            } else {
                LogUtils.log("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    public void showIntAd(Context context) {
        int noOfSearch = AppKeeper.settingManager.getPrefInt("onOfSearch", 0);
        // Fires on every eighth search: a count of 16 gives 16 % 8 == 0 and shows, 12 does not,
        // and 0 is excluded by the first test.
        if (noOfSearch > 0 && noOfSearch % 8 == 0) showInterstitial();
    }

    /**
     * Maps the four AdRequest error codes to short text and returns an empty string for any other
     * code.
     */
    private static String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    /**
     * Banner methods
     **/
    public void initBannerAd(Context context) {
        LogUtils.log(LOG_TAG, "initBannerAd");
        if (showAds) {
            // Built with the context passed in, which is the Application when called from init, so
            // the view can move between activities.
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppKeeper.configManager.getString("ads.banner.id"));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The flag is set once and not reset in this class, so every later
                    // showBannerAd call treats the banner as available.
                    adReceived = true;
                    LogUtils.log(LOG_TAG, "Banner adReceived " + LogUtils.getTime());
                    // Shows the banner on the screen that asked for it most recently while it was
                    // still loading.
                    if (showWaitingBanner != null) showWaitingBanner.run();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }
    }


    /**
     * className keys the per-screen flags and position is the child index in adViewParent. The
     * banner is attached only when it has loaded, this screen is not flagged as displayed, and the
     * view has no parent. If the view is still attached to another screen, the call only logs.
     * When the banner has not loaded or this screen is already flagged, the screen is marked
     * waiting and showWaitingBanner is replaced, so only the last such request is replayed on
     * load.
     */
    public void showBannerAd(String className, LinearLayout adViewParent, int position) {
        if (showAds) {
            if (adReceived && BooleanUtils.isNotTrue(adDisplayed.get(className))) {
                if (adView.getParent() == null) {
                    LogUtils.log(LOG_TAG, "adView.getParent() == null");
                    adViewParent.addView(adView, position);
                    adDisplayed.put(className, true);
                    // Clears the waiting flag so a later banner load does not replay this request.
                    waitAdDisplayed.put(className, false);
                } else {
                    LogUtils.log(LOG_TAG, "adView.getParent() != null");
                }
            } else {
                waitAdDisplayed.put(className, true);
                showWaitingBanner = new Runnable() {
                    @Override
                    public void run() {
                        // Checks the flag again when the banner loads, so a screen that called
                        // removeAdViewFromParent in the meantime is skipped.
                        if (BooleanUtils.isTrue(waitAdDisplayed.get(className))) showBannerAd(className, adViewParent, position);
                    }
                };
            }
        }
    }

    /**
     * Detaches the view only when this parent holds it, but always resets both flags for the
     * screen, so its next showBannerAd can attach the banner again.
     */
    public void removeAdViewFromParent(String className, LinearLayout adViewParent) {
        LogUtils.log(LOG_TAG, "removeAdViewFromParent");
        if (adView != null) {
            if (adView.getParent() == adViewParent) adViewParent.removeView(adView);
            adDisplayed.put(className, false);
            waitAdDisplayed.put(className, false);
        }
    }

    public void resumeAdView(LinearLayout adViewParent) {
        // Resumes the shared banner if it was created; the parent argument is not used.
        if (adView != null) adView.resume();
    }

    public boolean isAdViewParent(LinearLayout adViewParent) {
        // True only when the shared banner is currently attached to this layout.
        return adView.getParent() == adViewParent;
    }

}
