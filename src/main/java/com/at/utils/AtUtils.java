/*
 * Static device and UI helpers that the game's scripts call: wake lock, local notifications,
 * full-screen video, a progress spinner, alert dialogs, network checks, the app version, opening
 * URLs and the MAC address. init stores the activity, launcher class, icon and decor view, and the
 * helpers read these statics, most of them returning early when init has not run. View work is
 * posted to the UI thread, while Lua callbacks are invoked on the GL thread and then released, so
 * each callback handle serves one call. m_video, m_progress and m_wakeLock are shared between
 * calls and hold what is currently showing or held.
 */
package com.at.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.ViewGroup;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AtUtils
{
	private static Cocos2dxActivity m_activity = null;
	private static Class<?> m_activityClass = null;
	/**
	 * Resource id used for notification and dialog icons; 0 until init runs.
	 */
	private static int drawable_icon = 0;
	/**
	 * The video view currently on screen; set by playVideo and cleared when playback finishes.
	 */
	private static Video m_video = null;
	/**
	 * The activity's decor view from init; video views are added to and removed from it.
	 */
	private static ViewGroup m_viewGroup;
	/**
	 * Created on first use by wakeLock_instance and reused afterwards.
	 */
	private static WakeLock m_wakeLock = null;
	/**
	 * The spinner from the latest showProgress call, dismissed and cleared by cleanProgress.
	 */
	private static ProgressDialog m_progress = null;
	
	/**
	 * Must be called from the activity's onCreate before any other helper, since they all read
	 * these fields.
	 */
	public static void init(Cocos2dxActivity activity, Class<?> activityClass, int drawable_icon)
	{
		m_activity = activity;
		m_activityClass = activityClass;
		AtUtils.drawable_icon = drawable_icon;
		m_viewGroup = (ViewGroup)m_activity.getWindow().getDecorView();
	}
	
	public static void wakeLockOn()
	{
		// A wake lock is reference counted by default, so the isHeld check keeps repeated calls
		// from stacking acquisitions that would each need a release.
		if (!AtUtils.wakeLock_instance().isHeld())
			m_wakeLock.acquire();
	}
	
	public static void wakeLockOff()
	{
		// Counterpart to wakeLockOn; it creates the lock if it does not exist yet before
		// releasing.
		AtUtils.wakeLock_instance().release();
	}
	
	public static WakeLock wakeLock_instance()
	{
		if (m_wakeLock == null)
		{
			PowerManager pm = (PowerManager) m_activity.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT keeps the screen on at full brightness while held, and
			// ON_AFTER_RELEASE restarts the user activity timer on release so the screen does not
			// switch off immediately.
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "m_activity");
		}
		return m_wakeLock;
	}
	
	/**
	 * Posting again with the same id replaces the earlier notification; tapping it opens the
	 * launcher activity class stored by init.
	 */
	public static void localNotification(String title, String content, int id)
	{
		if (m_activity == null)
			return;
		
        NotificationManager nm = (NotificationManager)m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(drawable_icon, title, System.currentTimeMillis());
        Intent intent = new Intent(m_activity, m_activityClass);  
        // SINGLE_TOP makes a tap reuse the game activity if it is already on top instead of
        // stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags, so every notification from this method shares the same
        // PendingIntent.
        PendingIntent pendingintent = PendingIntent.getActivity(m_activity, 0, intent, 0);
        notification.setLatestEventInfo(m_activity, title, content, pendingintent);
        nm.notify(id, notification);   
    }
	
	public static void cleanLocalNotification()
	{
		if (m_activity == null)
			return;
		NotificationManager nm = (NotificationManager)m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, whatever id it used.
		nm.cancelAll();
	}
	
	/**
	 * luaCallbackFunction is called with null once playback finishes and is then released, so Lua
	 * must pass a retained handle and not reuse it.
	 */
	public static void playVideo(String moviePath, final int luaCallbackFunction)
	{
		if (m_activity == null)
			return;
	
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				m_video = new Video(m_activity);
				m_video.setOnFinishListener(new Video.OnFinishListener()
				{
				    public void onVideoFinish()
				    {
				    	// The view is removed on the finish callback before Lua is notified on the
				    	// GL thread, so the game screen is visible again when the script
				    	// continues.
				    	m_viewGroup.removeView(m_video);
						m_video = null;
						
						m_activity.runOnGLThread(new Runnable() 
						{
						    @Override
							public void run() 
							{
						    	 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,null);
						    	 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
							}
						});
				    }
				});
				
				AssetFileDescriptor assetFile;
				try {
					// moviePath is resolved inside the APK assets; an IOException is only printed.
					assetFile = m_activity.getAssets().openFd(moviePath);
					m_video.setVideo(assetFile);
				} catch (IOException e) {
					e.printStackTrace();
				}   
				
				m_viewGroup.addView(m_video);
				// Asks for the video surface to be layered as a media overlay so it draws above
				// the game's GL surface.
				m_video.setZOrderMediaOverlay(true);
			}
		});
	}
	
	public static void pauseVideo()
	{
		if (m_activity == null)
			return;
	
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Checked on the UI thread because the video may have finished, and cleared
				// m_video, before this runnable runs.
				if (m_video != null)
					m_video.pause();
			}
		});
	}
	
	public static void resumeVideo()
	{
		if (m_activity == null)
			return;
	
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Same check as pauseVideo; with no video playing nothing happens.
				if (m_video != null)
					m_video.resume();
			}
		});
	}
	
	public static void getActiveNetType()
	{
		if (m_activity == null)
			return;
		
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();  
		if (info != null && info.isAvailable())
		{
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI)
			{
			}
			else if (type == ConnectivityManager.TYPE_MOBILE)
			{
			}
		}
	}
	
	public static void cleanProgress()
	{
		if (m_activity == null)
			return;

		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// With no spinner showing, this only resets the field.
				if (m_progress != null)
					m_progress.dismiss();
				m_progress = null;
			}
		});
	}
	
	public static void showProgress()
	{
		if (m_activity == null)
			return;

		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Neither the back key nor outside taps dismiss the spinner; it is kept for
				// cleanProgress.
				ProgressDialog pd = new ProgressDialog(m_activity);
				m_progress = pd;
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The dialog is kept in m_progress and stays up until cleanProgress runs.
				pd.show();
			}
		});
	}
	
	/**
	 * Shows a dialog with one button; pressing it sends "1" to the Lua callback on the GL thread
	 * and releases the handle.
	 */
	public static void showAlertDialog(final String title, final String message, final String label, final int luaCallbackFunction)
	{
		if (m_activity == null)
			return;
		
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog dialog = new AlertDialog.Builder(m_activity).create();
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setIcon(drawable_icon);
				dialog.setCanceledOnTouchOutside(false);
				// With cancel by back key and by outside taps both disabled, the button is the
				// only way to close the dialog, so the callback runs once per dialog.
				dialog.setCancelable(false);
				dialog.setButton(label, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						m_activity.runOnGLThread(new Runnable() 
						{
						    @Override
							public void run() 
							{
						    	 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"1");
						    	 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
							}
						});
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * OK sends "1" and Cancel sends "2"; pressing either button closes the dialog, so exactly one
	 * value reaches Lua before the handle is released.
	 */
	public static void showAlertDialogWith2Btns(final String title, final String message, final String labelOK, final String labelCancel, final int luaCallbackFunction)
	{
		if (m_activity == null)
			return;
		
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog dialog = new AlertDialog.Builder(m_activity)
												.setTitle(title)
												.setMessage(message)
												.setIcon(drawable_icon)
												.setPositiveButton(labelOK, new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														m_activity.runOnGLThread(new Runnable() 
														{
														    @Override
															public void run() 
															{
														    	 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"1");
														    	 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
															}
														});
													}
												})
												.setNegativeButton(labelCancel, new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														m_activity.runOnGLThread(new Runnable() 
														{
														    @Override
															public void run() 
															{
														    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"2");
														    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
															}
														});
													}
												}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}
	
	/**
	 * Positive sends "1", neutral "2" and negative "3"; here "2" means the middle button, whereas
	 * in the two-button dialog it means cancel, so the Lua side must know which dialog it opened.
	 */
	public static void showAlertDialogWith3Btns(final String title, final String message, final String labelOK, final String labelOther, final String labelCancel, final int luaCallbackFunction)
	{
		if (m_activity == null)
			return;
		
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog dialog = new AlertDialog.Builder(m_activity)
												.setTitle(title)
												.setMessage(message)
												.setIcon(drawable_icon)
												.setPositiveButton(labelOK, new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														m_activity.runOnGLThread(new Runnable() 
														{
														    @Override
															public void run() 
															{
														    	 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"1");
														    	 Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
															}
														});
													}
												})
												.setNeutralButton(labelOther, new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														m_activity.runOnGLThread(new Runnable() 
														{
														    @Override
															public void run() 
															{
														    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"2");
														    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
															}
														});
													}
												})
												.setNegativeButton(labelCancel, new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														m_activity.runOnGLThread(new Runnable() 
														{
														    @Override
															public void run() 
															{
														    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"3");
														    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
															}
														});
													}
												}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}
	
	/**
	 * Returns true only when a network whose type name is exactly "WIFI" is connected; it returns
	 * false without init or when no ConnectivityManager is available.
	 */
	public static boolean isWifiAvailable() {  
		if (m_activity == null)
			return false;
		
        ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (cm != null) {  
              NetworkInfo nis[] = cm.getAllNetworkInfo();  
              if(nis!=null){  
                for(int i=0;i<nis.length;i++){  
                  if(nis[i].getTypeName().equals("WIFI")&&nis[i].isConnected()) return true;  
                }  
              }   
         }   
          return false;  
    } 
	
	/**
	 * Returns versionName from the package info, or the empty string when init has not run or the
	 * lookup throws.
	 */
	public static String getAppVersion()
	{
		String version = "";
		if (m_activity == null)
			return version;
		
		try  
	    {   
	        //---get the package info---   
	        PackageManager pm = m_activity.getPackageManager();   
	        PackageInfo pi = pm.getPackageInfo(m_activity.getPackageName(), 0);  
	        version = pi.versionName;
	    }   
	    catch (Exception e)   
	    {   
	    	e.printStackTrace();
	    }   
	    
		return version;
	}

	/**
	 * Hands the URI to the system with ACTION_VIEW so a matching app handles it; m_activity is
	 * used without a check, so init must have run.
	 */
	public static void openUrl(final String url)
	{
		Intent it = new Intent();     
	    it.setAction(Intent.ACTION_VIEW);     
	    it.setData(Uri.parse(url));     
	    m_activity.startActivity(it);
	}

	/**
	 * Returns the Wi-Fi MAC address, or the empty string when init has not run, Wi-Fi info is
	 * missing, the address is null, or any exception is thrown.
	 */
	public static String getMacAddress()
	{
		if (m_activity == null)
			return "";
		
		try {
			WifiManager wifiManager=(WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info = (wifiManager == null) ? null : wifiManager.getConnectionInfo();  
			if (info != null)  
			{  
				String mac = info.getMacAddress();
				
				if (mac == null)
				{
					System.out.println("@AtUtil.getMacAddress(). mac is null"); 
					return "";
				}
				
			    return mac;  
			}  
		} catch (Exception e) {  
		    System.out.println("@AtUtil.getMacAddress(). Exception"); 
		}  
		
		return "";
	}
}
