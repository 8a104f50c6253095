package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sharing of a song with other apps.
 */
public class Util {

	/** Offers the audio file at path to the apps that accept a sent audio file. */
	public static void shareAudio(Context context, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		context.startActivity(Intent.createChooser(share, "Share"));
	}
}
