package com.ralbeza.mxaudioplayer;

import android.app.Activity;

import com.ralbeza.mxaudioplayer.host.ShadowImagesMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app from SplashActivity on the media list named by -Dmedia, saves the
 * screen in front to screen.png in the build dir and prints the texts it shows.
 * Run with: mvn -q test -Dtest=Launcher -Dmedia=stubs/media/media.tsv
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowImagesMedia.class, qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity front = Host.start(System.getProperty("media", "stubs/media/media.tsv"));
		File png = Host.screenshot(front, new File(Host.buildDir(), "screen.png"));
		System.out.println(front.getClass().getSimpleName() + " (" + png + "):");
		for (String text : Host.texts(front.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
