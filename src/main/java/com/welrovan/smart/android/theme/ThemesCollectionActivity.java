/*
 * Hosts the four theme tabs (All, Top, New, Mine) behind a loading screen. onCreate starts the
 * asynchronous theme load with the activity itself as listener; setResult builds the pager adapter
 * and, one second later, animate reveals the content. onError feeds a substitute result through
 * the same setResult path, so the Mine tab still shows the given package list. The loading flag
 * blocks back presses until the reveal finishes.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import np.com.ngimasherpa.citablayout.CircularIndicatorTabLayout;

public class ThemesCollectionActivity extends FragmentActivity
		implements RequestServiceImpl.IThemeLoadListener {

	protected ViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private CircularIndicatorTabLayout mTablayout;

	private View mContent;
	private View mLoading;
	/**
	 * True from the start of the load until the content is shown.
	 */
	private boolean loading = false;

	/**
	 * Empty hook for subclasses, called with true once the content becomes visible.
	 */
	protected void onLoadCompleted(boolean ok) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.get().update(getApplicationContext());
		setContentView(R.layout.activity_themeslist);

		mContent = findViewById(R.id.content_parent);
		mLoading = findViewById(R.id.loading_parent);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mTablayout = (CircularIndicatorTabLayout) findViewById(R.id.tablayout);
		loading = true;
		RequestServiceImpl.get().loadThemes(this, this);

	}

	@SuppressLint("NewApi")
	private void animate() {
		// animate runs from a delayed post, so the activity may already be finishing by then.
		if (isFinishing()) {
			return;
		}
		final View rootLayout = mLoading;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		// The circle is centred in the loading view and shrinks from max(width, height), which is
		// at least half the diagonal, so the whole view is covered at the start; for 1080x1920 it
		// goes from radius 1920 to 0 over 400 ms.
		int cx = (rootLayout.getWidth());
		int cy = (rootLayout.getHeight());

		// get the start radius for the clipping circle
		float finalRadius = (float) Math.max(rootLayout.getWidth(),
				rootLayout.getHeight());

		// create the animator for this view (the end radius is zero)
		Animator circularReveal = ViewAnimationUtils.createCircularReveal(
				rootLayout, cx / 2, cy / 2, finalRadius, 0);

		// when the animation ends hide the loading view and show the content
		circularReveal.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				// remove the view when the animation is done
				rootLayout.setVisibility(View.GONE);
				mContent.setVisibility(View.VISIBLE);
				onLoadCompleted(true);
				loading = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		circularReveal.setDuration(400);
		circularReveal.start();
			} else {
				// Before Lollipop there is no circular reveal, so the content is swapped in at
				// once and reaches the same end state.
				mContent.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
				onLoadCompleted(true);
				loading = false;
			}
		
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while loading, so the user cannot leave before the reveal completes.
		if (!loading) {
			super.onBackPressed();
		}
	}

	@Override
	public void onError(String message, ArrayList<String> packList) {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		HashMap<Integer, ArrayList<String>> models = new HashMap<Integer, ArrayList<String>>();
		// Keys 0 to 3 match the pager pages, each of which reads themes.get(position); only Mine
		// gets the package list.
		models.put(0, new ArrayList<String>());
		models.put(1, new ArrayList<String>());
		models.put(2, new ArrayList<String>());
		models.put(3, packList);
		// The empty AppModel's package name is still written to LAUNCHER_PACKAGE_ in setResult.
		setResult(new AppModel(), models, new ArrayList<CatItem>());

	}

	@Override
	public void setResult(AppModel model,
			HashMap<Integer, ArrayList<String>> models,
			ArrayList<CatItem> catItems) {
		ThemeUtils.LAUNCHER_PACKAGE_ = model.getPackageName();

		// The reveal starts one second after the result arrives, while setupAdapter below runs
		// right away.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				animate();
			}
		}, 1000);

		int len=models.get(0).size();
		// Only a first list of at least 48 themes is saved as total_count and passed on through
		// sendPref.
		if (len >= 48) {
			getSharedPreferences("theme_number", Context.MODE_PRIVATE).edit()
					.putInt("total_count", len).commit();
			ThemeUtils.get().sendPref(this, len);	
		}

		
		setupAdapter(models, catItems);

	}

	protected void setupAdapter(final HashMap<Integer, ArrayList<String>> models,
			ArrayList<CatItem> catItems) {
		// An existing adapter is reused, so a repeated result does not replace the data it was
		// built with.
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
					catItems,models);
		}

		mViewPager.setAdapter(mAdapter);
		// With four pages, a limit of 4 keeps every tab's fragment attached once it has been
		// created.
		mViewPager.setOffscreenPageLimit(4);
		mTablayout.setupWithViewPager(mViewPager);
	}

	private static class ViewPagerAdapter extends FragmentPagerAdapter {

		private final String[] names = { "All", "Top", "New", "Mine" };
		private final HashMap<Integer, ArrayList<String>> themes;
		private ArrayList<CatItem> promo;

		public ViewPagerAdapter(FragmentManager fm,
				ArrayList<CatItem> catItems,HashMap<Integer, ArrayList<String>> models) {
			super(fm);
			themes = models;
			promo = catItems;

		}

		@Override
		public Fragment getItem(int position) {

			// Only the first page receives categories; every page needs its own key in themes, so
			// models must hold keys 0 to 3.
			return position == 0 ? ThemeFragment.newInstance(position,
					themes.get(position), promo) : ThemeFragment.newInstance(position,themes.get(position));

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (names[position]);
		}

		@Override
		public int getCount() {
			// The page count comes from the names array, not from the size of the map.
			return names.length;
		}

	}
}
