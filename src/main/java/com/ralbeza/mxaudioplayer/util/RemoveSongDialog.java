/*
 * Builds a titleless confirm dialog. It reads the song and playlist ids from its arguments and
 * shows a fixed question. On confirm it removes the song from that one playlist, has the host
 * activity reload its list, and closes. The host is cast to FavouriteActivity, so the dialog has
 * to be shown from one.
 */
package com.ralbeza.mxaudioplayer.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.subactivity.FavouriteActivity;

/**
 * Confirms removing the song "song_id" from the playlist "playlist_id", then reloads the
 * FavouriteActivity list it was opened from.
 */
public class RemoveSongDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.custom_delete_song_dialog, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Bundle.getInt gives 0 for a missing key. With both ids at 0, the delete matches no row
		// and the list just reloads.
		final int songId = getArguments().getInt("song_id");
		final int playlistId = getArguments().getInt("playlist_id");

		TextView text_Delete_dialog = (TextView) rootView.findViewById(R.id.text_Delete_dialog);
		// The question is set in code, so it replaces any text the layout holds.
		text_Delete_dialog.setText("Do you want to remove this song from the playlist?");
		Button btnDeleteSong = (Button) rootView.findViewById(R.id.btnDeleteSong);
		Button btnDeleteCancel = (Button) rootView.findViewById(R.id.btnDeleteCancel);

		btnDeleteSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two-argument deleteSong limits the delete to this playlist. Its boolean
				// result is ignored, and the refresh runs even when no row was removed.
				DBHelper.getInstance(getActivity()).deleteSong(songId, playlistId);
				((FavouriteActivity) getActivity()).refreshAdapter();
				dismiss();
			}
		});
		btnDeleteCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
