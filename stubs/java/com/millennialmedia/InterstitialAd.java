/*
 * Stand-in for the Millennial Media ad SDK's interstitial (not served by any registry). It never
 * has an ad: every load fails through the listener, nothing is ready and show throws.
 */
package com.millennialmedia;

import android.content.Context;

import com.millennialmedia.internal.AdPlacement;

public class InterstitialAd {

    public interface InterstitialListener {
        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);
    }

    public static class InterstitialErrorStatus {

        private final String description;

        private InterstitialErrorStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    public static class InterstitialAdMetadata {
    }

    private final String placementId;
    private InterstitialListener listener;
    private boolean destroyed;

    private InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** There is no ad server here: the load fails at once. */
    public void load(Context context, InterstitialAdMetadata metadata) {
        if (!destroyed && listener != null) {
            listener.onLoadFailed(this, new InterstitialErrorStatus("No ad available for placement " + placementId));
        }
    }

    /**
     * Fixed false in this stub; in the Millennial Media SDK it turns true once a load has
     * succeeded.
     */
    public boolean isReady() {
        return false;
    }

    public boolean hasExpired() {
        return false;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Always throws in this stub; in the SDK a ready ad is shown here.
     */
    public void show(Context context, AdPlacement.DisplayOptions options) throws MMException {
        throw new MMException("No ad loaded");
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
