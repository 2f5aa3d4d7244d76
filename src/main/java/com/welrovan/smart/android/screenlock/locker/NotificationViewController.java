/*
 * Keeps a list of notification entries on the lock screen in step with broadcasts from the app's
 * notification listener service, and sends broadcasts back when the user swipes away, clears or
 * opens an entry. A single shared controller is set up through init, which checks that the app is
 * an enabled notification listener and that the setting is on, registers the receiver, binds the
 * adapter and asks the service to send its notifications again. Each ADD, UPDATE or REMOVED
 * broadcast edits the adapter while holding its monitor, and invalidateItems then shows or hides
 * the container. The adapter inflates each entry's RemoteViews and, when a view looks
 * system-styled or has no background colour, turns its text black and tints its non-icon images
 * grey.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.ArrayList;
import java.util.List;

public class NotificationViewController {

	/**
	 * Secure settings key whose value is a colon-separated list of flattened component names;
	 * isEnabled splits and parses it.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * One notification as carried by an ADD broadcast; two beans are equal when id and package
	 * match and the other bean's key ends with this bean's key.
	 */
	static class NTBean{
		boolean cancelable,hasLarge;
		int mId;
		String mKey,packageName;
		PendingIntent pIntent;
		RemoteViews viewSmall;
		@Override
		public String toString() {
			return "{mId="+mId+",packageName="+packageName+",mKey="+mKey+",cancelable="+cancelable+"}";
		}
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof NTBean){
				NTBean ob = (NTBean) obj;
				// Only a suffix match on the key is needed, so a bean keyed "ab" equals one keyed
				// "xab" when id and package also match.
				return ob.mId == mId&&ob.mKey.endsWith(mKey)&&ob.packageName.equals(packageName);
			}
			// Objects that are not NTBean fall back to identity comparison.
			return super.equals(obj);
		}

	}
	/**
	 * Handles the three listener-service actions; each branch edits the adapter and refreshes
	 * visibility while holding the adapter's monitor, so the list edit and the visibility check
	 * see the same contents.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null){
				
				if(action.equals("com.welrovan.smart.android.NLService.UPDATE")){
					synchronized (mAdapter) {
						// UPDATE carries no data here: it only empties the list and hides the
						// container.
						mAdapter.clearAll();
						invalidateItems();
					}
				}else
				if(action.equals("com.welrovan.smart.android.NLService.ADD")){
					NTBean bean = new NTBean();
					
					Bundle budle = intent.getExtras();
					bean.packageName = budle.getString("notification_package");
					// A missing cancelable extra counts as cancelable; a missing id reads as 0 and
					// missing strings as null.
					bean.cancelable = budle.getBoolean("notification_cancelable",true);
					bean.mKey= budle.getString("notification_KEY");
					bean.mId= budle.getInt("notification_ID");
					bean.pIntent= (PendingIntent) budle.getParcelable("view_pendingintent");
					bean.viewSmall= (RemoteViews) budle.getParcelable("view_small");
					bean.hasLarge= budle.getBoolean("has_large");
					
					synchronized (mAdapter) {
						
						mAdapter.add(bean);
						invalidateItems();
					}
					
					
				}
				else if(action.equals("com.welrovan.smart.android.NLService.REMOVED")){
					Bundle budle = intent.getExtras();
					int id = budle.getInt("notification_ID");
					String pname= budle.getString("notification_package");
					String key= budle.getString("notification_KEY");
					
					synchronized (mAdapter) {
						// Removal matches on id and package only; the key read above is passed in
						// but the adapter does not compare it.
						mAdapter.remove(id,pname,key);
						invalidateItems();
					}
					
				}
			}
		}
	};
	/**
	 * Created eagerly, so every caller shares this one controller and a second init replaces the
	 * context, views and adapter of the first.
	 */
	private static NotificationViewController instance = new NotificationViewController();
	private Context mContext;
	private ListView mListView;
	private InfoListAdapter mAdapter;
	private View clearNotification;
	private View container;
	public static NotificationViewController getInstance(){
		return instance;
	}

	

	private NotificationViewController(){
		
	}
	
	@SuppressLint("NewApi")
	public void init(final Context context, final View rootView,final ScreenLock lock){
		// Below API 18 nothing is set up: the views and mAdapter stay null and no receiver is
		// registered.
		if(Build.VERSION.SDK_INT >= 18){
			mContext = context;
			container = rootView.findViewById(R.id.notifiation_container);
			// Stays hidden until invalidateItems finds at least one entry.
			container.setVisibility(View.INVISIBLE);
			// Returns before registering anything when the app is not an enabled listener or
			// notifications are off in the lock settings; mAdapter then stays null.
			if(!isEnabled(mContext) || !LockSetting.get().isNotificationEnabled()){
				container.setVisibility(View.INVISIBLE);
				return;
			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.welrovan.smart.android.NLService.ADD");
			filter.addAction("com.welrovan.smart.android.NLService.UPDATE");
			filter.addAction("com.welrovan.smart.android.NLService.REMOVED");
			try {
				// Only NLService, in this app, sends these, so other apps can't reach the receiver.
				if (Build.VERSION.SDK_INT >= 33)
					mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				else
					mContext.registerReceiver(mReceiver, filter);
			} catch (Exception e) {

			}

			mListView = (ListView) rootView.findViewById(R.id.list_noti);
			clearNotification = rootView.findViewById(R.id.im_clear_all_notification);
			clearNotification.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mContext.sendBroadcast(new Intent("com.welrovan.smart.android.NLService.CLEAR_ALL").setPackage(mContext.getPackageName()));
				}
			});
			mAdapter = new InfoListAdapter(mContext);
			mListView.setAdapter(mAdapter);
			// The list starts empty, and the SHOW_ALL broadcast below, limited to this package,
			// asks the service to fill it.
			mAdapter.clearAll();
			
			try {
				mContext.sendBroadcast(new Intent("com.welrovan.smart.android.NLService.SHOW_ALL").setPackage(mContext.getPackageName()));
			
			} catch (Exception e) {
			}
			SwipeDismissListViewTouchListener.DismissCallbacks listener = new SwipeDismissListViewTouchListener.DismissCallbacks() {
				
				@Override
				public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					// Positions arrive highest first, so removing one does not shift those still
					// to be handled; for [5, 2], row 5 is removed before row 2.
					for (int position : reverseSortedPositions) {
						
						NTBean bean = mAdapter.getItem(position);
						// The CLEAR broadcast names the notification by id, key and package, and
						// the row leaves the local list at once without waiting for a REMOVED
						// reply.
						Intent intent = new Intent("com.welrovan.smart.android.NLService.CLEAR");
						intent.putExtra("notification_ID",bean.mId);
						intent.putExtra("notification_KEY", bean.mKey);
						intent.putExtra("notification_package", bean.packageName);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
						mAdapter.removeAt(position);
					}
				}
				
				@Override
				public boolean canDismiss(int position) {
					// A position outside the list throws, and the catch lets it fall through to
					// true.
					try {
						return mAdapter.getItem(position).cancelable;
					} catch (Exception e) {
					}
					return true;
				}
			};
			SwipeDismissListViewTouchListener touch = new SwipeDismissListViewTouchListener(mListView, listener);
			touch.setViewPager((ViewPager) rootView.findViewById(R.id.pager_lock));
			mListView.setOnTouchListener(touch);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					NTBean bean = mAdapter.getItem(arg2);
					// The content intent is only stored on the lock; it fires when onStop runs.
					// With a secure lock the passcode view is opened by a simulated click, so the
					// intent waits for that unlock, otherwise onStop(true) unlocks at once and
					// sends it.
					if(bean.pIntent != null)
						lock.setPendingIntent(bean.pIntent);
					if(LockSetting.get().isSecLockEnabled()){
						rootView.findViewById(R.id.passcode_handler_open).performClick();
						
					}else{
						lock.onStop(true);
					}
				}
			});
		}
	}
	
	/**
	 * Shows the container when the adapter reports any rows and shows the clear-all button only if
	 * at least one entry is cancelable; with no rows the whole container, button included, is
	 * hidden.
	 */
	private void invalidateItems(){
		if(mAdapter.getCount() > 0){
			container.setVisibility(View.VISIBLE);
			clearNotification.setVisibility(mAdapter.isAnyCancelable()?View.VISIBLE:View.INVISIBLE);
		}else{
			container.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * unregisterReceiver throws for a receiver that was never registered, which the catch absorbs,
	 * so this can run even when init returned early.
	 */
	public void unregister(Context mContext){
		
		if(Build.VERSION.SDK_INT >= 18){
			if(mContext== null || mReceiver == null) return;
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
		}
		
		
	}
	/**
	 * Returns true only when some listed component belongs to this app's package; for
	 * "a.b/.X:c.d/.Y" the entries are split on ':' and each is parsed with unflattenFromString,
	 * and entries that fail to parse are skipped.
	 */
	public static boolean isEnabled(Context mContext){
		if(Build.VERSION.SDK_INT >= 18){
			final String pkgName = mContext.getPackageName();
			final String flat = Settings.Secure.getString(mContext.getContentResolver(),
					ENABLED_NOTIFICATION_LISTENERS);
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName.unflattenFromString(names[i]);
					if (cn != null) {
						if (TextUtils.equals(pkgName, cn.getPackageName())) {
							return true;
						}
					}
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * Holds the beans newest first and renders each one through its RemoteViews.
	 */
	private static class InfoListAdapter extends BaseAdapter{
		private Context nContext;

		private final List<NTBean> nInfoList= new ArrayList<NTBean>();
		private LayoutInflater nInflater;
		public static class ViewHolder {
			public ViewGroup contentView;
			public ViewGroup bigContentView;

		}

		public InfoListAdapter(Context cxt){
			nInflater = LayoutInflater.from(cxt);
			nContext = cxt;
		}
		/**
		 * An incoming bean replaces stored entries with the same id and package and goes to the
		 * top of the list; when a stored match has a large view and the new bean does not, the
		 * method returns and the list stays as it was.
		 */
		@SuppressLint("NewApi")
		public void add(NTBean item){
			final List<Integer> values = new ArrayList<Integer>();
			int pos =0;
			for (NTBean i : nInfoList) {
				if(item.mId == i.mId && item.packageName.equals(i.packageName)){
					// keep an existing large notification instead of a small update
					if(i.hasLarge && !item.hasLarge ){
						return;
					}
					values.add(pos);
				}
				pos++;
			}

			for (int position : values) {
				nInfoList.remove(position);
			}

			nInfoList.add(0, item);
			notifyDataSetChanged();
		}

		/**
		 * Scans every stored entry, including those beyond the ten that getCount reports.
		 */
		public boolean isAnyCancelable(){
			for (NTBean item : nInfoList) {
				if(item.cancelable){
					return true;
				}
			}
			return false;
		}
		public void removeAt(int pos){
			nInfoList.remove(pos);
		}

		public void remove(int id,String pname,String key){
			for (NTBean item : nInfoList) {
				// Only the first match is removed; breaking right after the removal also ends the
				// for-each, which an ArrayList needs to avoid a ConcurrentModificationException.
				if(item.mId == id && item.packageName.equals(pname)){
					nInfoList.remove(item);
					break;
				}
			}

			notifyDataSetChanged();
		}
		public void clearAll(){
			nInfoList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Shows at most ten rows; with 14 stored entries this returns 10, and entries 10 to 13
			// stay in the list but are not displayed.
			int size = nInfoList.size();
			if(size > 10)
				return 10;
			return size;
		}

		@Override
		public NTBean getItem(int position) {

			return nInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder viewHolder;
			// Rows are recycled: the holder kept in the tag holds both containers, and both are
			// emptied before each bind so views from an earlier entry do not remain.
			if(convertView == null){
				convertView = nInflater.inflate(R.layout.layout_notification_item,parent,false);
				viewHolder = new ViewHolder();
				viewHolder.contentView = (ViewGroup) convertView.findViewById(R.id.noti_content_view);
				viewHolder.bigContentView = (ViewGroup) convertView.findViewById(R.id.noti_content_view_large);

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			NTBean bean = nInfoList.get(position);
			viewHolder.contentView.removeAllViews();
			// The large container is emptied, and this method puts nothing back into it.
			viewHolder.bigContentView.removeAllViews();
			if(bean.viewSmall != null){
				try{
					// apply inflates the remote layout in this process; a failure here or while
					// recolouring leaves the row's content container empty or partly filled.
					View smallView = bean.viewSmall.apply(nContext, viewHolder.contentView);
					viewHolder.contentView.addView(smallView);
					// A background that is not a ColorDrawable gives 0, the same as a fully
					// transparent colour, so it also leads to recolouring.
					int color = getBgColor(smallView);
					// recolour views with system styling or without a background colour
					if(isSystemView(smallView) || color == 0){
						traceView(smallView);
					}
				}catch(Exception e){
				}
			}

			return convertView;
		}


		public int getBgColor(View smallView) {
			Drawable background = smallView.getBackground();
			int color  = 0;

			if(background instanceof ColorDrawable){
				color = ((ColorDrawable)background).getColor();
				
			}
			return color;
			
		}
		// weighted brightness of the colour at or below 186 counts as dark
		boolean isDark(int color){
			
			// For example, white text (255, 255, 255) scores 255 and counts as light, while grey
			// with 137 in each channel scores 137 and counts as dark.
			if(android.graphics.Color.red(color) * 0.299 +android.graphics.Color.green(color) * 0.587+android.graphics.Color.blue(color) * 0.114 <= 186){
				return true;
			}
			return false;
		}
		/**
		 * Walks the tree and returns true at the first text view with dark text or with the
		 * platform text1 or title id, or at the first image view with the platform icon id; every
		 * other leaf gives false.
		 */
		boolean isSystemView(View v){
			
			if(v instanceof ViewGroup){
				ViewGroup v1 = (ViewGroup) v;
				for(int i=0;i<v1.getChildCount();i++){
					if(isSystemView(v1.getChildAt(i)))return true;
				}
				return false;

			}else if(v instanceof TextView){
				int color = ((TextView)v).getCurrentTextColor();
				if(isDark(color)) return true;
				if(v.getId()==android.R.id.text1){
					return true;
				}
				else if(v.getId()==android.R.id.title){
					return true;
				}
				else if(v.getId()==android.R.id.content){
					return false;
				}
			
			}
			else if(v instanceof ImageView){
				if(v.getId()==android.R.id.icon){
					return true;
				}
				
			}
			else if(v instanceof ImageButton){
				
			}
			else{
				return false;
			}
			return false;
			
		}
		/**
		 * Recolours every leaf in the tree: text becomes opaque black, and images other than the
		 * platform icon get an opaque grey drawn over them with SRC_ATOP, which keeps each image's
		 * shape.
		 */
		private void traceView(View v){
			if(v instanceof ViewGroup){
				ViewGroup v1 = (ViewGroup) v;
				for(int i=0;i<v1.getChildCount();i++){
					traceView(v1.getChildAt(i));
				}
				
			}else if(v instanceof TextView){
				((TextView)v).setTextColor(0xff000000);
			}
			else if(v instanceof ImageView){
				if(v.getId()==android.R.id.icon){
				}
				else{
					((ImageView)v).setColorFilter(0xff898989,PorterDuff.Mode.SRC_ATOP);
				}
			}
			else if(v instanceof ImageButton){
				((ImageButton)v).setColorFilter(0xff898989,PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
}
