/*
 * Builds the lock screen's view for a ScreenLock and drives it through one shared instance.
 * initView inflates the layout, dresses it in lock art, wires the unlock, camera and torch
 * controls, and registers for clock and battery broadcasts. An unlock either stops the ScreenLock
 * at once, or hides it and starts the check screen, whose result stops the lock or shows it again.
 * mRoot marks a live view: unregister clears it, and after that the screen calls and any late
 * check result do nothing.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.CodeActivity;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Builds the lock view: time and date, battery level (the theme's lock art), the notifications of
 * NotificationViewController, a camera shortcut and a torch toggle. The view is the lock page of
 * pager_lock; turning to the empty page beside it unlocks. With a passcode or pattern set, unlocking
 * goes through passcode_handler_open: the lock hides while that screen checks the entry.
 */
public class LockScreenViewController {

	/**
	 * These are both page indices and the child indices read from the layout, so the empty page
	 * has to be the pager's first child.
	 */
	private static final int PAGE_UNLOCK = 0;
	private static final int PAGE_LOCK = 1;

	/**
	 * Created once and reused: each initView replaces every field, so only the view built last is
	 * driven.
	 */
	private static LockScreenViewController instance = new LockScreenViewController();

	private Context mContext;
	private ScreenLock mLock;
	private View mRoot;
	private ViewPager mPager;
	private TextView mTime;
	private TextView mDate;
	private TextView mBatteryLevel;
	private ImageView mBattery;
	/**
	 * The torch state as last toggled from this view; initView sets it back to off.
	 */
	private boolean mTorchOn;
	private LockPack mPack;
	/**
	 * Loaded from the app's own package and used whenever mPack is null or lacks an item, so art
	 * and updateBattery rely on it being present.
	 */
	private LockPack mDefaultPack;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only battery and time actions, so every non-battery broadcast
			// (minute tick, time or zone change) refreshes the clock.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
				updateBattery(intent);
			else
				updateTime();
		}
	};

	public static LockScreenViewController getInstance() {
		return instance;
	}

	private LockScreenViewController() {
	}

	/**
	 * Returns the root for the ScreenLock to show; the receivers registered here stay until
	 * unregister runs.
	 */
	public View initView(Context context, ScreenLock lock) {
		mContext = context;
		mLock = lock;
		mTorchOn = false;
		// an intent chosen for an earlier unlock is not sent again
		lock.setPendingIntent(null);
		mPack = ThemeHelper.get().getLockPack(context);
		mDefaultPack = LockPack.loadAndGetLockPack(context, context.getPackageName());

		final View root = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
		mRoot = root;
		mTime = (TextView) root.findViewById(R.id.tv_lock_time);
		mDate = (TextView) root.findViewById(R.id.tv_lock_date);
		mBattery = (ImageView) root.findViewById(R.id.im_lock_battery);
		mBatteryLevel = (TextView) root.findViewById(R.id.tv_lock_battery);

		TextView slide = (TextView) root.findViewById(R.id.tv_lock_slide);
		slide.setBackground(art(LockPack.SLIDE_TO_UNLOCK_BG));
		slide.setCompoundDrawablesWithIntrinsicBounds(null, null, art(LockPack.ARROW_OPEN), null);
		TextView open = (TextView) root.findViewById(R.id.passcode_handler_open);
		open.setCompoundDrawablesWithIntrinsicBounds(null, art(LockPack.OPEN_LOCK), null, null);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlock();
			}
		});
		TextView camera = (TextView) root.findViewById(R.id.tv_lock_camera);
		camera.setCompoundDrawablesWithIntrinsicBounds(null, art(LockPack.CAMERA), null, null);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is not opened here: the intent is wrapped and handed to the lock,
				// which sends it when the lock goes away, and only then is unlock asked for.
				Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_IMMUTABLE exists only from API 23, so older releases add nothing;
				// FLAG_UPDATE_CURRENT makes a repeat tap reuse the pending intent with request
				// code 0 and update its extras.
				int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
				mLock.setPendingIntent(PendingIntent.getActivity(mContext, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT));
				unlock();
			}
		});
		root.findViewById(R.id.tv_lock_torch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored state and the button's selected look flip together on each tap.
				mTorchOn = !mTorchOn;
				CameraHandler.getCameraHandler().setTorchState(mTorchOn);
				v.setSelected(mTorchOn);
			}
		});

		mPager = (ViewPager) root.findViewById(R.id.pager_lock);
		// the two pages are the pager's children in the layout: an empty one, then the lock
		final View[] pages = {mPager.getChildAt(PAGE_UNLOCK), mPager.getChildAt(PAGE_LOCK)};
		// The adapter hands out the layout's own two views and never inflates or removes them, so
		// both pages stay attached for the life of the view.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// the pages stay in the pager
			}
		});
		// Done before the listener is added, so starting on the lock page never counts as an
		// unlock.
		mPager.setCurrentItem(PAGE_LOCK, false);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only a turn onto the empty page unlocks; onScreenOff turns the pager back to the
				// lock page.
				if (position == PAGE_UNLOCK)
					unlock();
			}
		});

		NotificationViewController.getInstance().init(context, root, lock);

		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering returns its last intent and the battery
		// shows at once; updateTime then fills the clock, which otherwise would wait for the next
		// minute's tick.
		Intent battery = context.registerReceiver(mReceiver, filter);
		if (battery != null)
			updateBattery(battery);
		updateTime();
		return root;
	}

	/** The theme's lock art of that name, else the default theme's. */
	private Drawable art(String name) {
		Drawable d = mPack == null ? null : mPack.loadDrawable(name);
		return d != null ? d : mDefaultPack.loadDrawable(name);
	}

	private void updateTime() {
		long now = System.currentTimeMillis();
		// For 19:05 this gives "19:05" in 24-hour mode and "7:05", with no AM/PM marker,
		// otherwise.
		mTime.setText(DateFormat.format(DateFormat.is24HourFormat(mContext) ? "HH:mm" : "h:mm", now));
		mDate.setText(DateUtils.formatDateTime(mContext, now,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR));
	}

	private void updateBattery(Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Percent with integer division: EXTRA_LEVEL 150 on scale 200 gives 150 * 100 / 200 = 75;
		// a missing or nonpositive scale counts as 100, so the division never sees zero.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// A full battery counts as charging, so it gets the charging art.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		Drawable d = mPack == null ? null : mPack.getBatteryDrawable(level, charging);
		mBattery.setImageDrawable(d != null ? d : mDefaultPack.getBatteryDrawable(level, charging));
		mBatteryLevel.setText(mContext.getString(R.string.lock_battery_level, level));
	}

	/** Without a passcode or pattern the lock goes; with one, its screen asks first. */
	private void unlock() {
		// isSecLockEnabled also needs a stored code, so a mode chosen without one unlocks
		// directly.
		if (LockSetting.get().isSecLockEnabled())
			verify();
		else
			mLock.onStop(true);
	}

	private void verify() {
		// The root and lock of this moment are captured: the result is compared with mRoot later,
		// so one arriving after unregister or after a newer initView is dropped instead of acting
		// on another lock.
		final View root = mRoot;
		final ScreenLock lock = mLock;
		// The lock is hidden first so the check screen is what the user sees.
		lock.hide();
		// Any mode but pattern opens the passcode screen; isSecLockEnabled is true only for
		// passcode or pattern.
		Class<?> screen = LockSetting.get().getLockMode() == LockSetting.LOCK_MODE_PATTERN
				? PatternActivity.class : PasscodeActivity.class;
		// The main looper's handler makes the result run on the UI thread, where the lock window
		// is touched.
		ResultReceiver result = new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (mRoot != root)
					return; // the lock went away meanwhile
				// Anything but RESULT_OK, a cancel included, shows the lock again.
				if (resultCode == Activity.RESULT_OK)
					lock.onStop(true);
				else
					lock.show();
			}
		};
		// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity.
		mContext.startActivity(new Intent(mContext, screen)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(CodeActivity.EXTRA_RESULT_RECEIVER, result));
	}

	public void unregister() {
		// A second call, or one before initView, does nothing, so the receiver is not unregistered
		// twice, which Android answers with IllegalArgumentException.
		if (mRoot == null)
			return;
		mContext.unregisterReceiver(mReceiver);
		NotificationViewController.getInstance().unregister(mContext);
		// Clearing mRoot turns off onScreenOn, onScreenOff and any check result still pending.
		mRoot = null;
	}

	public void onScreenOn() {
		if (mRoot != null)
			updateTime();
	}

	/** The lock page is what shows when the screen comes on again. */
	public void onScreenOff() {
		// Without animation, so the page is already in place when the screen lights.
		if (mRoot != null)
			mPager.setCurrentItem(PAGE_LOCK, false);
	}
}
