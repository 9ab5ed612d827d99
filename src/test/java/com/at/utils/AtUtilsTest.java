/*
 * Exercises AtUtils against Robolectric shadows of the wake lock, notification, media, dialog,
 * connectivity, Wi-Fi and intent services. Each test nulls AtUtils' static fields by reflection
 * and then launches the game activity, which sets AtUtils up again. run() executes any work posted
 * to the main thread, and the bridge log shows what reached Lua.
 */
package com.at.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;

import cn.kx.football.android.uc.Football_ucandroid;
import cn.kx.football.android.uc.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Lua;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AtUtilsTest
{
	private Football_ucandroid activity;

	@Before
	public void launch() throws Exception
	{
		resetAtUtils();
		activity = Robolectric.buildActivity(Football_ucandroid.class).setup().get();
	}

	private static void resetAtUtils() throws Exception
	{
		// Sets each static int field to 0 and every other static field to null; a final field or
		// another primitive type would make set throw, so the reset relies on AtUtils having none.
		for (Field field : AtUtils.class.getDeclaredFields())
		{
			if (!Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			field.set(null, field.getType() == int.class ? (Object) 0 : null);
		}
	}

	private static void run()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the given button of the newest dialog, then drains the main looper so anything the
	 * click posted has run before the asserts.
	 */
	private static void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		run();
	}

	@Test
	public void wakeLockHeldOnceThenLetGo()
	{
		AtUtils.wakeLockOn();
		AtUtils.wakeLockOn();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The lock is acquired only once: the second wakeLockOn does not acquire it again, so a
		// single wakeLockOff releases it.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		AtUtils.wakeLockOff();
		assertFalse(lock.isHeld());
	}

	@Test
	public void notificationPostedReplacedThenCancelled()
	{
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		AtUtils.localNotification("Match", "Kick-off soon", 7);
		AtUtils.localNotification("Match", "Kick-off now", 7);
		// Both calls use id 7, so the second replaces the first and only its text remains.
		assertEquals(1, shadowOf(nm).size());
		Notification notification = shadowOf(nm).getNotification(7);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("Match", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Kick-off now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		AtUtils.cleanLocalNotification();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void videoPlaysOverTheGameUntilItEnds() throws Exception
	{
		// Every data source reports 1000 ms of media and no preparation delay, so advancing the
		// clock can run playback to its end.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		AtUtils.playVideo("intro.mp4", 5);
		run();
		Video video = (Video) decor.getChildAt(decor.getChildCount() - 1);
		// m_player is private, so the test reads it by reflection to check the player's state
		// directly.
		Field playerField = Video.class.getDeclaredField("m_player");
		playerField.setAccessible(true);
		MediaPlayer player = (MediaPlayer) playerField.get(video);
		assertTrue(player.isPlaying());

		AtUtils.pauseVideo();
		run();
		assertFalse(player.isPlaying());
		AtUtils.resumeVideo();
		run();
		assertTrue(player.isPlaying());

		// Two seconds pass the 1000 ms duration, so completion fires: the Video leaves the view
		// tree, and Lua handler 5 gets null and is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(video.getParent());
		assertEquals(Arrays.asList("call 5 null", "release 5 0"), Lua.calls());
		// After completion m_player is null, so these calls reach no player and it stays in state
		// END.
		AtUtils.pauseVideo();
		AtUtils.resumeVideo();
		run();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void progressShownThenCleared()
	{
		// Clearing the progress before anything is shown must not fail.
		AtUtils.cleanProgress();
		run();
		AtUtils.showProgress();
		run();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The user cannot dismiss the progress dialog.
		assertFalse(shadowOf(progress).isCancelable());
		AtUtils.cleanProgress();
		run();
		assertFalse(progress.isShowing());
	}

	@Test
	public void oneButtonDialogSendsLuaOne()
	{
		AtUtils.showAlertDialog("Title", "Message", "OK", 3);
		run();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button sends 1, then the handler is released to a count of 0.
		assertEquals(Arrays.asList("call 3 1", "release 3 0"), Lua.calls());
	}

	@Test
	public void twoButtonDialogSendsLuaOneOrTwo()
	{
		AtUtils.showAlertDialogWith2Btns("Title", "Message", "OK", "Cancel", 3);
		run();
		press(DialogInterface.BUTTON_POSITIVE);
		AtUtils.showAlertDialogWith2Btns("Title", "Message", "OK", "Cancel", 4);
		run();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("call 3 1", "release 3 0", "call 4 2", "release 4 0"), Lua.calls());
	}

	@Test
	public void threeButtonDialogSendsLuaOneTwoOrThree()
	{
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
		for (int i = 0; i < buttons.length; i++)
		{
			AtUtils.showAlertDialogWith3Btns("Title", "Message", "OK", "Other", "Cancel", 3);
			run();
			press(buttons[i]);
		}
		// Handler 3 is retained for each dialog and released after each click, so its count
		// returns to 0 three times; the buttons map to 1, 2 and 3.
		assertEquals(Arrays.asList("call 3 1", "release 3 0", "call 3 2", "release 3 0", "call 3 3", "release 3 0"), Lua.calls());
	}

	@Test
	public void wifiAvailableOnlyWhenWifiIsConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		// Wi-Fi counts only when the Wi-Fi entry is connected; a connected mobile network alone
		// does not make it true.
		assertTrue(AtUtils.isWifiAvailable());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		assertFalse(AtUtils.isWifiAvailable());
	}

	/**
	 * Builds a NetworkInfo in the given state; reflection sets the type name because newInstance
	 * takes no name.
	 */
	private static NetworkInfo network(int type, String typeName, boolean connected)
	{
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void openUrlStartsAViewIntent()
	{
		AtUtils.openUrl("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/news"), intent.getData());
	}

	@Test
	public void macAddressOrEmpty()
	{
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		assertEquals("aa:bb:cc:dd:ee:ff", AtUtils.getMacAddress());
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		// A null MAC address is reported as an empty string.
		assertEquals("", AtUtils.getMacAddress());
	}

	@Test
	public void guardedCallsReturnQuietlyBeforeInit() throws Exception
	{
		// With every static field reset, each call must return without showing a dialog or calling
		// Lua, and the getters give false or empty strings.
		resetAtUtils();
		AtUtils.localNotification("Match", "Kick-off", 1);
		AtUtils.cleanLocalNotification();
		AtUtils.playVideo("intro.mp4", 1);
		AtUtils.pauseVideo();
		AtUtils.resumeVideo();
		AtUtils.getActiveNetType();
		AtUtils.showProgress();
		AtUtils.cleanProgress();
		AtUtils.showAlertDialog("t", "m", "OK", 1);
		AtUtils.showAlertDialogWith2Btns("t", "m", "OK", "No", 1);
		AtUtils.showAlertDialogWith3Btns("t", "m", "OK", "Other", "No", 1);
		run();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(AtUtils.isWifiAvailable());
		assertEquals("", AtUtils.getAppVersion());
		assertEquals("", AtUtils.getMacAddress());
		assertTrue(Lua.calls().isEmpty());
	}
}
