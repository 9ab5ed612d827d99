/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine's
 * C++ build, its GL view and its renderer are not part of this project: this plain Activity only
 * keeps the member that the game's Java code calls. runOnGLThread queues the task for the GL
 * thread, which here is a Handler on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity
{
	private final Handler m_glHandler = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable)
	{
		m_glHandler.post(runnable);
	}
}
