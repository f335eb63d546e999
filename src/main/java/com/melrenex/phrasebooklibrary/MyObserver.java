/*
 * Logs the lifecycle owner's start, resume and pause events under the fixed tag "LOG_TAG", each
 * with a timestamp from LogUtils.getTime; other lifecycle events keep the interface's empty
 * defaults.
 */
package com.melrenex.phrasebooklibrary;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melrenex.phrasebooklibrary.util.LogUtils;

public class MyObserver implements DefaultLifecycleObserver {
    @Override
    public void onStart(LifecycleOwner owner) {
        LogUtils.log("LOG_TAG", "onStart: "+LogUtils.getTime());
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        LogUtils.log("LOG_TAG", "onResume: "+LogUtils.getTime());
    }


    @Override
    public void onPause(LifecycleOwner owner) {
        LogUtils.log("LOG_TAG", "onPause: "+LogUtils.getTime());
    }
}
