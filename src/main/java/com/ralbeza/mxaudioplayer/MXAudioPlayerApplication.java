/*
 * Sets up the whole process: it installs MultiDex when the base context attaches, and it sends any
 * uncaught exception to a handler that asks the player service to close and then ends the process.
 */
package com.ralbeza.mxaudioplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;

public class MXAudioPlayerApplication extends Application{

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs after super.attachBaseContext, so the base context exists before
		// the extra dex files load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handleUncaughtException(thread, e);
			}
		});
	}

	public void handleUncaughtException(Thread thread, Throwable e)
	{
		e.printStackTrace();
		Intent intent = null;
		// The service class depends on the API level: above KitKat it is AudioPlayerService, and
		// KitKat or lower uses AudioPlayerServiceBelowLevel. Both are sent the "Close" action.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			 intent = new Intent(getApplicationContext(), AudioPlayerService.class);
		}else{
			 intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
		}
		intent.setAction("Close");
		startService(intent);
		// The exit status of 1 ends the process right after the close request is sent.
		System.exit(1);
	}
}
