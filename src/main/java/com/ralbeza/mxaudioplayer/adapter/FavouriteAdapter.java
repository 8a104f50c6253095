/*
 * Binds a list of TrackListData to rows showing title, artist, duration, album art and a VU meter.
 * The meter appears only on the row whose song id matches the one in PlayerPref. Each row's "more"
 * control toggles an options panel, with the open row tracked in expandedItemPos and in each
 * item's isCollasped flag. The options open a removal dialog fragment, a ringtone dialog, or a
 * rename dialog. Renaming writes to MediaStore, updates the in-memory item and starts a background
 * database update. The context must be an Activity, and removal needs a FavouriteActivity.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.RemoveSongDialog;
import com.ralbeza.mxaudioplayer.util.RoundRectCornerImageView;
import com.example.ajeet.vumeterlibrary.VuMeterView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapter extends ArrayAdapter<TrackListData> {
   
	private List<TrackListData> track_list_data;
	private Context _context;
	private FragmentManager fm;
	private String key;
	/**
	 * Index of the row whose options panel is open, or -1 when none is; the liMore click handler
	 * keeps it in step with the items' isCollasped flags.
	 */
	private int expandedItemPos = -1;

	private PlayerPref playerPref;
	public FavouriteAdapter(Context context, int resource, ArrayList<TrackListData> objects) {
		super(context, resource, objects);
		this.track_list_data = objects;
		this._context = context;
		// The cast means the adapter can only be built with an Activity context; any other Context
		// throws ClassCastException here.
		fm = ((Activity) context).getFragmentManager();

		playerPref = new PlayerPref(_context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// Child views are looked up and given the custom font only when a fresh row is inflated;
		// recycled rows reuse the Holder stored in the view's tag.
		if (convertView == null) {
			holder=new Holder();
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.rowitem_custom_favlist, null);

			holder.tv1 =(TextView) convertView.findViewById(R.id.text_song_title);
			holder.tv1.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.tv2 =(TextView) convertView.findViewById(R.id.text_song_artist);
			holder.tv2.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.tv3 =(TextView) convertView.findViewById(R.id.text_song_duration);
			holder.tv3.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.vuMeterView=(VuMeterView)convertView.findViewById(R.id.vumeterView);
			holder.imgView =(RoundRectCornerImageView) convertView.findViewById(R.id.image_album_art);
			holder.ivFav =(ImageView) convertView.findViewById(R.id.ivFav);
			holder.liViewList=(LinearLayout)convertView.findViewById(R.id.liViewList);
			holder.liViewList.setVisibility(View.GONE);
			holder.liRemoveSongs=(LinearLayout)convertView.findViewById(R.id.liRemoveSongs);
			holder.liRingtone=(LinearLayout)convertView.findViewById(R.id.liRingtone);
			holder.liRename=(LinearLayout)convertView.findViewById(R.id.liRename);

			holder.liMore =(LinearLayout)convertView.findViewById(R.id.liMore);

			convertView.setTag(holder);
		}
		else {
			holder=(Holder)convertView.getTag();
			// The recycled row's old listener captured a different position and item, so it is
			// dropped before a new one is attached below.
			holder.liMore.setOnClickListener(null);
		}

		holder.tv1.setText(track_list_data.get(position).getTitle());
		holder.tv2.setText(track_list_data.get(position).getArtist());
		holder.tv3.setText(track_list_data.get(position).getDuration());


		// Compares the stored playing song id with this row's id; only the matching row shows the
		// meter, and it animates or pauses according to PlayerPref.isPlay().
		if (playerPref.getPlaySongId() == track_list_data.get(position).getSong_id()) {

			holder.vuMeterView.setVisibility(View.VISIBLE);
			if (playerPref.isPlay())
				holder.vuMeterView.resume(true);
			else
				holder.vuMeterView.pause();

		} else {

			holder.vuMeterView.setVisibility(View.GONE);
		}

		final TrackListData modal = track_list_data.get(position);
		// Panel visibility is set on every bind, not just on inflation, because a recycled row may
		// still show the open panel of a different item.
		if (modal.isCollasped()) {
			holder.liViewList.setVisibility(View.VISIBLE);
		} else {
			holder.liViewList.setVisibility(View.GONE);
		}
		
		// Only one row's option panel is expanded at a time
		holder.liMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with row 2 open and row 5 tapped, row 2's flag is cleared, row 5's is
				// set and expandedItemPos becomes 5; tapping row 5 again clears its flag and
				// resets the index to -1.
				if (modal.isCollasped()) {
					modal.setIsCollasped(false);
					track_list_data.set(position, modal);
					expandedItemPos=-1;
				}else {
					if (expandedItemPos!=-1) {
						
						TrackListData oldModal = track_list_data.get(expandedItemPos);
						oldModal.setIsCollasped(false);
						track_list_data.set(expandedItemPos, oldModal);
					}
					modal.setIsCollasped(true);
					track_list_data.set(position, modal);
					expandedItemPos = position;
				}
				
				// Redraws every row so that both the newly opened and the previously opened panels
				// reflect their flags.
				notifyDataSetChanged();
			}
		});

		key = "" + track_list_data.get(position).getSong_id();

		holder.liRemoveSongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires the hosting context to be a FavouriteActivity, whose playlistId goes to
				// the dialog together with this row's song id.
				FavouriteActivity favouriteActivity=(FavouriteActivity)_context;

				RemoveSongDialog remove_song = new RemoveSongDialog();
				Bundle args = new Bundle();
				args.putInt("song_id", track_list_data.get(position).getSong_id());
				args.putInt("playlist_id", favouriteActivity.playlistId);
				remove_song.setArguments(args);
				remove_song.show(fm, "Remove Song");

				// The flag and this row's panel are changed directly, without notifyDataSetChanged
				// or a change to expandedItemPos.
				modal.setIsCollasped(false);
				holder.liViewList.setVisibility(View.GONE);
			}
		});

		holder.liRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customRenameDialog2(position);

				modal.setIsCollasped(false);
				holder.liViewList.setVisibility(View.GONE);
			}
		});

		holder.liRingtone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackListData songData1 = track_list_data.get(position);
				customRingtoneDialog(position);

				modal.setIsCollasped(false);
				holder.liViewList.setVisibility(View.GONE);
			}
		});


		// Album art is decoded synchronously on every bind; a null result, from missing art or any
		// read failure, falls back to the placeholder drawable.
		final Bitmap bmap = getTrackImage(track_list_data.get(position).getAlbum_id());

		if (bmap == null) {
			holder.imgView.setImageResource(R.drawable.no_album_art);
		} else {
			holder.imgView.setImageBitmap(bmap);
		}
		return convertView;

	}


	/**
	 * Shows a two-button dialog. On API 23 and above without write-settings permission, the set
	 * button opens the system screen for granting it to this package. It then leaves the dialog
	 * open so the user can tap again after granting.
	 */
	public void customRingtoneDialog(final int ringPosition){
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_ringtone_dialog);

		TextView text_Ringtone_dialog = (TextView) dialog.findViewById(R.id.text_Ringtone_dialog);
		text_Ringtone_dialog.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
		Button btnSetRingtone = (Button) dialog.findViewById(R.id.btnSetRingtone);
		Button btnRingCancel = (Button) dialog.findViewById(R.id.btnRingCancel);

		btnSetRingtone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// From API 23 on, writing system settings needs the user's explicit grant
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.System.canWrite(_context)) {
						Intent intentt = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intentt.setData(Uri.parse("package:" + _context.getPackageName()));
						// The new-task flag lets the settings intent start even if the context is
						// not an Activity.
						intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						_context.startActivity(intentt);
					} else {
						setRingtone(ringPosition);
						dialog.dismiss();
					}
				} else {
					setRingtone(ringPosition);
					dialog.dismiss();
				}
			}
		});

		btnRingCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Uses the track's MediaStore content URI (its song id) as the default ringtone URI. Any
	 * exception is caught and shown as a failure toast rather than propagated.
	 */
	private void setRingtone(int ringPosition) {
		// The ringtone URI is the track's MediaStore row, for example EXTERNAL_CONTENT_URI with
		// "/42" appended for song id 42.
		Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track_list_data.get(ringPosition).getSong_id());
		try {

			RingtoneManager.setActualDefaultRingtoneUri(_context, RingtoneManager.TYPE_RINGTONE, newUri);

			RingtoneManager.getRingtone(_context, newUri);
			Toast.makeText(_context, "Ringtone is set successfully", Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(_context, "Ringtone is not set ", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Opens a rename dialog for the item at position; an empty entry only shows a toast and keeps
	 * the dialog open.
	 */
	public void customRenameDialog2(final int position) {

		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_create_rename_dialog);

		final EditText etRenameSong = (EditText) dialog.findViewById(R.id.etRenameSong);
		etRenameSong.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
		Button btnRename = (Button) dialog.findViewById(R.id.btnRename);
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);

		final TrackListData model = track_list_data.get(position);

		Uri newUri = Uri.parse(model.getTitle());
		String recentPath = newUri.getPath();

		btnRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String newValue = etRenameSong.getText().toString();

				if (newValue.length() > 0) {
					ContentValues values = new ContentValues();
					values.clear();
					values.put(MediaStore.Audio.Media.TITLE, newValue);

					Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, model.getSong_id());

					// Updates the TITLE column of this song's MediaStore row. The local model is
					// then retitled and the list redrawn without checking the returned count.
					long l = _context.getContentResolver().update(uri, values, null, null);
					model.setTitle(newValue);
					notifyDataSetChanged();

					// Mirrors the new title into the app database off the UI thread; the item's
					// album id is what the task receives as its trackid argument.
					new TrackUpdate(_context, newValue, model.getSong_id(), model.getAlbum_id()).execute();


					// The dialog closes only after a non-empty title has been applied.
					dialog.dismiss();
				} else {
					Toast.makeText(_context, "Please enter the name", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		dialog.show();
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		RoundRectCornerImageView imgView;
		VuMeterView vuMeterView;
		ImageView ivFav;
		LinearLayout liViewList;
		LinearLayout liRemoveSongs;
		LinearLayout liRingtone;
		LinearLayout liRename;
		LinearLayout liMore;

	}
	/**
	 * Reads the album-art entry for album_id through the ContentResolver and decodes it. Any
	 * exception, including a missing entry, is printed and null is returned.
	 */
	private Bitmap getTrackImage(long album_id) {

		Bitmap artwork = null;
		try {
			// Album art is addressed by appending the album id to this content URI, for example
			// ".../albumart/7" for album 7.
			final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = _context.getContentResolver();
			InputStream in = res.openInputStream(uri);
			artwork = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return artwork;
	}

	/**
	 * Calls DBHelper.updateSong with the song id, the id passed as trackid and the new title on a
	 * background thread; its boolean result is kept in b and not passed back to the adapter.
	 */
	private class TrackUpdate extends AsyncTask<Void, Void, Void> {

		private Context context;
		private int songid, playlistid, trackid;
		private String title;
		private boolean b = false;
		private DBHelper mydb;

		public TrackUpdate(Context cntx, String title, int songid, int trackid) {
			this.context = cntx;
			this.songid = songid;
			this.trackid = trackid;
			this.title = title;
			mydb = DBHelper.getInstance(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			b = mydb.updateSong(songid, trackid, title);
			return null;
		}
	}
}
