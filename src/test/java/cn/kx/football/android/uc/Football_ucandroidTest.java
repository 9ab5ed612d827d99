/*
 * Launches the game activity under Robolectric and checks that its setup leaves AtUtils reporting
 * the app version "1.0".
 */
package cn.kx.football.android.uc;

import static org.junit.Assert.assertEquals;

import com.at.utils.AtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Football_ucandroidTest
{
	@Test
	public void launchSetsUpBothHelpers()
	{
		Robolectric.buildActivity(Football_ucandroid.class).setup();
		assertEquals("1.0", AtUtils.getAppVersion());
	}
}
