/*
 * Registers two created activities with the AppManager instance and checks that
 * finishAllActivity() leaves each of them finishing.
 */
package com.ralbeza.mxaudioplayer.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Exit closes every screen that registered itself and has not been destroyed. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Test
	public void finishAllActivityFinishesEveryOpenScreen() {
		AppManager appManager = AppManager.getInstance();
		// Only created, never resumed: that is enough for the activity to be registered and
		// finished.
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		appManager.addActivity(first);
		appManager.addActivity(second);

		appManager.finishAllActivity();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
