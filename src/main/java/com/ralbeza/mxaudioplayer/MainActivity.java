/*
 * Shows the custom_vertical_seekbar_layout screen and does nothing else.
 */
package com.ralbeza.mxaudioplayer;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_vertical_seekbar_layout);
	}

}
