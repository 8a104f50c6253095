package com.ralbeza.mxaudioplayer.adapter;

import android.content.Context;

import com.ralbeza.mxaudioplayer.objects.PlaylistListData;

import java.util.ArrayList;

/**
 * Rows of the "add to" dialog's listDialog: row i shows the name of entry i.
 */
public class DialogistAdapter extends PlayListAdapter {

	public DialogistAdapter(Context context, ArrayList<PlaylistListData> objects) {
		super(context, objects);
	}
}
