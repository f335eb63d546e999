/*
 * Single-method callback interface; implementers get onShowAppOpenAdComplete, with no arguments,
 * when the caller signals completion.
 */
package com.melrenex.phrasebooklibrary.activity;

public interface OnShowAppOpenAdCompleteListener {
    void onShowAppOpenAdComplete();
}
