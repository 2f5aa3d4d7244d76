package com.welrovan.smart.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

/**
 * The notification listener the lock screen reads: each posted or removed notification goes out
 * as an ADD or REMOVED broadcast to NotificationViewController, and its CLEAR (one), CLEAR_ALL
 * (every clearable one) and SHOW_ALL (UPDATE, then an ADD for each active one) are answered here.
 */
@TargetApi(18)
public class NLService extends NotificationListenerService {

	private static final String ACTION = "com.welrovan.smart.android.NLService.";

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((ACTION + "SHOW_ALL").equals(action)) {
				sendBroadcast(new Intent(ACTION + "UPDATE").setPackage(getPackageName()));
				StatusBarNotification[] all = getActiveNotifications();
				if (all != null) {
					for (StatusBarNotification sbn : all)
						onNotificationPosted(sbn);
				}
			} else if ((ACTION + "CLEAR_ALL").equals(action)) {
				cancelAllNotifications();
			} else if ((ACTION + "CLEAR").equals(action)) {
				cancel(intent.getStringExtra("notification_KEY"), intent.getStringExtra("notification_package"),
						intent.getIntExtra("notification_ID", 0));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION + "CLEAR");
		filter.addAction(ACTION + "CLEAR_ALL");
		filter.addAction(ACTION + "SHOW_ALL");
		// Only the lock screen, in this app, sends these, so other apps can't reach the receiver.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Notification n = sbn.getNotification();
		RemoteViews small = n.contentView;
		if (small == null && Build.VERSION.SDK_INT >= 24) {
			try {
				small = Notification.Builder.recoverBuilder(this, n).createContentView();
			} catch (RuntimeException e) {
				// a notification the builder cannot read shows as an empty row
			}
		}
		sendBroadcast(describe(ACTION + "ADD", sbn)
				.putExtra("notification_cancelable", sbn.isClearable())
				.putExtra("view_pendingintent", n.contentIntent)
				.putExtra("view_small", small)
				.putExtra("has_large", n.bigContentView != null));
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		sendBroadcast(describe(ACTION + "REMOVED", sbn));
	}

	private Intent describe(String action, StatusBarNotification sbn) {
		String key = Build.VERSION.SDK_INT >= 20 ? sbn.getKey() : sbn.getPackageName() + "|" + sbn.getId();
		return new Intent(action).setPackage(getPackageName())
				.putExtra("notification_package", sbn.getPackageName())
				.putExtra("notification_ID", sbn.getId())
				.putExtra("notification_KEY", key);
	}

	private void cancel(String key, String pkg, int id) {
		if (Build.VERSION.SDK_INT >= 21) {
			cancelNotification(key);
			return;
		}
		StatusBarNotification[] all = getActiveNotifications();
		if (all != null) {
			for (StatusBarNotification sbn : all) {
				if (sbn.getId() == id && sbn.getPackageName().equals(pkg))
					cancelNotification(pkg, sbn.getTag(), id);
			}
		}
	}
}
