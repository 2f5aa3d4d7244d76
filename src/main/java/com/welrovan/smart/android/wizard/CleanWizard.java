package com.welrovan.smart.android.wizard;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.internal.AdPlacement;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;

import java.lang.ref.WeakReference;

/**
 * The menu panel's ad slot. While the panel is open both ad networks are asked for an
 * interstitial; only when one of them has an ad does the slot get a button that shows it. Without
 * a network, or without an ad, the slot stays empty. releaseAd() destroys both requests.
 */
public class CleanWizard {

    static final String APPNEXT_PLACEMENT_ID = "YOUR_APPNEXT_PLACEMENT_ID";
    static final String MM_PLACEMENT_ID = "YOUR_MM_PLACEMENT_ID";

    private static Interstitial sInterstitial;
    private static InterstitialAd sInterstitialAd;
    private static WeakReference<Launcher> sLauncher;
    private static WeakReference<FrameLayout> sParent;

    private static final InterstitialAd.InterstitialListener LISTENER = new InterstitialAd.InterstitialListener() {
        @Override
        public void onLoaded(InterstitialAd interstitialAd) {
            Launcher launcher = sLauncher != null ? sLauncher.get() : null;
            if (launcher != null) {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSlotIfReady();
                    }
                });
            }
        }

        @Override
        public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
        }

        @Override
        public void onShown(InterstitialAd interstitialAd) {
        }

        @Override
        public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
        }

        @Override
        public void onExpired(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdLeftApplication(InterstitialAd interstitialAd) {
        }
    };

    public static void loadAdnShow(Launcher launcher, FrameLayout parent) {
        releaseAd();
        if (!Utilities.isNetworkAvailable(launcher)) {
            return;
        }
        sLauncher = new WeakReference<Launcher>(launcher);
        sParent = new WeakReference<FrameLayout>(parent);
        sInterstitial = new Interstitial(launcher, APPNEXT_PLACEMENT_ID);
        sInterstitial.setBackButtonCanClose(true);
        sInterstitial.loadAd();
        try {
            sInterstitialAd = InterstitialAd.createInstance(MM_PLACEMENT_ID);
            sInterstitialAd.setListener(LISTENER);
            sInterstitialAd.load(launcher, new InterstitialAd.InterstitialAdMetadata());
        } catch (Exception e) {
            // No instance for this placement: only the other network is asked.
        }
        showSlotIfReady();
    }

    public static void releaseAd() {
        if (sInterstitial != null) {
            sInterstitial.destroy();
            sInterstitial = null;
        }
        if (sInterstitialAd != null) {
            sInterstitialAd.destroy();
            sInterstitialAd = null;
        }
        sParent = null;
        sLauncher = null;
    }

    private static boolean mmReady() {
        return sInterstitialAd != null && sInterstitialAd.isReady() && !sInterstitialAd.hasExpired();
    }

    private static void showSlotIfReady() {
        FrameLayout parent = sParent != null ? sParent.get() : null;
        if (parent == null || parent.getChildCount() > 0) {
            return;
        }
        if (!mmReady() && (sInterstitial == null || !sInterstitial.isAdLoaded())) {
            return;
        }
        Button open = new Button(parent.getContext());
        open.setText(R.string.home_ad_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher launcher = sLauncher != null ? sLauncher.get() : null;
                if (launcher == null) {
                    return;
                }
                if (mmReady()) {
                    AdPlacement.DisplayOptions options = new AdPlacement.DisplayOptions();
                    try {
                        sInterstitialAd.show(launcher, options);
                    } catch (MMException e) {
                        // The ad could not be shown; the button stays for another try.
                    }
                } else if (sInterstitial != null && sInterstitial.isAdLoaded()) {
                    sInterstitial.showAd();
                }
            }
        });
        parent.addView(open);
    }
}
