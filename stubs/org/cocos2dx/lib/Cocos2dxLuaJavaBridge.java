/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge), whose
 * members are native code in the engine's C++ build. There is no Lua VM here: the bridge keeps a
 * retain count for each Lua function id and logs every call under the tag "Cocos2dxLuaJavaBridge"
 * with its value, so that a run can read what Lua received.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge
{
	private static final String TAG = "Cocos2dxLuaJavaBridge";
	private static final Map<Integer, Integer> s_retainCounts = new HashMap<Integer, Integer>();

	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value)
	{
		Log.d(TAG, "call " + luaFunctionId + " " + value);
		// Always returns 0 here without running anything, whereas in the engine this native call
		// invokes the Lua function with the value.
		return 0;
	}

	/** Returns the function's retain count after the call. */
	public static synchronized int retainLuaFunction(int luaFunctionId)
	{
		return setRetainCount("retain ", luaFunctionId, retainCount(luaFunctionId) + 1);
	}

	/** Returns the function's retain count after the call; at 0 the function is freed. */
	public static synchronized int releaseLuaFunction(int luaFunctionId)
	{
		return setRetainCount("release ", luaFunctionId, Math.max(retainCount(luaFunctionId) - 1, 0));
	}

	private static int retainCount(int luaFunctionId)
	{
		Integer count = s_retainCounts.get(luaFunctionId);
		return count == null ? 0 : count;
	}

	private static int setRetainCount(String call, int luaFunctionId, int count)
	{
		if (count == 0)
			s_retainCounts.remove(luaFunctionId);
		else
			s_retainCounts.put(luaFunctionId, count);
		Log.d(TAG, call + luaFunctionId + " " + count);
		return count;
	}
}
