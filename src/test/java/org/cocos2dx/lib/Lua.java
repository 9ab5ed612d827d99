/*
 * Reads messages back from Robolectric's ShadowLog for a tag, in the order they were logged,
 * giving the tests the bridge calls and the SDK calls.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the stand-in Lua bridge was asked, one line a call: "call ID VALUE", "retain ID COUNT", "release ID COUNT". */
public final class Lua
{
	public static List<String> calls()
	{
		return logged("Cocos2dxLuaJavaBridge");
	}

	public static List<String> logged(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
