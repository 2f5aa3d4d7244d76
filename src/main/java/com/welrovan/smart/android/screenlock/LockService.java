package com.welrovan.smart.android.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Runs while the lock screen is enabled: when the screen goes off it puts the lock window up
 * through ScreenLockImpl, and tells it when the screen goes on or off again.
 */
public class LockService extends Service {

	/** True while the lock window is up and shown. */
	public static boolean isStarted;

	/** What the lock asks of its service. */
	public interface ILockerService {
		Context getContext();

		/** The lock went away (unlocked, or the lock screen is no longer enabled). */
		void onUnlock();
	}

	private ScreenLockImpl mLock;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mLock.onStart(intent);
				if (isStarted)
					mLock.onScreenOff();
			} else if (isStarted) {
				mLock.onScreenOn();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLock = new ScreenLockImpl(new ILockerService() {
			@Override
			public Context getContext() {
				return LockService.this;
			}

			@Override
			public void onUnlock() {
				if (!LockSetting.get().isLockScreenEnable())
					stopSelf();
			}
		});
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		mLock.onStop(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
