package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * The lock window as the service and the lock view drive it: shown on onStart, taken away for good
 * on onStop, hidden while a passcode or pattern is asked for and shown again after.
 */
public interface ScreenLock {

	void onStart(Intent intent);

	/** Removes the lock; permanent tells the service that the user unlocked. */
	void onStop(boolean permanent);

	void onScreenOn();

	void onScreenOff();

	void hide();

	void show();

	/** The intent to send when the lock goes away (a tapped notification, the camera). */
	void setPendingIntent(PendingIntent pendingIntent);
}
