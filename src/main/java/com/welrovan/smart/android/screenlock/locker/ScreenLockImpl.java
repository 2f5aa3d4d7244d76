/*
 * Shows the lock screen as a full-screen overlay window added through WindowManager, with its view
 * built by LockScreenViewController and its lifecycle driven by the lock service. onStart adds the
 * view once while the lock setting is on, or unlocks at once when it is off; onStop removes the
 * window, sends any pending intent picked on the lock screen, turns the torch off and, when
 * permanent, tells the service to unlock. hide and show only toggle the view and the started flag
 * and leave the window attached. The constructor initialises the settings and theme singletons
 * that the rest of the lock code reads.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

public class ScreenLockImpl implements ScreenLock {
	private WindowManager mWindowManager;
	private View mMainView;

	private final Context mContext;
	private WindowManager.LayoutParams mLayoutParam;
	/**
	 * Points to the most recently constructed instance.
	 */
	public static ScreenLockImpl _instance;
	private PendingIntent pe;
	/**
	 * Applies the new parameters to the live window only while the view is attached; before
	 * onStart or after onStop it just stores them for getWindowLayoutParams.
	 */
	public void updateLayoutParam(WindowManager.LayoutParams mParam){
		this.mLayoutParam = mParam;
		if(mMainView != null && mWindowManager != null){
			mWindowManager.updateViewLayout(mMainView, mLayoutParam);
		}
	}
	/**
	 * LockSetting is initialised here because onStart and buildLayoutParams read
	 * LockSetting.get().
	 */
	public ScreenLockImpl(LockService.ILockerService service) {
		_instance = this;
		this.mContext = service.getContext();
		this.service = service;
		LockSetting.init(mContext);
		AppSettings.initInstance(mContext);
		ThemeHelper.init(mContext);
	}

	@Override
	public void onStart(Intent intent) {
		// mWindowManager also marks the window as attached, so a second onStart while the window
		// is up does nothing.
		if(!LockSetting.get().isLockScreenEnable()){
			service.onUnlock();
		}else
		if(mWindowManager == null){
			LockService.isStarted = true;
			mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			mMainView = LockScreenViewController.getInstance().initView(mContext,this);
			// buildLayoutParams reads mWindowManager for the display size, so the manager must be
			// assigned before this call.
			mWindowManager.addView(mMainView,buildLayoutParams());
		}
	}

	/**
	 * Starts as a full-screen system-error window shown over the keyguard; without a secure lock
	 * the type is switched to a phone window.
	 */
	protected WindowManager.LayoutParams buildLayoutParams() {
		int flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED|
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 
				flags, PixelFormat.OPAQUE
				);
		params.dimAmount = 1.0f;
		params.x = 0;
		params.y = 0;
		
		boolean notSercured = !LockSetting.get().isSecLockEnabled();
		if(notSercured){
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			
		}
		if(Build.VERSION.SDK_INT >= 19){
			if(notSercured){
				
				params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
						
			}else{
				params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			}
			
			
			final Point point = new Point();
			mWindowManager.getDefaultDisplay().getRealSize(point);
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		
		// Keeps the input method from attaching to this window, and SOFT_INPUT_STATE_HIDDEN below
		// keeps the keyboard hidden.
		params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		
		
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		
		

		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		params.windowAnimations = android.R.style.Animation_Toast;
		
		// Replaces the systemUiVisibility chosen above with the full-screen set, so the final
		// window hides the status bar and, on API 19 and up, the navigation bar.
		params.systemUiVisibility = getFullScreenSystemUiVisibility();
		// Stored so that onStop and updateLayoutParam work on the same object that was added with
		// the view.
		mLayoutParam = params;
		
		
		
		return params;
	}

	/**
	 * On API 19 and up the result combines layout-fullscreen, fullscreen, immersive-sticky,
	 * layout-hide-navigation and hide-navigation; earlier versions get only the first two.
	 */
	protected int getFullScreenSystemUiVisibility() {
		int systemUiFlags =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		return systemUiFlags;
	}

	@SuppressLint("NewApi") 
	private WindowManager.LayoutParams getViewParam() {
		WindowManager.LayoutParams mParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				( 
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				),
				PixelFormat.TRANSLUCENT);

		boolean notSercured = !LockSetting.get().isSecLockEnabled();

		

		if(Build.VERSION.SDK_INT >= 19){
			if(notSercured){
				
				mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
						
			}else{
				mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			}
			
			
			final Point point = new Point();
			mWindowManager.getDefaultDisplay().getRealSize(point);
			mParam.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The height is the longer display side, so a 1080x1920 display gives 1920 in either
			// orientation.
			mParam.height = point.y > point.x?point.y:point.x;
			mParam.flags |=WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			mParam.flags |=WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			mParam.flags |=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			
		}
		if(Build.VERSION.SDK_INT >= 14   &&  Build.VERSION.SDK_INT<= 18   ){
			mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			mParam.flags |=WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			mParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			if(Build.VERSION.SDK_INT >= 16){
				if(notSercured )
					mParam.systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				
			}
		}else
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}
		mParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		mParam.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		mParam.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		mParam.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		

		mParam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		mParam.windowAnimations = android.R.style.Animation_Toast;
		
		mLayoutParam = mParam;
		return mLayoutParam;
	}

	private final LockService.ILockerService service;

	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onStop(boolean permanent) {
		if (mWindowManager != null) {

			if(mMainView != null){
				
				LockScreenViewController.getInstance().unregister();
				if(Build.VERSION.SDK_INT >= 18 && pe != null){
					try {
						pe.send();
					} catch (Exception e) {}
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
					// Clearing the flags while the view is still attached brings the status and
					// navigation bars back before the window goes away.
					mLayoutParam.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
					mWindowManager.updateViewLayout(mMainView,mLayoutParam);
				}
				mWindowManager.removeView(mMainView);
				mMainView = null;
			}
			CameraHandler.getCameraHandler().setTorchState(false);
			// Clearing the manager lets a later onStart add a fresh window.
			mWindowManager = null;
		}

		LockService.isStarted = false;
		// With permanent false the window is removed but the service is not told to unlock.
		if(service != null && permanent){	
			service.onUnlock();
		}
		
	}
	@Override
	public void onScreenOn() {
		LockScreenViewController.getInstance().onScreenOn();
		
	}
	@Override
	public void onScreenOff() {
		
		LockScreenViewController.getInstance().onScreenOff();
	}

	@Override
	public void hide() {
		// hide and show expect the view that onStart attached; mMainView is null before onStart
		// and after onStop.
		LockService.isStarted = false;
		LockScreenViewController.getInstance().onScreenOff();
		mMainView.setVisibility(View.GONE);

		
	}
	@Override
	public void show() {
		
		mMainView.setVisibility(View.VISIBLE);
		LockService.isStarted = true;
		LockScreenViewController.getInstance().onScreenOn();
		
	}
	public WindowManager.LayoutParams getWindowLayoutParams() {
		
		return mLayoutParam;
	}
	/**
	 * Only stored here; onStop sends it on API 18 and up while taking the window down.
	 */
	@Override
	public void setPendingIntent(PendingIntent pendingIntent) {
		
		this.pe = pendingIntent;	
	}
}
