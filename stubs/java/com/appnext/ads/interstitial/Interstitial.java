/*
 * Stand-in for the Appnext ad SDK's interstitial (not served by any registry). It never has an
 * ad: loadAd finds none, isAdLoaded stays false, and showAd shows nothing, so the closed callback
 * never runs and the display settings have nothing to apply to.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    /** There is no ad server here: a load finds no ad. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
    }
}
