/*
 * Drives the periodic new-theme reminder through a single alarm that broadcasts back to this
 * receiver. A broadcast carrying onReset, sent when the reminder notification is dismissed,
 * schedules the next check five days out. Any other broadcast starts ThemeNotificationService when
 * the network is up, or retries in one hour when it is not.
 */
package com.welrovan.smart.android.gcm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrovan.smart.android.Utilities;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi") 
public class ThemeNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && intent.getExtras() != null && intent.hasExtra("onReset")) {
			initNotification(context, false);
		} else {
			if (Utilities.isNetworkAvailable(context)) {
				context.startService(new Intent(context, ThemeNotificationService.class));
			} else {
				initNotification(context, true);
			}
		}
	}	
	
	
	/**
	 * Request code 2, FLAG_CANCEL_CURRENT and the cancel call together mean each call replaces the
	 * previously scheduled alarm instead of adding another.
	 */
	public static synchronized void initNotification(Context mContext, boolean reschedule) {
		try {

			Date dat = new Date();

			Calendar cal_first = Calendar.getInstance();
			cal_first.setTime(dat);

	        // For example, a call at 10:00 with reschedule true fires at 11:00, while false fires
	        // five days later at 10:00.
	        if(reschedule) cal_first.add(Calendar.HOUR, 1);
	        else cal_first.add(Calendar.DATE, 5);

			long finalStartTime = cal_first.getTimeInMillis();
			
			Intent alarmIntent = new Intent(mContext, ThemeNotificationReceiver.class);
			PendingIntent pe = PendingIntent.getBroadcast(mContext, 2, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);			
			alarms.cancel(pe);
			
			if (Build.VERSION.SDK_INT < 19)
				alarms.set(AlarmManager.RTC_WAKEUP, finalStartTime, pe);
			else 	// With KITKAT onwards need to use this one inorder to get accurate repeats.
				alarms.setExact(AlarmManager.RTC_WAKEUP, finalStartTime, pe);
		} catch (Exception e) {
			
		}
	}
}
