package com.ralbeza.mxaudioplayer.util;

import android.content.BroadcastReceiver;

/**
 * Receiver for the player's state broadcasts (COMPLETE, ON_PLAY, ...). Each screen subclasses it
 * and registers it for the actions it follows.
 */
public abstract class PlayerBroadCastReceiver extends BroadcastReceiver {
}
