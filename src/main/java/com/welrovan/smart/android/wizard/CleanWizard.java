package com.welrovan.smart.android.wizard;

import android.widget.FrameLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.welrovan.smart.android.Launcher;

/**
 * The menu panel's ad: while the panel is open an interstitial is asked for and shown once it is
 * loaded. releaseAd() destroys the request.
 */
public class CleanWizard {

    private static Interstitial sInterstitial;

    public static void loadAdnShow(Launcher launcher, FrameLayout parent) {
        releaseAd();
        sInterstitial = new Interstitial(launcher, "YOUR_APPNEXT_PLACEMENT_ID");
        sInterstitial.loadAd();
        if (sInterstitial.isAdLoaded()) {
            sInterstitial.showAd();
        }
    }

    public static void releaseAd() {
        if (sInterstitial != null) {
            sInterstitial.destroy();
            sInterstitial = null;
        }
    }
}
