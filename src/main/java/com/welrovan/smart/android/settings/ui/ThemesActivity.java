/*
 * Extends the theme collection screen with interstitial ads from the Millennial Media and Appnext
 * libraries, plus a once-a-day offer of a new theme. onCreate calls setUpAds, which creates both
 * ads and starts loading them. Every fourth activity result calls show, which prefers the
 * Millennial Media ad and falls back to Appnext; if nothing Millennial was shown, load fetches
 * again. Listener callbacks mostly log, but show failures and expiry trigger a reload.
 * onLoadCompleted uses the "_theme" preferences to remember when the offer was last made and which
 * package it named.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.DialogUtils;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.internal.AdPlacement;

public class ThemesActivity extends ThemesCollectionActivity implements InterstitialAd.InterstitialListener {
    public static final String PLACEMENT_ID = "interstitaldynamic1";
    protected static final String TAG = "TAG";
    private Interstitial interstitial;
    private InterstitialAd interstitialAd1;
	private SharedPreferences mPreferences;
	/**
	 * Counts activity results since creation; ads are tried on the 4th, 8th and so on.
	 */
	private int count = 0;

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
		count ++;
		// For example, at count 4 with a network, show runs; if it returns false, load fetches ads
		// for the try at count 8.
		if (count % 4 == 0 && Utilities.isNetworkAvailable(this)) {
			if (!show()) {
				load();
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (interstitialAd1 != null) {
            interstitialAd1.destroy();
        }
    }

    private void setUpAds() {
        try {
        	interstitialAd1 = InterstitialAd.createInstance(PLACEMENT_ID);
        	interstitialAd1.setListener(this);
        } catch (MMException e) {
        	Log.e(TAG, "Error creating interstitial ad", e);
        }
    	
    	// The Appnext ad reloads itself whenever it is closed, so another is loading for the next
    	// turn.
    	interstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
    	interstitial.setOnAdClosedCallback(new OnAdClosed() {

			@Override
			public void onAdClosed() {
				interstitial.loadAd();
			}
		});
        interstitial.setOrientation("portrait");
        interstitial.setBackButtonCanClose(true);
        interstitial.loadAd();
        // Also starts the Millennial Media request, since load handles both ads.
        load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mPreferences = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
		ThemeNotificationReceiver.initNotification(this, false);
        setUpAds();
    }

    private void load() {
    	// The Appnext ad is reloaded only when none is loaded, so a ready ad is not thrown away.
    	if (interstitial != null && !interstitial.isAdLoaded()) {
		    interstitial.loadAd();
    	}
        try {
        	InterstitialAd.InterstitialAdMetadata interstitialAdMetadata = new InterstitialAd.InterstitialAdMetadata();
        	interstitialAd1.load(this, interstitialAdMetadata);
		} catch (Exception e) {
		}
    }
    
	@Override
	protected void onLoadCompleted(boolean result) {
		// offer a new, not yet installed theme at most once a day
		if (!getIntent().hasExtra("from_theme")) {
			long times = mPreferences.getLong("time_theme_dialog", 0);
			// On the first visit only the time is stored, so the first offer comes at least a day
			// later.
			if (times == 0) {
				mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply();
			} else if (System.currentTimeMillis() - times > 24 * 60 * 60 * 1000 && Utilities.isNetworkAvailable(this)) {
				// The package offered last time, or "" if none, is passed to getNewTheme.
				String lastPack = mPreferences.getString("package_showed", "");
				
				ThemeUtils.get().getNewTheme(getApplicationContext(), lastPack, new ThemeUtils.ThemeReader() {
					
					@Override
					public void onTheme(final ThemePojo pojo) {
						// The time and package are stored only when the dialog is actually shown,
						// so an installed theme leaves the old time and the check repeats on the
						// next load.
						if (!pojo.isInstalled()) {
							DialogUtils.showNewThemeDialog(ThemesActivity.this, pojo, pojo.getUrlIcon(), pojo.getUrlPromo());
							mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis())
							.putString("package_showed", pojo.getPackageName()).apply();
						}
						
					}
				});
			}
		}
	}

	@Override
	public void onLoaded(InterstitialAd interstitialAd) {
		// Posts the log through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "Interstitial loaded successfully.");				
			}
		});
    }

	@Override
	public void onLoadFailed(InterstitialAd interstitialAd,
			InterstitialAd.InterstitialErrorStatus errorStatus) {
		Log.i(TAG, errorStatus.toString());
	}

	@Override
	public void onShown(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial shown.");
	}

	@Override
	public void onShowFailed(InterstitialAd interstitialAd,
			final InterstitialAd.InterstitialErrorStatus errorStatus) {
		// The reload after a failed show runs on the UI thread through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				load();
				Log.i(TAG, errorStatus.toString());
			}
		});
	}

	@Override
	public void onClosed(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad closed.");
	}

	@Override
	public void onClicked(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad clicked.");
	}

	@Override
	public void onExpired(InterstitialAd ad) {
		Log.i(TAG, "Interstitial Ad expired.");
		
		// An expired ad cannot be shown, so a fresh one is requested on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				load();
			}
		});
	}

	@Override
	public void onAdLeftApplication(InterstitialAd ad) {
		Log.i(TAG, "Interstitial Ad left application.");
	}	
	
	  /**
	   * Returns true only when the Millennial Media ad was shown. If that ad is null, not ready or
	   * expired, the Appnext ad is shown if loaded, but false is still returned, so
	   * onActivityResult calls load.
	   */
	  private boolean show() {
	        if (interstitialAd1 == null || !interstitialAd1.isReady() || interstitialAd1.hasExpired()) {
	        	if (interstitial != null && interstitial.isAdLoaded()) {
	        		interstitial.showAd();
	        	}
				Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
	            return false;
	        }

	        // Requests immersive display for the Millennial Media interstitial.
	        AdPlacement.DisplayOptions displayOptions = new AdPlacement.DisplayOptions().setImmersive(true);
	        try {
	            interstitialAd1.show(this, displayOptions);
	            return true;
	        } catch (MMException e) {
	            Log.e(TAG, "Unable to show interstitial ad content, exception occurred");
	            e.printStackTrace();
	        }
	        return false;
	    }
}
