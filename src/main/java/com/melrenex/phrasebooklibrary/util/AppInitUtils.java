/*
 * Starts the Google Mobile Ads SDK, then sets a global request configuration that registers two
 * fixed device ids as test devices for later ad requests.
 */
package com.melrenex.phrasebooklibrary.util;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class AppInitUtils {

    public static void initMobileAds(Context context){
        // The completion listener does nothing, so the configuration below is applied without
        // waiting for initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        List<String> testDeviceIds = Arrays.asList("BB626CB4A6A674209E02EB1F7582CC0E", "C91736676C70255A08243CC5A2A378A7");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }
}
