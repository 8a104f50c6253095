/*
 * Backs a list of albums with one row per AlbumListData, each row showing art, title and song
 * count plus a hidden action strip that only one row at a time keeps open. From that strip the
 * user plays the album, adds all its tracks to a playlist or to the favorites, or deletes the
 * album. Each action gets the album's tracks from loadSelectedAlbum, a MediaStore query on the
 * album title. It then hands them to the hosting activity, or to background AsyncTasks that write
 * to DBHelper or delete the media. The list given to the constructor is the one the ArrayAdapter
 * superclass displays, so rows removed here disappear after notifyDataSetChanged.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.AlbumListData;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.RoundRectCornerImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumAdapter_Sub extends ArrayAdapter<AlbumListData> {
	TrackListData td;
	private Context _context;
	/**
	 * Same list object passed to the ArrayAdapter superclass, so set and remove through this field
	 * change what the adapter shows.
	 */
	private List<AlbumListData> album_list_data_sub;
	/**
	 * Starts empty and is replaced by the result of each play click.
	 */
	private ArrayList<TrackListData> track_list_data;
	LayoutInflater mInflater = null;
	private HashMap<String, Boolean> FavlistMapBoolean_current = new HashMap<String, Boolean>();
	private ArrayList<TrackListData> fav_list_data;
	DialogistAdapter dialogistAdapter = null;
	private ListView listDialog;
	/**
	 * Playlists shown in the add-to dialog. prepairPlaylist fills it on a background thread, and a
	 * list row click reads it, so it stays null until the first PrepairList finishes.
	 */
	private ArrayList<PlaylistListData> _listDataHeader;
	/**
	 * Index of the one row whose action strip is open, or -1 when none is open; lets opening a row
	 * close the one opened before it.
	 */
	private int expandedItemPos = -1;

	public AlbumAdapter_Sub(Context context, int resource,
			ArrayList<AlbumListData> objects) {
		super(context, resource, objects);
		album_list_data_sub = objects;
		_context = context;
		track_list_data = new ArrayList<TrackListData>();

	}

	@Override
	public int getViewTypeCount() {
		// There is one row layout, so every recycled view has the same single type.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Inflate and wire a holder only for a fresh view; a recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.rowitem_albumlist_main,
					null);
			holder.text_album_title = (TextView) convertView
					.findViewById(R.id.text_album_title);
			holder.text_album_title.setTypeface(Typeface.createFromAsset(
					_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.text_album_songs = (TextView) convertView
					.findViewById(R.id.text_album_songs);
			holder.text_album_songs.setTypeface(Typeface.createFromAsset(
					_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.liMoreAlbum = (LinearLayout) convertView
					.findViewById(R.id.liMoreAlbum);
			holder.liViewListAlbum = (LinearLayout)convertView.findViewById(R.id.liViewListAlbum);
			holder.liPlayAlbum = (LinearLayout)convertView.findViewById(R.id.liPlayAlbum);
			holder.liAddSongsAlbum = (LinearLayout)convertView.findViewById(R.id.liAddSongsAlbum);
 			holder.liDeleteAlbum = (LinearLayout)convertView.findViewById(R.id.liDeleteAlbum);
			holder.liViewListAlbum.setVisibility(View.GONE);
 			holder.imgView = (RoundRectCornerImageView) convertView
					.findViewById(R.id.image_album_art);
			holder.position = position;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Data is bound on every call, since a recycled view may still hold another album's text,
		// art and strip visibility.
		final AlbumListData modal = album_list_data_sub.get(position);

		ImageDetail img = new ImageDetail();
		img.setId(modal.getId());

		holder.imgView.setImageBitmap(modal.getBitmap());
		holder.text_album_title.setText(modal.getAlbum_title());
		holder.text_album_songs.setText(modal.getNo_of_songs());

		// isCollasped true means the strip is shown. Setting visibility in both branches keeps a
		// reused row from inheriting another row's open strip.
		if (modal.isCollasped()) {
			holder.liViewListAlbum.setVisibility(View.VISIBLE);
		} else {
			holder.liViewListAlbum.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind so they capture this call's position and model.
		// Example: the strip is open on row 2 (expandedItemPos 2) and row 5 is tapped; row 2 is
		// closed, row 5 opened, expandedItemPos becomes 5, and notifyDataSetChanged redraws both.
		holder.liMoreAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (modal.isCollasped()) {
					modal.setIsCollasped(false);
					album_list_data_sub.set(position, modal);
					expandedItemPos = -1;
				} else {
					if (expandedItemPos != -1) {
						AlbumListData oldModal = album_list_data_sub
								.get(expandedItemPos);
						oldModal.setIsCollasped(false);
						album_list_data_sub.set(expandedItemPos, oldModal);
					}

					modal.setIsCollasped(true);
					album_list_data_sub.set(position, modal);
					expandedItemPos = position;
				}

				notifyDataSetChanged();
			}
		});

		// Loads the album's tracks from MediaStore on the UI thread and starts playback at track
		// 0. The cast requires the adapter's context to be PlayerLibraryMainActivity.
		holder.liPlayAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				track_list_data = loadSelectedAlbum(album_list_data_sub.get(position)
						.getAlbum_title());
				if (track_list_data.size() >= 1) {
					((PlayerLibraryMainActivity) _context).setTrackListData(track_list_data, 0);
				} else {
					Toast.makeText(_context, "No Album!!!",
							Toast.LENGTH_LONG).show();
				}
				// Closes the strip directly on this row's views rather than through
				// notifyDataSetChanged.
				modal.setIsCollasped(false);
				holder.liViewListAlbum.setVisibility(View.GONE);
			}
		});

		holder.liAddSongsAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customAddtoDialog(position);
				modal.setIsCollasped(false);
				holder.liViewListAlbum.setVisibility(View.GONE);
			}
		});

		holder.liDeleteAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDeleteDialog(position);
				modal.setIsCollasped(false);
				expandedItemPos = -1;
				holder.liViewListAlbum.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's views in the view tag so findViewById runs only at inflation.
	 */
	class ViewHolder {
		TextView text_album_title, text_album_songs, tvNewPlayList, tvAddFav;
		RoundRectCornerImageView imgView;
		public int position;
		LinearLayout liMoreAlbum, liViewListAlbum, liPlayAlbum, liAddSongsAlbum,liDeleteAlbum;
	}

	/**
	 * Pairs an album id with the ImageView its art should go into, as the input for createBitmap.
	 */
	class ImageDetail {
		int id;
		ImageView iv;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}

	}

	/**
	 * Decodes album art off the UI thread and shows the no_album_art drawable when getTrackImage
	 * returns null.
	 */
	private class createBitmap extends AsyncTask<ImageDetail, Void, Bitmap> {

		ImageView iv = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result != null) {
				iv.setImageBitmap(result);
			} else {
				iv.setImageResource(R.drawable.no_album_art);
			}

		}

		@Override
		protected Bitmap doInBackground(ImageDetail... params) {
			ImageDetail img = params[0];
			// iv is set here in the background and read in onPostExecute, which AsyncTask runs on
			// the UI thread after doInBackground returns.
			iv = img.getIv();
			Bitmap bmap = getTrackImage(img.getId());

			return bmap;
		}

	}

	/**
	 * Posts the placeholder image to the UI thread, so it can be called from a worker thread; the
	 * cast requires the context to be an Activity.
	 */
	private void setImage(final ImageView imageView) {
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageResource(R.drawable.no_album_art);
			}
		});
	}

	/*--------------------------------Custom delete Dialog----------------------------------*/
	public void customDeleteDialog(final int delPosition) {
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_delete_song_dialog);
		TextView text_Delete_dialog = (TextView) dialog
				.findViewById(R.id.text_Delete_dialog);
		text_Delete_dialog.setTypeface(Typeface.createFromAsset(
				_context.getAssets(), "SF-Pro-Display-Regular.otf"));
		text_Delete_dialog
				.setText("Do you really want to delete this Album from the list ?");
		final Button btnDeleteSong = (Button) dialog
				.findViewById(R.id.btnDeleteSong);
		btnDeleteSong.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		Button btnDeleteCancel = (Button) dialog
				.findViewById(R.id.btnDeleteCancel);

		btnDeleteSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The title is read and the task started before the row is removed. After remove,
				// the index would name the next album, or be out of range if it was the last one.
				new AlbumTrackDelete(_context,album_list_data_sub.get(delPosition).getAlbum_title()).execute();
				album_list_data_sub.remove(delPosition);
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		btnDeleteCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnDeleteCancel.setTypeface(Typeface.createFromAsset(
				_context.getAssets(), "SF-Pro-Display-Regular.otf"));
		dialog.show();
	}

	/*---------------------------Custom Dialog for Adding song to Playlist/Fav-----------------*/
	public void customAddtoDialog(final int favPosition) {
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_to);
		// Kept in a field so PrepairList can attach its adapter once the playlists have loaded.
		listDialog = (ListView) dialog.findViewById(R.id.listDialog);
		TextView tvChoose = (TextView) dialog.findViewById(R.id.tvChoose);
		tvChoose.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		TextView tvAddFav = (TextView) dialog.findViewById(R.id.tvfavList);
		tvAddFav.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		TextView tvNewPlayList = (TextView) dialog
				.findViewById(R.id.tvNewPlayList);
		tvNewPlayList.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		tvNewPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customCreatePlaylist(favPosition);
				dialog.dismiss();
			}
		});

		// Positions index _listDataHeader, the same list handed to the dialog's adapter, so a
		// click adds the album to the playlist shown at that row.
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				new TrackInsert(_context,album_list_data_sub.get(favPosition).getAlbum_title(),
						_listDataHeader.get(position).getId(), _listDataHeader
								.get(position).getName()).execute();
				dialog.dismiss();
			}
		});

		tvAddFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Favorites are written to playlist id 1 under the name Favorite without a
					// database lookup.
					new TrackInsert(_context, album_list_data_sub.get(favPosition).getAlbum_title(), 1, "Favorite").execute();
					dialog.dismiss();
				}
		});
		// The dialog is shown before the playlists load; its rows appear when PrepairList's
		// onPostExecute sets the adapter.
		new PrepairList().execute();

		dialog.show();
	}

	/*------------------------------Custom Create Playlist--------------------------------*/

	public void customCreatePlaylist(final int position) {
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_create_playlist_dialog);
		final EditText etPlaylistName = (EditText) dialog
				.findViewById(R.id.etPlaylistName);
		etPlaylistName.setTypeface(Typeface.createFromAsset(
				_context.getAssets(), "SF-Pro-Display-Regular.otf"));
		Button btOk = (Button) dialog.findViewById(R.id.btOk);
		btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setTypeface(Typeface.createFromAsset(_context.getAssets(),
				"SF-Pro-Display-Regular.otf"));

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name does nothing and leaves the dialog open.
				if (etPlaylistName.getText().length() > 0) {
					DBHelper db = DBHelper.getInstance(_context);
					boolean result = db.insertPlayList(etPlaylistName.getText()
							.toString());

					// On a false result the dialog stays open, so another name can be typed.
					if (!result) {
						// Already existed.
						Toast.makeText(_context,
								"This Playlist Already existed.",
								Toast.LENGTH_SHORT).show();
					} else {
						int _id = db.getPlayListId(etPlaylistName.getText()
								.toString());

						// An id of 0 is taken as a failed lookup: no tracks are inserted, but the
						// dialog still closes.
						if (_id != 0) {
							new TrackInsert(_context,album_list_data_sub.get(position).getAlbum_title(), _id,
									etPlaylistName.getText().toString()).execute();
						}
						dialog.dismiss();
					}
				}
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;
		try {
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = _context.getContentResolver();
			InputStream in = res.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = -20;
			artwork = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artwork;
	}

	private ArrayList<TrackListData> loadSelectedAlbum(String recd_name) {
		// Each call fills and returns a list of its own, so the play on the UI thread and the
		// TrackInsert and AlbumTrackDelete tasks in the background never share one.
		ArrayList<TrackListData> track_list_data = new ArrayList<TrackListData>();
		String[] column_songs = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
		// Matches tracks whose ALBUM column equals the title exactly, passed as a selection
		// argument, sorted by title. Two albums with the same title yield one combined list.
		String where = MediaStore.Audio.Media.ALBUM + "=?";
		String[] whereVal = { recd_name };
		String orderBy = MediaStore.Audio.Media.TITLE;
		Cursor cursor_songs = _context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs,
				where, whereVal, orderBy);

		// An empty result skips the loop and returns an empty list.
		if (cursor_songs.moveToFirst()) {
			do {
				// A row that throws, for example on a null or non-numeric duration, is skipped
				// silently and the loop moves on.
				try {
					if (MediaStore.Audio.Media.DURATION != null) {
						long temp_dur = Long
								.parseLong(cursor_songs.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						int temp_id = cursor_songs
								.getInt(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media._ID));
						int temp_album_id = cursor_songs
								.getInt(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						String temp_title = cursor_songs
								.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String temp_artist = cursor_songs
								.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						String temp_album = cursor_songs
								.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						String temp_path = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.DATA));

						// Worked example: 3725000 ms gives second = 3725 % 60 = 5, minute = 62
						// % 60 = 2 and hour = 1, so the text is "01:02:05"; under an hour it is
						// minutes and seconds only, e.g. "02:05".
						long second = (temp_dur / 1000) % 60;
						long minute = (temp_dur / (1000 * 60)) % 60;
						long hour = (temp_dur / (1000 * 60 * 60)) % 24;
						String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
								: String.format("%02d:%02d", minute, second);

						// Keeps the text from the last dot onward, so /music/a.mp3 gives .mp3. A
						// path with no dot makes substring(-1) throw, and that track is skipped by
						// the catch below.
						String temp_extension = temp_path.substring(temp_path
								.lastIndexOf("."));

						Uri sArtworkUri = Uri
								.parse("content://media/external/audio/albumart");
						// Built from the track's _ID; the resulting string is stored with the
						// track.
						Uri uri = ContentUris.withAppendedId(sArtworkUri,
								temp_id);

						String temp_albumArtUri = uri.toString();

						track_list_data.add(new TrackListData(temp_id,
								temp_album_id, temp_title, temp_artist,
								temp_album, temp_path, temp_duration,
								temp_extension, temp_albumArtUri));
					}
				} catch (Exception e) {

				}
			} while (cursor_songs.moveToNext());
		}
		cursor_songs.close();
		return track_list_data;
	}

	/*------------------------prepair list of playlist--------------------------*/
	private class PrepairList extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the DBHelper read off the UI thread; onPostExecute then binds the result on the
			// UI thread.
			prepairPlaylist();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Uses whatever listDialog refers to at this moment, which is the add-to dialog opened
			// most recently.
			dialogistAdapter = new DialogistAdapter(_context, _listDataHeader);
			listDialog.setAdapter(dialogistAdapter);
		}
	}

	/*-----------------------inserting data into database on a new thread---------------*/
	public class TrackInsert extends AsyncTask<Void, Void, Void> {

		/**
		 * Number of tracks whose insert returned true; it chooses the closing message.
		 */
		int count = 0;
		String albumName;
		int playlistid;
		Context context;
		private DBHelper mydb;
		String playlistname;

		public TrackInsert(Context cnxt, String albumName, int playlistid,
				String playlistname) {
			this.albumName = albumName;
			context = cnxt;
			this.playlistid = playlistid;
			this.playlistname = playlistname;
			mydb = DBHelper.getInstance(context);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Reloads the album's tracks from its title here, on the worker thread.
			ArrayList<TrackListData> track_list_data = loadSelectedAlbum(albumName);

			for (TrackListData modal : track_list_data) {
				boolean b = mydb.insertAlbumSongs(modal.getSong_id(),
						modal.getAlbum_id(), playlistid, modal.getTitle(),
						modal.getAlbum(), modal.getArtist(), modal.getPath(),
						modal.getDuration(), modal.getExtension(),
						modal.getAlbumArt());

				if (b) {
					count++;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			String msg;

			// Example: if 9 of 12 inserts return true the toast reads "9 song added to Mix"; if
			// none do, it reads "Already been added Mix".
			if (count == 0) {
				msg = "Already been added " + playlistname;
			} else {
				msg = count + " song added to " + playlistname;
			}

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/*--------Preparing the Data for playlist--------------*/
	public void prepairPlaylist() {
		DBHelper db = DBHelper.getInstance(_context);
		_listDataHeader = db.getAllPlayList();

		// Drops the first playlist returned. Expects getAllPlayList to return at least one entry,
		// since remove(0) on an empty list throws.
		_listDataHeader.remove(0);
	}

	/*-----------------------deleting album data on a new thread---------------*/
	private class AlbumTrackDelete extends AsyncTask<Void, Void, Void> {

		/**
		 * Counts only tracks whose file was actually removed from storage.
		 */
		int count = 0;
		String albumName;
		Context context;
		private DBHelper mydb;

		public AlbumTrackDelete(Context cnxt, String albumName) {
			this.albumName = albumName;
			context = cnxt;
			mydb = DBHelper.getInstance(context);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			ArrayList<TrackListData> track_list_data = loadSelectedAlbum(albumName);
			Log.e("Album size====>>",track_list_data.size()+"");
			for (TrackListData modal : track_list_data) {
				int song_id = modal.getSong_id();

				// Removes the MediaStore row by its numeric _ID before touching the file on disk.
				_context.getContentResolver().delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media._ID + " =" + song_id, null);
				String deletedPath = modal.getPath();
				File file = new File(deletedPath);
				boolean deleted = false;
				// A missing file leaves deleted false, so it does not add to count.
				if (file.exists())
					deleted = file.delete();

				// Errors from database and queue cleanup are swallowed, so one failing track does
				// not stop the rest of the album.
				try {
					mydb.deleteSong(modal.getSong_id(), modal.getAlbum_id(), 0);
				} catch (Exception e) {
				}

				try {
					// Removes the track from the static queue of the player service used on this
					// API level: AudioPlayerService above KitKat, AudioPlayerServiceBelowLevel
					// otherwise. contains and remove depend on how TrackListData defines equality.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (AudioPlayerService.tracks.contains(modal)) {
							AudioPlayerService.tracks.remove(modal);
						}
					} else {
						if (AudioPlayerServiceBelowLevel.tracks.contains(modal)) {
							AudioPlayerServiceBelowLevel.tracks.remove(modal);
						}
					}

				} catch (Exception e) {

				}
				if (deleted) {
					count++;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			String msg;

			// Any single removed file counts as success; for example, 1 of 10 files deleted still
			// reports the album as deleted.
			if (count == 0) {
				msg = "No album deleted";
			} else {
				msg = "Album has deleted";
			}

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
