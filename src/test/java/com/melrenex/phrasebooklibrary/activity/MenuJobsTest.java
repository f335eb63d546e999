/*
 * Tests the menu opened from FirstView's menu button, and the interstitial, app-open ad, banner
 * and purchase behaviour around it. openMenu clicks the button and starts the MenuPage it asked
 * for. tap clicks a menu row and returns the intent it tried to start without starting it. Ad
 * behaviour is read by counting exact log messages with logged. showAds combines the stored
 * preference, which counts as true when unset, with the ads manager's own flag. The paid-purchase
 * test consumes every purchase it found in a finally block.
 */
package com.melrenex.phrasebooklibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.melrenex.phrasebooklibrary.AppTest;
import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Var;
import com.melrenex.phrasebooklibrary.manager.AdsManager;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

public class MenuJobsTest extends AppTest {
    /**
     * Expected both as the shared text and as the fallback link for rating when no app takes
     * market: links.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=" + PACKAGE;

    private MenuPage openMenu(Activity firstView) {
        click(firstView, R.id.btn_menu);
        return next(firstView);
    }

    private Intent tap(Activity menu, int position) {
        clickRow(menu, position);
        // The intent is read and consumed but not started.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static long logged(String tag, String message) {
        // Counts exact matches only, so a message with extra text is not counted.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    private static boolean showAds() {
        // Ads count as on only when both are true.
        return AppKeeper.settingManager.getPrefBoolean(Var.SHOWADS_TAG, true) && AppKeeper.adsManager.getShowAds();
    }

    @Test
    public void menuShowsItsItemsAndRunsThem() {
        MenuPage menu = openMenu(launchToFirstView());
        // Expected order: index 2 is the Chinese script item, whose icon is checked below and
        // which another test expects to drop out.
        String[] items = {"Favourite", "Remove Ads", "Chinese Script", "Contact", "Share", "Rate", "Acknowledgement"};
        assertEquals(items.length, rowCount(menu));
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) row(menu, i).findViewById(R.id.mrtv)).getText().toString());
        }
        assertEquals(R.drawable.btn_lang, shadowOf(((android.widget.ImageView) row(menu, 2)
                .findViewById(R.id.miv1)).getDrawable()).getCreatedFromResId());
        assertEquals(Favourite.class.getName(), tap(menu, 0).getComponent().getClassName());

        Intent mail = tap(menu, 3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address comes from the app.contact.email setting, as ContactUtils builds it.
        assertEquals("mailto:support@example.com", mail.getDataString());

        Intent chooser = tap(menu, 4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the text sits on the inner intent under EXTRA_INTENT.
        assertEquals(STORE_LINK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // tap only records the intent, so the acknowledgement screen is started here explicitly.
        Ack ack = (Ack) start(tap(menu, 6));
        assertEquals(AppKeeper.configManager.getString("app.ack.content"),
                ((TextView) ack.findViewById(R.id.atv_2)).getText().toString());
        click(ack, R.id.abtn_back);
        assertTrue(ack.isFinishing());
    }

    @Test
    public void menuLeavesOutChineseScriptWhenTheAppHasNone() {
        Activity firstView = launchToFirstView();
        // Configured after the first screen but before the menu opens, so the menu reads the
        // override when it builds its rows.
        configure(firstView, "app.menu.chineseLanguage", "false");
        MenuPage menu = openMenu(firstView);
        assertEquals(6, rowCount(menu));
        // With one item gone, Contact moves up from index 3 to 2.
        assertEquals("Contact", ((TextView) row(menu, 2).findViewById(R.id.mrtv)).getText().toString());
    }

    @Test
    public void chineseScriptChoiceIsKeptForTheNextLaunch() {
        MenuPage menu = openMenu(launchToFirstView());
        clickRow(menu, 2);
        // Item 1 of the script dialog is expected to set simplifiedCh to false.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(Var.simplifiedCh);

        // Forced back to true by hand, so the relaunch must restore false from storage and not
        // just leave it in memory.
        Var.simplifiedCh = true;
        launch();
        assertFalse(Var.simplifiedCh);
    }

    @Test
    public void rateDialogOpensTheStoreOrRecordsTheAnswer() throws PackageManager.NameNotFoundException {
        MenuPage menu = openMenu(launchToFirstView());
        clickRow(menu, 5);
        // Item 2 closes the dialog with no effect: nothing started and neither answer stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(AppKeeper.settingManager.getPrefBoolean("rated", false));
        assertFalse(AppKeeper.settingManager.getPrefBoolean("notRate", false));

        clickRow(menu, 5);
        // Item 0 opens the market: link and records "rated".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("market://details?id=" + PACKAGE, shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(AppKeeper.settingManager.getPrefBoolean("rated", false));

        // no app takes market: links, a browser takes http
        shadowOf(menu.getApplication()).checkActivities(true);
        ShadowPackageManager packageManager = shadowOf(menu.getPackageManager());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // A made-up browser with a VIEW, DEFAULT, http filter, so only the http intent resolves.
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, http);
        clickRow(menu, 5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(STORE_LINK, shadowOf(menu).getNextStartedActivity().getDataString());

        clickRow(menu, 5);
        // Item 1 records the refusal as "notRate".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppKeeper.settingManager.getPrefBoolean("notRate", false));
    }

    @Test
    public void unpaidRemoveAdsKeepsTheAds() {
        MenuPage menu = openMenu(launchToFirstView());
        // No paid purchase is arranged, so the flow started by row 1 leaves ads on.
        clickRow(menu, 1);
        assertTrue(showAds());
    }

    @Test
    public void paidRemoveAdsTurnsTheAdsOff() {
        Activity firstView = launchToFirstView();
        MenuPage menu = openMenu(firstView);
        // Arranged before the click so the purchase flow started by row 1 completes as paid.
        BillingClient.makeNextPurchasePaid();
        clickRow(menu, 1);
        assertFalse(showAds());
        List<Purchase> owned = new ArrayList<>();
        BillingClient store = BillingClient.newBuilder(menu).build();
        // owned is read on the next line, so the callback must already have run; if it found
        // nothing, get(-1) throws.
        store.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.addAll(purchases));
        try {
            assertTrue(owned.get(owned.size() - 1).isAcknowledged());

            click(menu, R.id.mbtn_back);
            // With ads off, leaving the menu shows no interstitial, unlike the test where the same
            // back logs it once.
            assertEquals(0, logged("TAG", "The ad was shown."));
            clickRow(firstView, 0);
            ResultPage page = next(firstView);
            // Only two children, where the banner test finds an AdView at index 2.
            assertEquals(2, ((LinearLayout) page.findViewById(R.id.containerR)).getChildCount());

            // a new install: the preferences and the database are gone, the purchase stays with the store
            menu.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE).edit().clear().commit();
            firstLaunch();
            launch();
            assertFalse(showAds());
            // Logs build up across the whole test; the single count is the app-open ad of the
            // first launch, so the relaunch shows none.
            assertEquals("only the first launch's, before the purchase", 1, logged("AdsManager", "onAdShowedFullScreenContent"));
        } finally {
            for (Purchase purchase : owned) {
                // The consume result is ignored.
                store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> { });
            }
        }
    }

    @Test
    public void appOpenAdShowsWhenTheSplashEnds() {
        Activity splash = launch();
        // One show and one dismissal of the app-open ad, after which the splash asks for
        // FirstView.
        assertEquals(1, logged("AdsManager", "onAdShowedFullScreenContent"));
        assertEquals(1, logged("AdsManager", "onAdDismissedFullScreenContent"));
        assertEquals(FirstView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsAttachedToThePhrasePageUntilItCloses() {
        Activity firstView = launchToFirstView();
        clickRow(firstView, 0);
        LinearLayout container = ((Activity) next(firstView)).findViewById(R.id.containerR);
        // The banner is expected after the page's two other children.
        assertTrue(container.getChildAt(2) instanceof AdView);
        controller.destroy();
        // Destroying the page takes the banner out of the container again.
        assertEquals(2, container.getChildCount());

        // a page that asks before the banner is received gets it once it is
        clickRow(firstView, 1);
        // A fresh manager replaces the shared one and starts loading before the next page is
        // created; that page still ends up with an AdView at index 2.
        AppKeeper.adsManager = new AdsManager(firstView);
        AppKeeper.adsManager.init();
        container = ((Activity) next(firstView)).findViewById(R.id.containerR);
        assertTrue(container.getChildAt(2) instanceof AdView);
    }

    @Test
    public void menuBackShowsTheInterstitialAtMostOnceInThreeMinutes() {
        Activity firstView = launchToFirstView();
        MenuPage menu = openMenu(firstView);
        click(menu, R.id.mbtn_back);
        assertTrue(menu.isFinishing());
        assertEquals(1, logged("TAG", "The ad was shown."));
        // Two interstitial loads are expected by the time the first back has shown one.
        assertEquals(2, logged("AdsManager", "loadInterstitial: onAdLoaded"));

        // Fake time has not moved three minutes, so a second back right away shows nothing more.
        click(openMenu(firstView), R.id.mbtn_back);
        assertEquals(1, logged("TAG", "The ad was shown."));
    }

    @Test
    public void everyEighthPhraseListShowsTheInterstitial() {
        Activity firstView = launchToFirstView();
        // Kept because next overwrites the shared controller with each phrase page.
        ActivityController<? extends Activity> categories = controller;
        for (int list = 1; list <= 8; list++) {
            // Checked before each of the eight lists, so the one ad appears only once the eighth
            // has been opened and closed.
            assertEquals(0, logged("TAG", "The ad was shown."));
            clickRow(firstView, list);
            // Paused as when a new activity covers it.
            categories.pause();
            next(firstView);
            // Back: the categories resume, then the phrase page is destroyed
            controller.pause();
            categories.resume();
            controller.stop().destroy();
        }
        assertEquals(1, logged("TAG", "The ad was shown."));
    }
}
