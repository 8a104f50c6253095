package com.ralbeza.mxaudioplayer.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open screens, so that Exit (or the notification's close) can finish them all at once.
 * Each screen adds itself in onCreate and removes itself with finishActivity in onDestroy.
 */
public class AppManager {

	private static AppManager instance;

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Drops the activity from the open screens and finishes it. */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/** Finishes every open screen and forgets them. */
	public void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
