/*
 * Shows a titleless dialog with a name field and OK and Cancel buttons. OK with a non-empty name
 * asks DBHelper to insert the playlist. On success it has PlayerLibraryMainActivity's static
 * playlistFrag reload its list, then closes the dialog.
 */
package com.ralbeza.mxaudioplayer.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;

/**
 * Asks for a name and creates that playlist; the playlists tab then reloads its list. A name
 * that exists already keeps the dialog open.
 */
public class CreatePlaylistDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.custom_create_playlist_dialog, container, false);
		// Removes the title bar. This is done while the view is being built, before the dialog's
		// window gets its content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		final EditText etPlaylistName = (EditText) rootView.findViewById(R.id.etPlaylistName);
		Button btOk = (Button) rootView.findViewById(R.id.btOk);
		Button btCancel = (Button) rootView.findViewById(R.id.btCancel);

		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked. An empty field does nothing and shows no message,
				// while a name of spaces is accepted.
				if (etPlaylistName.getText().length() > 0) {
					// insertPlayList returns false when the UNIQUE name clashes. The dialog then
					// stays open, so the user can edit the name.
					if (!DBHelper.getInstance(getActivity()).insertPlayList(etPlaylistName.getText().toString())) {
						Toast.makeText(getActivity(), "This Playlist Already existed.", Toast.LENGTH_SHORT).show();
					} else {
						PlayerLibraryMainActivity.playlistFrag.refreshList();
						dismiss();
					}
				}
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
