/*
 * Pins the conversions in Ultils: Timer turns milliseconds into minutes and seconds text, while
 * getProgressPercentage and progressToTimer convert between a position and a percent of the total.
 */
package com.ralbeza.mxaudioplayer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's elapsed-time text and the seek bar's percent arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class UltilsTest {

	@Test
	public void timerShowsMinutesAndSeconds() {
		assertEquals("00:00", Ultils.Timer(0));
		// 65999 ms is 65 whole seconds, so the leftover 999 ms is dropped, not rounded up, giving
		// 1 minute 5 seconds.
		assertEquals("01:05", Ultils.Timer(65999));
		// 3725000 ms is 3725 s, that is 62 min 5 s; minutes are not carried into hours.
		assertEquals("62:05", Ultils.Timer(3725000));
	}

	@Test
	public void progressIsPercentOfTotal() {
		assertEquals(25, Ultils.getProgressPercentage(30000, 120000));
		assertEquals(100, Ultils.getProgressPercentage(120000, 120000));
		// A zero total gives 0 instead of a division error.
		assertEquals(0, Ultils.getProgressPercentage(5000, 0));
	}

	@Test
	public void progressTurnsBackIntoPosition() {
		assertEquals(30000, Ultils.progressToTimer(25, 120000));
		// The result equals the total, which 100 times 2,000,000,000 in int arithmetic would not
		// give, so this pins that the conversion avoids that overflow.
		assertEquals(2000000000, Ultils.progressToTimer(100, 2000000000));
	}
}
