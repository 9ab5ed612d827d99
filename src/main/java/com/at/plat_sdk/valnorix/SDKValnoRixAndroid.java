/*
 * Connects the game's Lua scripts to the platform SDK. Static entry points called from script post
 * their SDK calls to the UI thread through ViewUtil, and start also registers the single shared
 * instance as the SDK's result and pay observer. SDK results come back through the observer
 * methods, which build a JSON event string and pass it to callLua. callLua runs the registered Lua
 * handler on the GL thread. init must run before any call that posts to a thread, and a handler
 * must be registered before results arrive, because callLua does nothing while the handler id is
 * 0.
 */
package com.at.plat_sdk.valnorix;

import android.util.Log;

import cn.uc.gamesdk.UCGameSDK;

import com.valnorix.ucsdk.util.IKXPayObserver;
import com.valnorix.ucsdk.util.IKXResultObserver;
import com.valnorix.ucsdk.util.ViewUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKValnoRixAndroid implements IKXResultObserver, IKXPayObserver
{	
	/**
	 * The single object that holds the Lua handler and login flag; it is created lazily and is the
	 * object start registers as observer.
	 */
	private static SDKValnoRixAndroid s_sharedInstance = null;
	/**
	 * Set by init and dereferenced by every method that posts to the UI or GL thread, so init has
	 * to come first.
	 */
	private static Cocos2dxActivity m_activity = null;
	/**
	 * Lua function handle retained through the bridge; 0 means no handler, and callLua then skips
	 * delivery.
	 */
	private int scriptHandlerId = 0;
	/**
	 * Set to true by loginResult and to false by logoutResult; read through the static isLogined.
	 */
	private boolean isLogined = false;

	/**
	 * Builds the instance on first use; later calls return the same object until
	 * purgeSharedInstance clears the field.
	 */
	public static SDKValnoRixAndroid sharedInstance()
	{
		if( s_sharedInstance == null )
		{
			echo("s_sharedInstance created.");
			s_sharedInstance = new SDKValnoRixAndroid();
		}
		return s_sharedInstance;
	}
	
	
	public static void purgeSharedInstance()
	{
		if( s_sharedInstance != null )
		{
			// The retained Lua handler is released. The next sharedInstance call builds a new
			// instance with no Lua handler and isLogined false.
			s_sharedInstance.setScriptHandlerId(0);
			s_sharedInstance = null;
		}
	}
	
	private static void echo(String message)
	{
		Log.d("SDK", message);
	}
	
	/**
	 * Only the activity is stored; activityClass is accepted but not kept here.
	 */
	public static void init(Cocos2dxActivity activity, Class<?> activityClass)
	{
		m_activity = activity;
	}
	
	public static String userId()
	{
		return "";
	}

	public static String sessionId()
	{
		return "";
	}
	
	public static String nickName()
	{
		return "";
	}
	
	/**
	 * Runs ViewUtil.weburl on the UI thread; enterBBS makes the same call with a different second
	 * argument.
	 */
	public static void enterRecharge(final String fid, final String sid)
	{
		m_activity.runOnUiThread(new Runnable(){
			public void run(){
				ViewUtil.weburl(fid,"5","",sid);
			}	
        });
	}
	
	public static void enterBBS(final String fid, final String sid)
	{
		m_activity.runOnUiThread(new Runnable(){
			public void run(){
				ViewUtil.weburl(fid,"2","",sid);
			}	
        });
	}
	
	/**
	 * Unlike the other ViewUtil calls here, this one runs on the calling thread rather than being
	 * posted to the UI thread.
	 */
	public static void addrole(final String fid, final String sid, final String roleValue, final String time)
	{
		ViewUtil.addrole(fid, sid, roleValue, time, "addrole");
	}
	
	/**
	 * params must be JSON object text; if parsing throws, the stack trace is printed and nothing
	 * is submitted, although the success line above is already logged.
	 */
	public static void platReport(final String params)
	{
		echo("Do platReport Success!!!!");
		try {
			JSONObject gameRoleInfo = new JSONObject(params);
			 UCGameSDK.defaultSDK().submitExtendData("loginGameRole", gameRoleInfo);
			Log.i("platReport", "jb.toString():::    "+gameRoleInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isLogined()
	{
		return sharedInstance().isLogined;
	}
	
	/**
	 * sharedInstance is called first so the singleton exists before the UI runnable registers it
	 * as observer. Only valnorixAid (as decimal text), appversion and valnorixF reach
	 * ViewUtil.initialize; the remaining arguments are used only for log output here.
	 */
	public static void start(final int valnorixAid, final String valnorixKey, final int platAppId, final String platAppKey, final String appversion, final String valnorixF, final boolean isDebug)
	{
		echo("SDKValnoRixAndroid start");
		sharedInstance();
		m_activity.runOnUiThread(new Runnable(){
			public void run(){
				if (isDebug) {
					echo("!!! is Debug Mode !!!");
				}
				echo(String.format("feidouAid=<%d>", valnorixAid));
				// The key arguments are masked so their values never reach the log.
				echo("feidouKey=<***>");
				echo(String.format("platAppId=<%d>", platAppId));
				echo("platAppKey=<***>");
				echo(String.format("appversion=<%s>", appversion));
				echo(String.format("feidouF=<%s>", valnorixF));
				echo(ClassLoader.class.getName());
				echo(Integer.class.getName());
				echo(Integer.toString(valnorixAid));
				echo(valnorixF);
				ViewUtil.initialize(m_activity, Integer.toString(valnorixAid), appversion, valnorixF, "initialize");
			    // Registration happens in the same runnable right after initialize, so later
			    // results are routed to this class's observer methods.
			    ViewUtil.registerIKSResultObserver(sharedInstance());
			    ViewUtil.regisgerIkXPayObserver(sharedInstance());
			}	
        });
	}

	
	public static void login(final String appversion)
	{
		m_activity.runOnUiThread(new Runnable(){
			public void run(){
				 ViewUtil.login(appversion, 0, "login");
			}	
        });
	}
	
	public static void logout(final String fid, final String sid)
	{
		m_activity.runOnUiThread(new Runnable(){
			public void run(){
				ViewUtil.logout(fid,sid, "logout");
			}	
        });
	}
	
	/**
	 * purchaseType must be JSON object text; four fields are added to it, with productExtra stored
	 * as productid, and the combined text goes to payRequest. Invalid JSON means no pay request is
	 * made.
	 */
	public static void startPurchase(final String productName, final String productPrice, final String productNo, final String productExtra, final String purchaseType)
	{
		try {
			JSONObject jb = new JSONObject(purchaseType);
			jb.put("rolename", "rolename");
			jb.put("notifyurl", "http://api.game-notify.example/outer.notify.uc.php");
			jb.put("grade", "grade");
			jb.put("productid", productExtra);
			Log.i("info", "jb.toString():::    "+jb.toString());
			ViewUtil.payRequest(productName, productPrice, productNo, "123456", jb.toString(), "pay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lua passes a function handle; any previously retained handle is released first by
	 * setScriptHandlerId.
	 */
	public static void registerScriptHandler(int scriptHandlerId)
	{
		sharedInstance().setScriptHandlerId(scriptHandlerId);
	}
	
	public static void unregisterScriptHandler()
	{
		sharedInstance().setScriptHandlerId(0);
	}
	
	/**
	 * Releases the old handle before storing the new one, so each handle is retained at most once
	 * by this object; passing 0 only releases.
	 */
	private void setScriptHandlerId(int scriptHandlerId)
	{
		if (this.scriptHandlerId != 0)
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(this.scriptHandlerId);
			this.scriptHandlerId = 0;
		}
		this.scriptHandlerId = scriptHandlerId;
		if (this.scriptHandlerId != 0)
		{
			Cocos2dxLuaJavaBridge.retainLuaFunction(this.scriptHandlerId);
		}
	}
	
	/**
	 * The runnable reads scriptHandlerId when it runs on the GL thread, not when it is posted, so
	 * a handler swapped in meanwhile receives the event.
	 */
	private void callLua(final String eventJson)
	{
		System.out.println("callLua");
		if (scriptHandlerId != 0) 
		{
			System.out.println("callLua 111");
			m_activity.runOnGLThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					System.out.println("callLua 222");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandlerId, eventJson);
				}
			});
		}
	}
	
	/************************************** 获取初始化结果 **************************************/
	@Override
	public void startsResult(String result)
	{
		echo("startsResult:     "+result);
		// Keeps the text before the first colon, for example "0:ok" gives code "0"; a result with
		// no colon is used whole.
		String code = result.split(":")[0];
		// code is inserted into the JSON text by String.format without escaping, so it must not
		// contain quotes.
		sharedInstance().callLua(String.format("{\"name\":\"SDKFEIDOU_INIT_FINISHED_NOTIFY\", \"code\":\"%s\"}", code));
	}

	/************************************** 获取登录结果 **************************************/
	@Override
	public void loginResult(String result)
	{
		echo("loginResult:     "+result);
		// Same first-field rule as startsResult: "abc:123" gives token "abc".
		String token = result.split(":")[0];
		// The flag is set before the event is posted, so isLogined already reports true when the
		// Lua handler runs.
		sharedInstance().isLogined = true;
		sharedInstance().callLua(String.format("{\"name\":\"SDKFEIDOU_LOGIN_NOTIFY\", \"isSuccess\":true, \"token\":\"%s\"}", token));
	}

	/************************************** 获取登出结果 **************************************/
	@Override
	public void logoutResult(String result)
	{
		echo("logoutResult:     "+result);
		// Cleared before the logout event is posted, mirroring loginResult.
		sharedInstance().isLogined = false;
		sharedInstance().callLua("{\"name\":\"SDKFEIDOU_LOGOUT_NOTIFY\"}");
	}

	@Override
	public void addroleResult(String result) {
		// Only logged; no event is sent to Lua.
		echo("addroleResult:     "+result);
	}
	
	/************************************** 计费点发起扣费流程完成回调 **************************************/
	@Override
	public void iospayResult(String result) {
		Log.i("info", "TestActivity iospayResult:     "+result);
	}
	
	/************************************** 获取计费点结果回调 **************************************/
	@Override
	public void billingResult(String result) {
		Log.i("info", "TestActivity billingResult:     "+result);
		// For "A1:extra" the orderId is "A1"; JSONObject builds the event here, so the value is
		// escaped, unlike the format strings above.
		String orderId = result.split(":")[0];
		JSONObject jb = new JSONObject();
		try {
			jb.put("name", "EVENT_PAYBACK");
			jb.put("state", "purchased");
			jb.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sharedInstance().callLua(jb.toString());
	}

	

}
