/*
 * Splash screen that plays a 67-frame logo animation. On onLaunch it plays the frames backwards
 * and applies the app's own icon pack, plus its default theme and wallpaper when no theme package
 * is queued. After 2500 ms it opens ApplyThemeActivity for a queued package or starts the home
 * launcher. The starting flag, shared by onLaunch and onBackPressed, lets the launch happen once
 * and blocks Back after it begins.
 */
package com.welrovan.smart.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * The activity that shows the splash screen.
 */
public class SplashActivity extends Activity {

	private AnimationDrawable revAnimation;
	private boolean starting = false;
	private ImageView imageLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// With no queued theme package, the app's own package becomes the icon pack and
		// ThemeHelper is set up now.
		final String packageName = ThemeUtils.get().getQueuePackage(this);
		if (packageName == null || packageName.isEmpty()) {
			AppSettings.get().setIconPack(getPackageName());
			ThemeHelper.init(getApplicationContext());
		}
		imageLogo = (ImageView) findViewById(R.id.splash_image);
		TextView tvMessage = (TextView) findViewById(R.id.textview_agreement);
		tvMessage.setLinksClickable(true);
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		final AnimationDrawable animation = new AnimationDrawable();
		animation.setOneShot(true);
		Resources res = getResources();
		// Frames 1 to 67 at 35 ms each run for 2345 ms. Each is looked up in this package first,
		// then as a qualified name in the queued package; a frame found in neither is skipped.
		for (int i = 1; i <= 67; i++) {
			String name = "animation_logo_" + String.format("%d", i);
			int globeId = res.getIdentifier(name, "drawable", getPackageName());

			if (globeId == 0)
				globeId = res.getIdentifier(
						packageName + ":drawable/" + name, null, null);
			if (globeId != 0)
				animation.addFrame(res.getDrawable(globeId), 35);
		}

		revAnimation = new AnimationDrawable();
		revAnimation.setOneShot(true);
		// The same frames in reverse order, played when the user launches.
		for (int i = 67; i >= 1; i--) {
			String name = "animation_logo_" + String.format("%d", i);
			int globeId = res.getIdentifier(name, "drawable", getPackageName());

			if (globeId == 0)
				globeId = res.getIdentifier(
						packageName + ":drawable/" + name, null, null);
			if (globeId != 0)
				revAnimation.addFrame(res.getDrawable(globeId), 35);
		}

		imageLogo.setImageDrawable(animation);
		// Started from a posted runnable, so it runs after the current message, once the view is
		// attached.
		imageLogo.post(new Runnable() {

			@Override
			public void run() {
				animation.start();
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (!starting)
			super.onBackPressed();
	}

	/**
	 * A non-empty package hands off to ApplyThemeActivity and closes the splash; otherwise first
	 * launch is marked done and the home launcher starts.
	 */
	public void openActivity(String packageName) {
		if (packageName != null && !packageName.isEmpty()) {
			startActivity(new Intent(this, ApplyThemeActivity.class).putExtra(
					"package", packageName));
			finish();
		} else {
			AppSettings.get().setAppFirstLaunch(false);
			launch();
		}
	}

	public void onLaunch(final View v) {
		if (starting) return;
		starting = true;
		final String packageName = ThemeUtils.get().getQueuePackage(this);
		findViewById(R.id.lin_launch).animate().alpha(0).setDuration(300)
				.start();
		imageLogo.setImageDrawable(revAnimation);
		imageLogo.post(new Runnable() {

			@Override
			public void run() {
				revAnimation.start();
				AppSettings.get().setIconPack(getPackageName());
				if (packageName == null || packageName.isEmpty()) {
					ThemeHelper.init(getApplicationContext());
					ThemeHelper.setWallpaper(SplashActivity.this,
							getPackageName());
				}
				// 2500 ms gives the 2345 ms reverse animation time to finish before the hand-off.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						openActivity(packageName);
					}
				}, 2500);
			}
		});

	}

	/**
	 * Starts this app as the home screen in a fresh task. If the package-restricted intent throws,
	 * it retries with the explicit Launcher component, and the splash finishes either way.
	 */
	private void launch() {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			i.setPackage(getPackageName());
			startActivity(i);
		} catch (Exception e) {
			i.setComponent(new ComponentName(getApplicationContext(),
					Launcher.class));
			startActivity(i);
		} finally {
			finish();
		}
	}

}
