/*
 * Pairs two public int resource ids: an image and a position.
 */
package com.ralbeza.mxaudioplayer.objects;

public class PlayerData {

	public int imageResId;
	public int positionResId;
	
	public PlayerData(int imageResId, int positionResId) {
		this.imageResId = imageResId;
		this.positionResId = positionResId;
		
	}
}
