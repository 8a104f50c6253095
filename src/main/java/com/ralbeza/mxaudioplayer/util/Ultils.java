package com.ralbeza.mxaudioplayer.util;

/**
 * Time and progress arithmetic for the player's seek bars, and the flag that tells a playlist
 * screen songs were added to it.
 */
public class Ultils {

	/** Set when songs added to a playlist are kept, cleared when the adding is undone. */
	public static boolean isSongAddedToPlaylist = false;

	/** Milliseconds as "mm:ss" text, minutes not wrapped at the hour: 3725000 gives "62:05". */
	public static String Timer(long milliseconds) {
		long minutes = milliseconds / (1000 * 60);
		long seconds = (milliseconds / 1000) % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/** Elapsed time as a percentage (0-100) of the total; 0 while the total is not known yet. */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** A seek bar position in percent turned back into milliseconds of the total. */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
