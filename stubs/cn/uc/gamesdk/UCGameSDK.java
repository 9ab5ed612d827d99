/*
 * Stand-in for the channel SDK's entry point (cn.uc.gamesdk.UCGameSDK), a service that is not part
 * of this project. submitExtendData logs what it was given under the tag "UCGameSDK".
 */
package cn.uc.gamesdk;

import android.util.Log;

import org.json.JSONObject;

public class UCGameSDK
{
	private static final UCGameSDK s_defaultSDK = new UCGameSDK();

	public static UCGameSDK defaultSDK()
	{
		return s_defaultSDK;
	}

	public void submitExtendData(String type, JSONObject data)
	{
		Log.d("UCGameSDK", "submitExtendData " + type + " " + data);
	}
}
