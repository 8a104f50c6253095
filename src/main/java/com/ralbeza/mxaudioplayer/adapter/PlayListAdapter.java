/*
 * Shows each PlaylistListData as one line of text by letting ArrayAdapter build the
 * simple_list_item_1 row, then replacing its text with the playlist name.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.objects.PlaylistListData;

import java.util.ArrayList;

/**
 * Rows of the playlists tab: one row a playlist, showing its name.
 */
public class PlayListAdapter extends ArrayAdapter<PlaylistListData> {

	public PlayListAdapter(Context context, ArrayList<PlaylistListData> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so the cast holds; without setText the row
		// would show the item's toString().
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
