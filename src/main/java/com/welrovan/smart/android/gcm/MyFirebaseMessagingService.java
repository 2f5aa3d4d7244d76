/*
 * Turns each received FCM message into a system notification, optionally with a large icon and a
 * big picture downloaded from URLs in the data payload. Each image is fetched first through Glide,
 * with a plain HTTP download as the fallback. If the payload names a theme package, the theme is
 * looked up, and its promo and icon URLs fill in whichever image is still missing before the
 * notification is posted. The two bitmap fields carry images from onMessageReceived through the
 * theme callback to sendNotification, which is why they are cleared at the start of each message.
 * A notification with a theme opens the themes screen with the theme as JSON; any other
 * notification opens the launcher.
 */
package com.welrovan.smart.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMessagingService";
	/**
	 * Big picture for the current message, from the imgurl download or, failing that, from the
	 * theme's promo URL.
	 */
	private Bitmap bitmap;
	/**
	 * Large icon for the current message, from imgicon or, failing that, from the theme's icon
	 * URL.
	 */
	private Bitmap icon;

	/**
	 * Called when message is received.
	 * 
	 * @param remoteMessage Object representing the message received from Firebase
	 *            Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Images of an earlier message are not this one's.
		bitmap = null;
		icon = null;
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}
		
		// custom image theme
		if(remoteMessage.getData().containsKey("imgurl")){
			String bitmapURL = remoteMessage.getData().get("imgurl");
			try {
				int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
				// The target is the screen width by half that width, so a 1080 px wide screen
				// gives a 1080x540 request; get() blocks until the image is ready or throws.
				bitmap = Glide.with(getApplicationContext())
			       .load(bitmapURL)
			       .asBitmap()
			       .into(width, (width/2))
			       .get();
		    	
				
			} catch (Exception e) {
				// On any Glide failure the raw URL is downloaded instead; if that also fails,
				// bitmap stays null and the notification has no picture.
				bitmap = getBitmapfromUrl(bitmapURL);
				e.printStackTrace();
			}
		
		}
		
		
		if(remoteMessage.getData().containsKey("imgicon")){
			String bitmapURL = remoteMessage.getData().get("imgicon");
			try {
				// Icons are always requested at a fixed 96x96 target.
				icon = Glide.with(getApplicationContext())
			       .load(bitmapURL)
			       .asBitmap()
			       .into(96, 96)
			       .get();
		    	
				
			} catch (Exception e) {
				icon = getBitmapfromUrl(bitmapURL);
				e.printStackTrace();
			}
		
		}
		
		// A theme_package key sends the flow through the theme lookup below and makes the
		// notification open the themes screen.
		String packageN = null;
		if(remoteMessage.getData().containsKey("theme_package")){
			packageN = remoteMessage.getData().get("theme_package");
		}
		String title = "";
		String message = "";
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

			title = remoteMessage.getNotification().getTitle();
			message = remoteMessage.getNotification().getBody();
			
		} else {
			// Without a notification part, the title falls back to the app name, and the body is a
			// fixed prompt only when a theme is named.
			title = this.getResources().getString(R.string.application_name);
			if (packageN != null) 
				message = "Did you check new Theme";
			else message = "";
		}
		if (packageN != null) {
			// Copied into final locals so that the anonymous callback can capture them.
			final String notificationTitle = title;
			final String notificationMessage = message;
			// For a theme message, the notification is sent only from inside this callback, and a
			// null pojo posts nothing at all.
			ThemeUtils.get().getThemeByPackage(getApplicationContext(), packageN, new ThemeUtils.ThemeReader() {
				@Override
				public void onTheme(ThemePojo pojo) {
					if (pojo != null) {
					   // Theme images only fill gaps: an image already supplied in the payload is
					   // kept in preference to the theme's.
					   if (bitmap == null && pojo.getUrlPromo().startsWith("http")) {
						 //custom image theme
						   try {
							   int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
								bitmap = Glide.with(getApplicationContext())
							       .load(pojo.getUrlPromo())
							       .asBitmap()
							       .into(width, (width/2))
							       .get();
							   
							   
						    } catch (Exception e) {
						    	bitmap = getBitmapfromUrl(pojo.getUrlPromo());
						    }
						
					}
					   
					if (icon == null && pojo.getUrlIcon().startsWith("http")) {
						//custom icon theme
						   try {
							    
						    	icon = Glide.with(getApplicationContext())
							       .load(pojo.getUrlIcon())
							       .asBitmap()
							       .into(96, 96)
							       .get();
							   
						    } catch (Exception e) {
						    	icon = getBitmapfromUrl(pojo.getUrlIcon());
						    }
					}
						com.welrovan.smart.android.utils.Log.i(TAG, "sendNotification", "THEME:" + pojo.getPackageName());
						// The theme is passed on as JSON so that ThemesActivity receives it as the
						// THEME extra.
						sendNotification(notificationTitle, notificationMessage , icon, bitmap, pojo.toJSonString());

					}
				}
			});
		} else {
			com.welrovan.smart.android.utils.Log.i(TAG, "sendNotification", "MESSAGE:" + message);
			sendNotification(title, message, icon, bitmap, null);
		}
	}

	
	/**
	 * Downloads and decodes the image over a plain HttpURLConnection; it returns null on any
	 * exception, or whatever BitmapFactory returns when the data cannot be decoded.
	 */
	public Bitmap getBitmapfromUrl(String imageUrl)
	{
	    HttpURLConnection connection = null;
	    try
	    {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        return BitmapFactory.decodeStream(input);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    finally
	    {
	        // Disconnecting also closes the input stream.
	        if (connection != null) connection.disconnect();
	    }
	}
	
	/**
	 * Create and show a simple notification containing the received FCM message.
	 * 
	 * @param messageBody FCM message body received.
	 * @param icon large icon, may be null
	 * @param image big picture, may be null
	 */
	private void sendNotification(String title, String messageBody, Bitmap icon, Bitmap image, String theme) {
		
		// A theme JSON selects ThemesActivity and adds the extras; otherwise the Launcher opens.
		Class<?> clz = null;
		if (theme == null) 
			clz = Launcher.class;
		else clz = ThemesActivity.class;
		   
		Intent intent = new Intent(this, clz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (theme != null) {
			intent.putExtra("THEME", theme);
			intent.putExtra("FROM", "PROMO_NOTIFICATION");
		}
		// Request code 0 with FLAG_ONE_SHOT makes the tap intent usable only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		if (icon != null) notificationBuilder.setLargeIcon(icon);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher_home)
				.setContentTitle(title)
				.setContentText(messageBody)
				.setContentInfo(messageBody);
		
		if (bitmap != null) {
			notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
			.setSummaryText(messageBody)
			.bigPicture(image));
		}
				
				notificationBuilder.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 1 means each new message replaces the previous notification rather than
		// stacking.
		notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
	}
}
