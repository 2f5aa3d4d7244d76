/*
 * Runs on the IntentService worker thread whenever the reminder alarm fires while the network is
 * available. It refreshes theme data through ThemeUtils, asks getNewTheme for a theme while
 * passing the package last shown (kept in the _theme preferences), and downloads that theme's icon
 * and promo image. It then records the package as shown and posts a notification that opens the
 * theme's detail screen. Dismissing that notification broadcasts onReset to
 * ThemeNotificationReceiver, which schedules the next reminder five days later; a null theme posts
 * nothing.
 */
package com.welrovan.smart.android.gcm;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class ThemeNotificationService  extends IntentService {
	
	/**
	 * Holds package_showed, the package of the last theme announced, read with an empty-string
	 * default when none has been shown yet.
	 */
	private SharedPreferences mPreferences;

	public ThemeNotificationService() {
		super("New Theme Reminder");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mPreferences = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
		ThemeUtils.get().update(getApplicationContext());
		String lastPack = mPreferences.getString("package_showed", "");
		ThemeUtils.get().getNewTheme(getApplicationContext(), lastPack, new ThemeUtils.ThemeReader() {
			@Override
			public void onTheme(ThemePojo pojo) {
				if (pojo != null) {
					initTheme(pojo);
				}
			}
		});
	}
	
	
	/**
	 * Both downloads block; any exception, including a failed image download, skips the preference
	 * write and the notification, so the same package can come up again on a later run.
	 */
	private void initTheme(ThemePojo pojo) {
		
		String name = pojo.getName();
		// notification_msg is a format string that takes the theme name.
		String title = getResources().getString(R.string.notification_msg, name);
		try {
			String urlIcon = pojo.getUrlIcon();
			String urlPromo = pojo.getUrlPromo();
			Bitmap icon = null;
			if (urlIcon != null && urlIcon.startsWith("http"))
			icon = Glide.with(getApplicationContext())
		       .load(pojo.getUrlIcon())
		       .asBitmap()
		       .into(96, 96)
		       .get();
			
			Bitmap promo = null;
			if (urlPromo != null && urlPromo.startsWith("http")) {
			// The promo target is the screen width by half that width, so a 720 px wide screen
			// gives a 720x360 request.
			int width = getResources().getDisplayMetrics().widthPixels;
				promo = Glide.with(getApplicationContext())
		       .load(pojo.getUrlPromo())
		       .asBitmap()
		       .into(width, (width/2))
		       .get();
			}
	    	
	    	// Written before posting so that the next run passes this package as the last shown.
	    	mPreferences.edit().putString("package_showed", pojo.getPackageName()).apply();
	    	deliverNotification(getApplicationContext(), name, title, icon, promo, pojo.toJSonString());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }	    
	}
	

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void deliverNotification(Context context, String name, String title, Bitmap icon, Bitmap image, String theme) {
		try {
			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling id 109 first removes any earlier reminder before the new one is posted
			// under the same id.
			mManager.cancel(109);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

				mBuilder.setContentTitle(name);
				mBuilder.setContentText(title);
				if (image != null) mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
				mBuilder.setWhen(System.currentTimeMillis());
				// The large icon is set only on Lollipop and later; older releases show just the
				// small icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					mBuilder.setSmallIcon(R.drawable.ic_launcher_home);
					if (icon != null) mBuilder.setLargeIcon(icon);
				} else {
					mBuilder.setSmallIcon(R.drawable.ic_launcher_home);
				}
			
			Intent intent = new Intent(context, ThemeDetailActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
			            Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra("THEME", theme);
				intent.putExtra("FROM", "NOTIFICATION");

			// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 but refreshes
			// its extras with this theme.
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingNotificationIntent);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				mBuilder.setPriority(Notification.PRIORITY_HIGH);
			}
		 
				// dismissing the notification reschedules the next reminder
				Intent deleteIntent = new Intent(context, ThemeNotificationReceiver.class);
			    deleteIntent.putExtra("onReset", true);

				// FLAG_CANCEL_CURRENT replaces any earlier delete intent with this one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = mBuilder.build();
			   
			    notification.deleteIntent = pendingIntent;
			    
			    
				// Flags and defaults are set on the built Notification directly: it is cancelled
				// on tap, alerts only once if reposted under the same id, and uses the default
				// lights, vibration and sound.
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;

			// Lollipop and later take audio attributes, while earlier releases use the
			// notification stream type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
			} else {
				notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			}

				mManager.notify(109, notification);	

		} catch (Exception e) {
			
		}      
	}
}
