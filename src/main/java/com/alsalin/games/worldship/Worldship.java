/*
 * Android activity that hosts a Cocos2d-x game running Lua and exposes static entry points for
 * platform features. onCreate stores the running activity in instance and fills the shared statics
 * that the static methods read: screen scale factors, the alarm and notification services and the
 * app name. No static method should run before onCreate. Lifecycle callbacks are forwarded to the
 * platform helper singleton, hold a screen-bright wake lock while in the foreground, and queue Lua
 * callbacks onto the GL thread. Web pages open in WebViews inside an overlay sized from a 1136x640
 * design layout, and local notifications are scheduled as broadcast alarms.
 */
package com.alsalin.games.worldship;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oasgames.android.mcobru.R;

import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Worldship extends Cocos2dxActivity {
	
	/**
	 * Set in onCreate and cleared by restart. Every static method below dereferences it, except
	 * getUUID and getDeviceName.
	 */
	public static Worldship instance = null;
	static{
		// Loads the native game library when the class is initialised, before any activity
		// callback runs.
		System.loadLibrary("game");
	}
	
	private static AlarmManager am;
	private static NotificationManager nm;
	public static String app_name;
	private static String package_name;
	
	/**
	 * Ratio of the real screen to the 1136x640 design size. It converts design pixels to device
	 * pixels for the web overlays.
	 */
	public static float m_scaleX;
	public static float m_scaleY;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		instance = this;
		OASISPlatformHelper.getInstance().init(this);
		
		
		
		// onResume only makes a new lock when this one has been released, so the first resume
		// after onCreate keeps this lock.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
				.getCanonicalName());
		mWakeLock.acquire();
		
		
		// Starts as a centered 100x100 overlay. The open methods later resize it through m_lytp.
		m_webLayout = new FrameLayout(this);
		m_lytp = new FrameLayout.LayoutParams(100, 100);	
		m_lytp.gravity = Gravity.CENTER;	
		this.addContentView(m_webLayout, m_lytp);	
		
		Display d = getWindowManager().getDefaultDisplay();
		float screenWidth = d.getWidth();
		float screenHeight = d.getHeight();
		// Example: on a 1920x1080 screen, m_scaleX is 1920/1136 ≈ 1.690 and m_scaleY is 1080/640 =
		// 1.6875.
		m_scaleX = screenWidth / 1136;
		m_scaleY = screenHeight / 640;
		
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted once the game is open again.
		nm.cancelAll();
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);		
		app_name = getApplicationName();
		package_name = getPackageName();
	}
	/**
	 * Releasing the lock and setting it to null is what lets onResume take a fresh one.
	 */
	public void onPause() {
		super.onPause();
		OASISPlatformHelper.getInstance().onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public void onResume() {
		super.onResume();
		OASISPlatformHelper.getInstance().onResume();
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
					.getCanonicalName());
			mWakeLock.acquire();
		}
		onWindowFocusChanged(true);
		// The video screen's result sets isVideoBack; isInit makes sure Lua gets movieCallBack
		// only once, on the first resume after it. Both calls are queued to the GL thread, where
		// Lua runs.
		if (isVideoBack && !isInit) {
			isInit = true;
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
				}
			});
		}
		// luaInit is false until setLuaInit runs, so no resume is reported before Lua is ready.
		// After that, every resume is reported.
		if (luaInit) {
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gameOnResume", "1");
				}
			});
		}
	}
	
	private PowerManager.WakeLock mWakeLock;
	public Cocos2dxGLSurfaceView mGLSurfaceView;
	
	/**
	 * Reads the label string resource of the application, through instance.
	 */
	public static String getApplicationName() {
		
		int stringId = instance.getApplicationContext().getApplicationInfo().labelRes;    
		
		return instance.getApplicationContext().getString(stringId);
	}
	
	public static String getUUID() {
		 return UUID.randomUUID().toString();
	}

	public static String getDeviceName() {
		 return Build.MODEL;
	}
	
	public static String m_urlStr;
	/**
	 * Opens the URL in whatever external app handles ACTION_VIEW. The intent is started on the UI
	 * thread because callers may be on another thread.
	 */
	public static void turnToPage(final String p_url) {
		m_urlStr = p_url;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(p_url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				instance.startActivity(it);
			}
		});
	}
	
	/**
	 * Static so that playVideo4Android and onActivityResult can set it. isInit and luaInit belong
	 * to the activity object.
	 */
	public static Boolean isVideoBack = false;
	private Boolean isInit = false;
	private Boolean luaInit = false;

	public static WebView m_webView = null;
	public static ProgressDialog m_dialog = null;
	public static FrameLayout m_webLayout = null;	
	public static LinearLayout m_topLayout = null;
	/**
	 * This is the same params object that sizes m_webLayout. Changing its fields before a child is
	 * added resizes and moves the overlay.
	 */
	public static FrameLayout.LayoutParams m_lytp = null;
	
	/**
	 * Shows the page in an overlay 712x472 design pixels in size. A loading dialog stays up until
	 * the first page finishes loading.
	 */
	public static void openWebview(final String p_url) {
		m_urlStr = p_url;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				m_lytp.leftMargin = 0;
				// Example at scale 1.6875: -5 × 1.6875 = -8.44, which the int cast truncates to
				// -8. The width is 712 × 1.690 ≈ 1203.
				m_lytp.topMargin = (int) (-5 * m_scaleY);
				m_lytp.width = (int) (712 * m_scaleX);
				m_lytp.height = (int) (472 * m_scaleY);
				
				m_webView = new WebView(instance);
				m_webView.getSettings().setJavaScriptEnabled(true);			
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				// The scale is given in percent, so m_scaleX ≈ 1.690 gives 169.
				m_webView.setInitialScale((int) (m_scaleX * 100));
				m_webView.loadUrl(p_url);
			
				
				// Assigned before the client is set, so onPageFinished always finds a dialog to
				// dismiss.
				m_dialog = ProgressDialog.show(instance, null, "Loading..");
				m_webView.requestFocus();
				m_webView.setWebViewClient(new WebViewClient(){
					public void onPageFinished(WebView view, String url) {
						m_dialog.dismiss();			
						}	
					});

				m_topLayout = new LinearLayout(instance);				
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);

			}
		});		
	}
	
	
	/**
	 * Like openWebview, but the panel is 870 design pixels wide, has no initial scale, and keeps
	 * link navigation inside the view.
	 */
	public static void openHelpView(final String p_url) {
		m_urlStr = p_url;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				m_lytp.leftMargin = 0;
				m_lytp.topMargin = (int) (2 * m_scaleY);	//向下移的距离
				m_lytp.width = (int) (870 * m_scaleX);
				m_lytp.height = (int) (472 * m_scaleY);
				m_webView = new WebView(instance);
				m_webView.getSettings().setJavaScriptEnabled(true);			
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				m_webView.loadUrl(p_url);
				m_dialog = ProgressDialog.show(instance, null, "Loading..");
				m_webView.requestFocus();
				m_webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						m_dialog.dismiss();			
						}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Any URL that does not contain "tel:" loads inside the same WebView. Because
					// the method always returns true, tel: links are neither loaded nor passed to
					// another app.
					if(url.indexOf("tel:") < 0){
					view.loadUrl(url);}
					return true;
					}						
					});

				m_topLayout = new LinearLayout(instance);				
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);
			}		
		});		
	}
	
	
	

	
	
	/**
	 * Gives focus back to the GL view, then closes the dialog, the layout and the WebView on the
	 * UI thread.
	 */
	public static void removeWebView() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					
			getGLSurfaceView().requestFocus();

				if (m_dialog != null)
				{
					m_dialog.dismiss();
					m_dialog = null;
				}

				// The wrapper layout is detached from the overlay before the WebView is removed
				// from it and destroyed.
				if(m_topLayout != null){
					m_webLayout.removeView(m_topLayout);				
					m_topLayout.destroyDrawingCache();
				}

				if(m_webView != null){
					m_topLayout.removeView(m_webView);
					m_webView.destroy();
				}
					
				
			}
		});
		
	}
	
 	/**
 	 * On API 14 and higher, the video screen is opened for result code 1. onActivityResult and
 	 * onResume then send movieCallBack to Lua.
 	 */
 	public static void playVideo4Android(String path, String name) {
 		//如果android本身支持播放则播放，否则调过视频
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
 			Intent intent = new Intent(instance, VideoActivity.class);
 			intent.putExtra("url", path);
 			intent.putExtra("skip", name);
 	
 			instance.startActivityForResult(intent, 1);	
 		} else {
 			// Setting both flags here stops a later onResume from sending movieCallBack a second
 			// time.
 			isVideoBack = true;
			instance.isInit = true;
 			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
 		}
	}
 	
 	/**
 	 * Schedules a broadcast to RestartReceiver about 100 ms from now, then ends the process.
 	 */
 	public static void restart() {
 		Intent in = new Intent(instance, RestartReceiver.class);
 		PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, 0);
 		Calendar c = Calendar.getInstance();
 		c.setTimeInMillis(System.currentTimeMillis());
 		c.add(Calendar.MILLISECOND, 100);
 		AlarmManager am = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE); 
		am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
		instance = null;
		System.exit(0);
 	}
 	
 	/**
 	 * The null check lets this be called when no activity is set, for example after restart.
 	 */
 	public static void setLuaInit() {
 		if (instance != null) {
 			instance.luaInit = true;
 		}
 	}
 	
 	private static boolean detectOpenGLES20() { 		
 	        ActivityManager am = (ActivityManager) instance.getSystemService(       Context.ACTIVITY_SERVICE); 
 	        ConfigurationInfo info = am.getDeviceConfigurationInfo(); 
 	        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL
 	        // ES 2.0 or higher.
 	        return (info.reqGlEsVersion >= 0x20000); 
 	} 
 	
 	/**
 	 * resultCode is ignored, so the flag is set whenever the video screen returns for any reason.
 	 */
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		if (requestCode == 1) {
 			isVideoBack = true;
 		}
 	}
 	
 	@Override
 	protected void onStart() {
 		super.onStart();
 		OASISPlatformHelper.getInstance().onStart();
 	}
 	 
 	@Override
 	protected void onStop() {
 		super.onStop();
 		OASISPlatformHelper.getInstance().onStop();
 	}
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// For the back key, super is skipped and false is returned, so the default handling of the
 		// activity never runs for it.
 		if(keyCode==KeyEvent.KEYCODE_BACK)
 		{
 			return false;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
 	/**
 	 * Schedules a broadcast with the action "TUISONG" that carries the message, the id and the app
 	 * details as strings. id / 1000 picks when it fires: 1 means today at hour:00, 2 means today
 	 * at hour:minutes, and anything else means napTime seconds from now.
 	 */
 	public static void send(String msg, int id, int napTime, int hour, int minutes) {
 		    Intent in = new Intent("TUISONG");
 		    in.putExtra("msg", msg);
 			in.putExtra("id", String.valueOf(id));		
 			in.putExtra("app_name", app_name);	
 			in.putExtra("package_name", package_name);
 			in.putExtra("icon", String.valueOf(R.drawable.icon));
 			// Integer division: 1005 gives 1 and 2500 gives 2. 999 gives 0 and -1500 gives -1, so
 			// both of those take the napTime branch.
 			if(id/1000 == 1) {
 				// id is also the request code. Because of FLAG_UPDATE_CURRENT, sending the same id
 				// again updates the extras and replaces the earlier alarm for that intent.
 				PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
 		        Calendar c = Calendar.getInstance();
 		        c.setTimeInMillis(System.currentTimeMillis());	
 		        c.set(Calendar.HOUR_OF_DAY, hour);
		        c.set(Calendar.MINUTE,0);
		        c.set(Calendar.SECOND, 0);
		        c.set(Calendar.MILLISECOND,0);
		        // If the time has already passed today, no alarm is set. It does not move to
		        // tomorrow. Example: hour 20 sent at 21:00 does nothing; sent at 18:30, it fires
		        // at 20:00.
		        if (System.currentTimeMillis() <= c.getTimeInMillis()) {
		        	am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
		        }
	        }
 			else if(id/1000 == 2) {
 				PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
 		        Calendar c = Calendar.getInstance();
 		        c.setTimeInMillis(System.currentTimeMillis());
 		        c.set(Calendar.HOUR_OF_DAY, hour);
		        c.set(Calendar.MINUTE,0);
		        c.set(Calendar.SECOND, 0);
		        c.set(Calendar.MILLISECOND,0);
		        // This overwrites the minute zeroed just above, so the alarm fires at
		        // hour:minutes.
		        c.set(Calendar.MINUTE,minutes);
		        if (System.currentTimeMillis() <= c.getTimeInMillis()) {
		        	am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
		        }
 			}
	  	    else {
	  	    	// Example: napTime 3600 fires one hour after the call. This branch does not check
	  	    	// whether the time is in the past.
	  	    	PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
		        Calendar c = Calendar.getInstance();
		        c.setTimeInMillis(System.currentTimeMillis());
		        c.add(Calendar.SECOND, napTime);
		        am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
	        }
 	}

    /**
     * target is the notification id. nm is set in onCreate.
     */
    public static void cancel(int target) {	
    	nm.cancel(target);
    }
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The config is RGB565 with no alpha and a 16-bit depth buffer. The stored view is the one
		// that onResume and getGLSurfaceView use.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Worldship should create stencil buffer
		mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return mGLSurfaceView;
	}
	
	public static Cocos2dxGLSurfaceView getGLSurfaceView() {
		return instance.mGLSurfaceView;
	}
	
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new LuaGLSurfaceView(this);
	}
	
	@Override
	protected void onDestroy() {
		// The platform helper is told before the base class tears the activity down.
		OASISPlatformHelper.getInstance().onDestroy();
		super.onDestroy();
	}
	
}
