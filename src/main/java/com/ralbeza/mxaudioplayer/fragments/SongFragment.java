/*
 * Lists MP3 tracks from the media store in a grid sorted by title, supports title search, plays a
 * tapped track through the host activity, and shares a long-pressed one. updatetracklist fills
 * track_list_data and passes it to the activity. filterList builds tempArrayList and switches the
 * grid to a second adapter. currentTrackList points at whichever list the grid is showing. A
 * non-empty tempArrayList tells the tap handler to play from the search result. A broadcast
 * receiver, registered in onResume and unregistered in onPause, redraws rows when player events
 * arrive.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.TrackAdapter;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.Util;

import java.util.ArrayList;

public class SongFragment extends Fragment {

	private GridView gridView = null;
	/**
	 * Adapter over the full track list; rebuilt by every load that finds tracks.
	 */
	private ArrayAdapter<TrackListData> adapter;
	/**
	 * Adapter over the latest non-empty search result; rebuilt by each filterList call that finds
	 * matches.
	 */
	private ArrayAdapter<TrackListData> adapter2;
	/**
	 * Follows the list currently bound to the grid: the full list after a load, the search result
	 * after a match.
	 */
	private ArrayList<TrackListData> currentTrackList;


	private FragmentManager fm;

	private ImageView imgNosongsIcon;
	private TextView tvNoResult ;
	private TextView text2 ;
	private ArrayList<PlaylistListData> _listDataHeader;
	/**
	 * Reused across reloads; a non-null cursor clears it before its rows are read.
	 */
	private ArrayList<TrackListData> track_list_data = new ArrayList<TrackListData>();

	/**
	 * Written only by setUserVisibleHint; onCreateView loads when visible is set and resume is
	 * not, meaning the fragment became visible before its views existed.
	 */
	private boolean fragmentResume=false;
	private boolean fragmentVisible=false;
	private boolean fragmentOnCreated=false;


	public SongFragment() {
	}
	/**
	 * Only redraws rows, of the full list and of a search result, so that playback state shown by
	 * the adapter updates. It is registered in onResume and unregistered in onPause, so the calls
	 * stay paired.
	 */
	private PlayerBroadCastReceiver playerStateReceiver=new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
            if(adapter2!=null)
            {
                adapter2.notifyDataSetChanged();
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.activity_tracks, container, false);
		fm = getActivity().getFragmentManager();


		tvNoResult = (TextView) rootView.findViewById(R.id.text1);
		text2 = (TextView) rootView.findViewById(R.id.text2);
		imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);

		gridView = (GridView) rootView.findViewById(R.id.gridViewTracks);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				if(((PlayerLibraryMainActivity)getActivity()).isMenuVisible()){
					((PlayerLibraryMainActivity)getActivity()).setMenuVisibility();
				}
				else{
				    try {

				    
				        // A non-empty search result means the tap position indexes tempArrayList,
				        // so that list is handed to the activity together with the position.
				        if (tempArrayList != null && tempArrayList.size() > 0) {
				            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				            // Toggles the soft keyboard that search may have opened before
				            // playback starts.
				            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				            ((PlayerLibraryMainActivity)getActivity()).setTrackListData(tempArrayList, position);
				        } else {
				            ((PlayerLibraryMainActivity)getActivity()).setTrackListData(track_list_data, position);
				        }
				    } catch (Exception e) {
				        // Any failure while starting playback is only printed, and the tap does
				        // nothing else.
				        e.printStackTrace();
				    }

				}
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {

				// pos indexes currentTrackList, which matches whichever adapter the grid is
				// showing.
				Util.shareAudio(getActivity(), currentTrackList.get(pos).getPath());        
				return true;
			}


		});
		gridView.setTextFilterEnabled(true);

		// Deferred load for the case where the fragment was made visible before its views were
		// inflated.
		if (fragmentResume == false && fragmentVisible == true) {
			try {
				updatetracklist();

			}  catch (Exception e) {
				e.printStackTrace();
			}
		}


		return rootView;
	}

	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && isResumed()) {  // only at fragment screen are resumed
	        fragmentResume = true;
	        fragmentVisible = false;
	        fragmentOnCreated = true;
	        updatetracklist();
	    }
	    else if (isVisibleToUser) {        // only at fragment onCreated
	        fragmentResume = false;
	        fragmentVisible = true;
	        fragmentOnCreated = true;
	    }
	    else if (!isVisibleToUser && fragmentOnCreated) {   // only at fragment OnPause
	        fragmentVisible = false;
	        fragmentResume = false;
	    }
	}

	

	@Override
	public void onStop() {        
	    super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		// An existing adapter means tracks were loaded before, so returning to the screen rescans
		// the media store.
		if(adapter!=null)
		{
			updatetracklist();adapter.notifyDataSetChanged();
		}
		
		
        IntentFilter filter = new IntentFilter();
        // Both branches register the same five player actions with the same receiver.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            getActivity().registerReceiver(playerStateReceiver, filter);
        } else {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            getActivity().registerReceiver(playerStateReceiver, filter);
        }
	}

	

	@Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only attached while the
        // fragment is resumed.
        getActivity().unregisterReceiver(playerStateReceiver);
    }

	/**
	 * Scans external audio sorted by title, keeps only .mp3 files, formats their durations, and
	 * shows either the grid or the empty views.
	 */
	private void updatetracklist() 
	{

		Cursor cursor;

		String[] columns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
		String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

		cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);

		if (cursor != null) 
		{
			// The old list is cleared whether or not the cursor has rows. A null cursor leaves
			// the previous tracks in place.
			track_list_data.clear();
			if (cursor.moveToFirst()) 
			{

				do {
				    try {
				           String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	                        // Keeps only the last four characters; a path shorter than four
	                        // characters throws, and the catch drops that row.
	                        path = path.substring(path.length() - 4, path.length());
	                        // The extension test is exact and case-sensitive, so "song.MP3" is
	                        // skipped.
	                        if ((MediaStore.Audio.Media.DURATION != null) && path.equals(".mp3")) {
	                            int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
	                            // The duration is parsed from text; a null or non-numeric value
	                            // throws, and the row is dropped.
	                            long temp_dur = Long.parseLong(cursor.getString(
	                                    cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
	                            int temp_album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
	                            String temp_title = cursor.getString(
	                                    cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
	                            String temp_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
	                            String temp_album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
	                            String temp_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

	                            // Example: 3725000 ms gives second = 3725 % 60 = 5, minute = 62 %
	                            // 60 = 2, hour = 1. The text is "01:02:05"; under an hour it is
	                            // minutes and seconds only, e.g. "02:05".
	                            long second = (temp_dur / 1000) % 60;
	                            long minute = (temp_dur / (1000 * 60)) % 60;
	                            // Hours wrap at 24, so a 25-hour track is shown as "01:..".
	                            long hour = (temp_dur / (1000 * 60 * 60)) % 24;
	                            String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);

	                            // The extension starts at the last dot, e.g. "/music/a.b.mp3"
	                            // gives ".mp3".
	                            String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));

	                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	                            // The album-art URI is the album art base with the album id
	                            // appended, e.g. album 7 gives ".../albumart/7".
	                            Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);

	                            String temp_albumArtUri = uri.toString();

	                            track_list_data.add(new TrackListData(temp_id, temp_album_id,
	                                    temp_title, temp_artist, temp_album, temp_path, temp_duration,
	                                    temp_extension, temp_albumArtUri));
	                        }
				    } catch (Exception e) {
				        
				    }

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		else
		{
			// A null cursor keeps the previous tracks and only shows a toast.
			Toast.makeText(getActivity(), "No songs are available", Toast.LENGTH_SHORT).show();
		}


		// After a reload, long-press and tap index the full list again.
		currentTrackList = track_list_data;
		// Clearing the search makes the tap handler fall back to track_list_data.
		tempArrayList = null;

		// No kept tracks: the grid is hidden and the no-songs views are shown.
		if (currentTrackList.size() < 1) {

			gridView.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			imgNosongsIcon.setVisibility(View.VISIBLE);
			
		} else {

			((PlayerLibraryMainActivity) getActivity()).setTrackListData(track_list_data);
			gridView.setVisibility(View.VISIBLE);
			tvNoResult.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			imgNosongsIcon.setVisibility(View.GONE);
			// A new adapter is bound each load, so this field follows the latest list.
			adapter = new TrackAdapter(getActivity(), R.layout.rowitem_tracklist, track_list_data);


			gridView.setSmoothScrollbarEnabled(true);
			gridView.setAdapter(adapter);
			
		}

	}

	// //////////////////////////////////////(track_search)

	private ArrayList<TrackListData> tempArrayList;


	/**
	 * Keeps tracks whose title contains the query, ignoring case; e.g. "lo" matches "Hello" but
	 * not "Help". Titles shorter than the query are skipped because they cannot contain it.
	 */
	public void filterList(CharSequence cs) {
		int textlength = cs.length();
		// A new list is created on each call, so earlier results are never reused.
		tempArrayList = new ArrayList<TrackListData>();
		tempArrayList.clear();
		for (TrackListData c : track_list_data) {
			if (textlength <= c.getTitle().length()) { if (c.getTitle().toLowerCase().contains(cs.toString().toLowerCase())) { tempArrayList.add(c); } }
		}

		// No match leaves tempArrayList empty, so taps fall back to the full list while the grid
		// is hidden.
		if (tempArrayList.size() < 1) {

			gridView.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			imgNosongsIcon.setVisibility(View.VISIBLE);
			
			// The empty view's text is replaced with a no-match message.
			tvNoResult.setText("There is no songs in this List");

			isSearchedListPopulated = false;
		} else {

			if (getActivity() != null) {  // THIS CHECK FOR AVOID NULL EXCEPTION WHEN THE FRAGMENT DETACHES FROM ACTIVITY.//
				gridView.setVisibility(View.VISIBLE);
				tvNoResult.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				imgNosongsIcon.setVisibility(View.GONE);
				// Long-press positions now index the search result, matching the grid.
				currentTrackList = tempArrayList;
				isSearchedListPopulated = true;
				// The search result gets its own adapter, so the full-list adapter stays intact
				// for later reloads.
				adapter2 = new TrackAdapter(getActivity(), R.layout.rowitem_tracklist, tempArrayList);

				gridView.setSmoothScrollbarEnabled(true);
				gridView.setAdapter(adapter2);
				
			}
		}

	}
	

	/**
	 * True while the grid shows a non-empty search result; filterList sets it.
	 */
	private boolean isSearchedListPopulated = false;

	
}
