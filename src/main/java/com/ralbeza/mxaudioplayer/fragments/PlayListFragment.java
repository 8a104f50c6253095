/*
 * Shows the app's own playlists, read through DBHelper, lets the user create one through a dialog,
 * and opens a tapped playlist. When another screen has staged a track in the static addToPlayList,
 * a tap instead inserts that track into the tapped playlist and then opens it. PrepairList reads
 * the playlists on a background thread and binds a new adapter on the UI thread. It uses the same
 * visibility-flag scheme as the other library fragments to decide when to load.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.PlayListAdapter;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.mxaudioplayer.util.CreatePlaylistDialog;
import com.ralbeza.mxaudioplayer.util.DBHelper;

import java.util.ArrayList;

public class PlayListFragment extends Fragment {

	
	private PlayListAdapter adapter =null;
	private ListView lvPlaylist;
	private TextView tvAddList;
	private LinearLayout liAddplaylist;
	private FragmentManager fm;
	private boolean fragmentResume=false;
	private boolean fragmentVisible=false;
	private boolean fragmentOnCreated=false;
	/**
	 * Static so that other screens can stage a track here; a playlist tap consumes it once and
	 * clears it.
	 */
	public static TrackListData addToPlayList = null;
	public  PlayListFragment() {
	}

	
	
	/**
	 * Written on the background thread by prepairPlaylist, then read on the UI thread in
	 * onPostExecute and in the item click handler.
	 */
	private ArrayList<PlaylistListData> _listDataHeader;
	private ProgressDialog mSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_playlist, container, false);
		// Uses the platform fragment manager, not the support one, because CreatePlaylistDialog is
		// shown through it.
		fm = getActivity().getFragmentManager();
		lvPlaylist = (ListView) rootView.findViewById(R.id.lvPlaylist);
		
		tvAddList = (TextView) rootView.findViewById(R.id.tvAddList);
		tvAddList.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), 
	            "SF-Pro-Display-Regular.otf"));
		liAddplaylist = (LinearLayout) rootView.findViewById(R.id.liAddplaylist);
		liAddplaylist.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// With the menu open, the tap only closes it and the create dialog is not shown.
				if(((PlayerLibraryMainActivity)getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity)getActivity()).setMenuVisibility();
                }
				else
				{
					showCreatePlaylistDialog();
				}
				
			}
		});
		
		lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(((PlayerLibraryMainActivity)getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity)getActivity()).setMenuVisibility();
                }
				else{
					// A staged track turns the tap into "add to this playlist" instead of "open
					// this playlist".
					if(addToPlayList!=null){
						// Arguments go in the constructor's order: the track's album id fills the
						// trackId slot, followed by the tapped playlist's id.
						new TrackInsert(_listDataHeader.get(position).getName(), addToPlayList.getSong_id(), addToPlayList.getAlbum_id(),
								_listDataHeader.get(position).getId(), addToPlayList.getTitle(), addToPlayList.getAlbum(), addToPlayList.getArtist(), 
								addToPlayList.getDuration(), addToPlayList.getExtension(), addToPlayList.getAlbumArt()).execute();

						// Cleared only after the task has been constructed, because the
						// TrackInsert constructor reads the path from this field.
						addToPlayList = null;
					}
					else{
						Intent intent = new Intent(getActivity(), FavouriteActivity.class);
						intent.putExtra("playlist_id", _listDataHeader.get(position).getId());
		    			intent.putExtra("playlist_name", _listDataHeader.get(position).getName());
						
		    			startActivity(intent);
					}
				}
			}
		});
		
		// Deferred load for a visible hint that arrived before the views existed; any exception
		// from starting the task is swallowed.
		if (fragmentResume == false && fragmentVisible == true) {
			try {
				new PrepairList().execute();
			} catch (Exception e) {
			}

		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			fragmentResume = true;
			fragmentVisible = false;
			fragmentOnCreated = true;
			// Already resumed and now visible: reload the playlists at once.
			new PrepairList().execute();
		} else if (isVisibleToUser) {
			fragmentResume = false;
			fragmentVisible = true;
			fragmentOnCreated = true;
		} else if (!isVisibleToUser && fragmentOnCreated) {
			fragmentVisible = false;
			fragmentResume = false;
		}
	}

	public void showCreatePlaylistDialog()
	{
		CreatePlaylistDialog d = new CreatePlaylistDialog();
		d.show(fm, "Dialog");
	}
	
	
	/**
	 * Reloads the playlists through a new PrepairList task, with the same spinner and rebinding of
	 * the adapter.
	 */
	public void refreshList() {
		new PrepairList().execute();
	}

	
	
	/**
	 * Inserts one song row into the database off the UI thread, then opens the target playlist
	 * screen once the insert has finished.
	 */
	public class TrackInsert extends AsyncTask<Void, Void, Void>{
		
		private String path, extension, title, album, artist, duration, uri, playlistName;
		private Integer songId, trackId;
		private DBHelper mydb;
		private Integer playlistId;
		
		public TrackInsert(String playlistName, Integer songId, Integer trackId, Integer playlistId,
				String title, String album, String artist, String duration, String extension, String uri){
			this.songId=songId;
			this.trackId=trackId;
			this.title=title;
			this.album=album;
			this.artist=artist;
			this.uri=uri;
			this.duration=duration;
			this.extension=extension;
			this.playlistId=playlistId;
			this.playlistName=playlistName;
			// The path is the only value read from the static field rather than from an argument,
			// so this runs while addToPlayList is still set.
			this.path=addToPlayList.getPath();
			
			// The database helper is obtained on the UI thread in the constructor, and the write
			// happens in doInBackground.
			mydb = DBHelper.getInstance(getActivity());
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			mydb.insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// Opens the playlist only after the insert, so the new track is already stored when
			// that screen reads it.
			Intent intent = new Intent(getActivity(), FavouriteActivity.class);
			intent.putExtra("playlist_id", playlistId);
			intent.putExtra("playlist_name", playlistName);

			startActivity(intent);
		}
	}
	
	
	/**
	 * Replaces _listDataHeader with every playlist from the database; PrepairList calls it on its
	 * worker thread.
	 */
	public void prepairPlaylist()
	{
		DBHelper d = DBHelper.getInstance(getActivity());

		_listDataHeader= d.getAllPlayList();

		

	}
	
	/**
	 * The dialog is shown in onPreExecute and dismissed in onPostExecute, so it covers the whole
	 * database read.
	 */
	private class PrepairList extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		@Override
		protected Void doInBackground(Void... params) {

			prepairPlaylist();

			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			if(progressDialog!=null)
			{
				progressDialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			// A new adapter is built from the freshly read list on each run.
			adapter = new PlayListAdapter(getActivity(), _listDataHeader);
			lvPlaylist.setAdapter(adapter);
			
			
		}
	}
	
}
