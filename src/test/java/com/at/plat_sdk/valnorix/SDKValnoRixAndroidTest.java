/*
 * Drives SDKValnoRixAndroid against the ViewUtil and Lua bridge classes from the stubs folder,
 * which log every call. Each test purges the instance, sets billing unpaid, launches the game,
 * registers Lua handler 11 and calls start. The SDK results arrive through the main looper, so
 * every step is followed by run() before the log is read.
 */
package com.at.plat_sdk.valnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.kx.football.android.uc.Football_ucandroid;

import com.valnorix.ucsdk.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Lua;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKValnoRixAndroidTest
{
	private static final int HANDLER = 11;

	@Before
	public void launch()
	{
		SDKValnoRixAndroid.purgeSharedInstance();
		// setPaid is static state on ViewUtil, so each test sets it explicitly instead of relying
		// on a default.
		ViewUtil.setPaid(false);
		Robolectric.buildActivity(Football_ucandroid.class).setup();
		SDKValnoRixAndroid.registerScriptHandler(HANDLER);
		SDKValnoRixAndroid.start(1001, "key", 2002, "appKey", "1.0", "f", false);
		// Runs the posted start result, so each test begins with the init event already sent to
		// Lua.
		run();
	}

	private static void run()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans backwards for the newest "call 11 " line and parses the rest as JSON; it fails the
	 * test, printing every bridge call, when Lua got nothing.
	 */
	private static JSONObject lastEvent() throws Exception
	{
		List<String> calls = Lua.calls();
		String prefix = "call " + HANDLER + " ";
		for (int i = calls.size() - 1; i >= 0; i--)
			if (calls.get(i).startsWith(prefix))
				return new JSONObject(calls.get(i).substring(prefix.length()));
		throw new AssertionError("Lua got no event: " + calls);
	}

	/**
	 * Counts values sent to any Lua function and leaves out retain and release lines.
	 */
	private static List<String> events()
	{
		List<String> events = new ArrayList<String>();
		for (String call : Lua.calls())
			if (call.startsWith("call "))
				events.add(call);
		return events;
	}

	@Test
	public void startTellsLuaTheInitCode() throws Exception
	{
		JSONObject event = lastEvent();
		assertEquals("SDKFEIDOU_INIT_FINISHED_NOTIFY", event.getString("name"));
		assertEquals("0", event.getString("code"));
	}

	@Test
	public void loginThenLogout() throws Exception
	{
		SDKValnoRixAndroid.login("1.0");
		run();
		JSONObject login = lastEvent();
		assertEquals("SDKFEIDOU_LOGIN_NOTIFY", login.getString("name"));
		assertTrue(login.getBoolean("isSuccess"));
		// The token in the Lua event must be the session token ViewUtil generated and logged back
		// as "loginResult token:login".
		assertTrue(Lua.logged("ViewUtil").contains("loginResult " + login.getString("token") + ":login"));
		assertTrue(SDKValnoRixAndroid.isLogined());

		SDKValnoRixAndroid.logout("fid", "sid");
		run();
		assertEquals("SDKFEIDOU_LOGOUT_NOTIFY", lastEvent().getString("name"));
		assertFalse(SDKValnoRixAndroid.isLogined());
	}

	@Test
	public void unpaidPurchaseRequestsPaymentButTellsLuaNothing() throws Exception
	{
		int before = events().size();
		// Whatever is passed here, ViewUtil logs the roleId 123456, and the extra JSON that
		// follows it is checked field by field.
		SDKValnoRixAndroid.startPurchase("Coins", "6", "1001", "gold", "{\"server\":\"s1\",\"grade\":\"9\"}");
		run();
		String request = null;
		for (String line : Lua.logged("ViewUtil"))
			if (line.startsWith("payRequest Coins 6 1001 123456 "))
				request = line.substring("payRequest Coins 6 1001 123456 ".length());
		JSONObject extra = new JSONObject(request);
		assertEquals("s1", extra.getString("server"));
		assertEquals("grade", extra.getString("grade"));
		assertEquals("gold", extra.getString("productid"));
		assertEquals("rolename", extra.getString("rolename"));
		// An unpaid request answers only with iospayResult "1:tag", so the count of Lua events
		// must not change.
		assertEquals(before, events().size());
	}

	@Test
	public void paidPurchaseGivesLuaTheOrderId() throws Exception
	{
		ViewUtil.setPaid(true);
		SDKValnoRixAndroid.startPurchase("Coins", "6", "1001", "gold", "{}");
		run();
		JSONObject event = lastEvent();
		assertEquals("EVENT_PAYBACK", event.getString("name"));
		assertEquals("purchased", event.getString("state"));
		// When paid, billingResult carries "productNo-count:pay", and the orderId in the Lua event
		// must be that first field.
		assertTrue(Lua.logged("ViewUtil").contains("billingResult " + event.getString("orderId") + ":pay"));
	}

	@Test
	public void purchaseTextThatIsNotAJsonObjectMakesNoRequest()
	{
		SDKValnoRixAndroid.startPurchase("Coins", "6", "1001", "gold", "[1]");
		run();
		for (String line : Lua.logged("ViewUtil"))
			assertFalse(line, line.startsWith("payRequest"));
	}

	@Test
	public void webPagesOpenForUserAndServer()
	{
		SDKValnoRixAndroid.enterRecharge("u7", "s3");
		SDKValnoRixAndroid.enterBBS("u7", "s3");
		run();
		List<String> logged = Lua.logged("ViewUtil");
		// ViewUtil logs "weburl type fid sid url", so the trailing space means an empty url; the
		// two calls use page types 5 and 2.
		assertTrue(logged.contains("weburl 5 u7 s3 "));
		assertTrue(logged.contains("weburl 2 u7 s3 "));
	}

	@Test
	public void addroleReportsTheRole()
	{
		SDKValnoRixAndroid.addrole("u7", "s3", "Striker", "1700000000");
		run();
		assertTrue(Lua.logged("ViewUtil").contains("addrole u7 s3 Striker 1700000000"));
		assertTrue(Lua.logged("SDK").contains("addroleResult:     0:addrole"));
	}

	@Test
	public void platReportSubmitsTheRoleDataAsLoginGameRole() throws Exception
	{
		// No run() is needed because submission is logged at once; the valid object is submitted,
		// and text that is not JSON submits nothing.
		SDKValnoRixAndroid.platReport("{\"roleId\":\"r1\",\"zoneId\":3}");
		SDKValnoRixAndroid.platReport("not json");
		List<String> submitted = Lua.logged("UCGameSDK");
		assertEquals(1, submitted.size());
		String prefix = "submitExtendData loginGameRole ";
		assertTrue(submitted.get(0).startsWith(prefix));
		JSONObject data = new JSONObject(submitted.get(0).substring(prefix.length()));
		assertEquals("r1", data.getString("roleId"));
		assertEquals(3, data.getInt("zoneId"));
	}

	@Test
	public void newHandlerReleasesTheOldAndWithNoneEventsAreDropped()
	{
		// Registering 22 releases 21 first, and unregistering releases 22; each release brings a
		// count back to 0.
		SDKValnoRixAndroid.registerScriptHandler(21);
		SDKValnoRixAndroid.registerScriptHandler(22);
		SDKValnoRixAndroid.unregisterScriptHandler();
		List<String> calls = Lua.calls();
		assertEquals(Arrays.asList("retain 21 1", "release 21 0", "retain 22 1", "release 22 0"),
				calls.subList(calls.size() - 4, calls.size()));

		SDKValnoRixAndroid.login("1.0");
		run();
		// Only the init event reached Lua: with no handler the login event is dropped, though the
		// login still takes effect.
		assertEquals(1, events().size());
		assertTrue(SDKValnoRixAndroid.isLogined());
	}

	@Test
	public void purgeReleasesHandlerAndDropsLoginAndAccountFieldsAreEmpty()
	{
		SDKValnoRixAndroid.login("1.0");
		run();
		SDKValnoRixAndroid.purgeSharedInstance();
		List<String> calls = Lua.calls();
		assertEquals("release " + HANDLER + " 0", calls.get(calls.size() - 1));
		assertFalse(SDKValnoRixAndroid.isLogined());
		SDKValnoRixAndroid.logout("fid", "sid");
		run();
		// The two events are init and login, so the logout after the purge sent Lua nothing.
		assertEquals(2, events().size());
		assertEquals("", SDKValnoRixAndroid.userId());
		assertEquals("", SDKValnoRixAndroid.sessionId());
		assertEquals("", SDKValnoRixAndroid.nickName());
	}
}
