/*
 * Stand-in for the Appnext ad SDK's interstitial (not served by any registry). It never has an
 * ad: loadAd finds none, isAdLoaded stays false and showAd shows nothing.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

    private final Context context;
    private final String placementId;
    private OnAdClosed onAdClosed;
    private String orientation;
    private boolean backButtonCanClose;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        this.onAdClosed = callback;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonCanClose(boolean canClose) {
        this.backButtonCanClose = canClose;
    }

    /** There is no ad server here: a load finds no ad. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown and the closed callback never runs. */
    public void showAd() {
    }

    public void destroy() {
        destroyed = true;
        onAdClosed = null;
    }
}
