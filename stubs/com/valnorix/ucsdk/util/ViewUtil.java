/*
 * Stand-in for the platform SDK's entry point (com.valnorix.ucsdk.util.ViewUtil): its sign-in,
 * billing and web-page services are not part of this project. Each call logs what it was given
 * under the tag "ViewUtil". Each result goes to the registered observer as "first-field:tag", the
 * tag being the call's last argument, and is delivered later on the main thread, as the SDK's
 * callbacks are. Billing answers unpaid: only a test's own call to setPaid(true) makes it pay.
 */
package com.valnorix.ucsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class ViewUtil
{
	private static final String TAG = "ViewUtil";
	private static final Handler s_handler = new Handler(Looper.getMainLooper());
	private static IKXResultObserver s_resultObserver = null;
	private static IKXPayObserver s_payObserver = null;
	private static boolean s_paid = false;
	private static int s_orderCount = 0;

	public static void initialize(Context context, String aid, String appversion, String f, String tag)
	{
		Log.d(TAG, "initialize " + aid + " " + appversion + " " + f);
		deliver("startsResult", "0:" + tag);
	}

	public static void registerIKSResultObserver(IKXResultObserver observer)
	{
		s_resultObserver = observer;
	}

	public static void regisgerIkXPayObserver(IKXPayObserver observer)
	{
		s_payObserver = observer;
	}

	/** Each sign-in gives a new session token. */
	public static void login(String appversion, int mode, String tag)
	{
		Log.d(TAG, "login " + appversion + " " + mode);
		deliver("loginResult", UUID.randomUUID().toString() + ":" + tag);
	}

	public static void logout(String fid, String sid, String tag)
	{
		Log.d(TAG, "logout " + fid + " " + sid);
		deliver("logoutResult", "0:" + tag);
	}

	public static void addrole(String fid, String sid, String roleValue, String time, String tag)
	{
		Log.d(TAG, "addrole " + fid + " " + sid + " " + roleValue + " " + time);
		deliver("addroleResult", "0:" + tag);
	}

	/** The web view of the given page type for that user and server. */
	public static void weburl(String fid, String type, String url, String sid)
	{
		Log.d(TAG, "weburl " + type + " " + fid + " " + sid + " " + url);
	}

	public static void payRequest(String productName, String productPrice, String productNo, String roleId, String extra, String tag)
	{
		Log.d(TAG, "payRequest " + productName + " " + productPrice + " " + productNo + " " + roleId + " " + extra);
		if (!s_paid)
		{
			deliver("iospayResult", "1:" + tag);
			return;
		}
		deliver("iospayResult", "0:" + tag);
		deliver("billingResult", productNo + "-" + (++s_orderCount) + ":" + tag);
	}

	/** For tests only: whether billing answers paid. */
	public static void setPaid(boolean paid)
	{
		s_paid = paid;
	}

	private static void deliver(final String callback, final String result)
	{
		s_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, callback + " " + result);
				if (s_resultObserver != null)
				{
					if (callback.equals("startsResult"))
						s_resultObserver.startsResult(result);
					else if (callback.equals("loginResult"))
						s_resultObserver.loginResult(result);
					else if (callback.equals("logoutResult"))
						s_resultObserver.logoutResult(result);
					else if (callback.equals("addroleResult"))
						s_resultObserver.addroleResult(result);
				}
				if (s_payObserver != null)
				{
					if (callback.equals("iospayResult"))
						s_payObserver.iospayResult(result);
					else if (callback.equals("billingResult"))
						s_payObserver.billingResult(result);
				}
			}
		});
	}
}
