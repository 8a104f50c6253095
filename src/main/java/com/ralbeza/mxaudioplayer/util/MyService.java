package com.ralbeza.mxaudioplayer.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashActivity when the app opens; it does no work of its own and offers no binding.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
