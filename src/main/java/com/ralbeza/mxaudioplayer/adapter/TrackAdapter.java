package com.ralbeza.mxaudioplayer.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ajeet.vumeterlibrary.VuMeterView;
import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.RoundRectCornerImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for track rows (songs tab, artist and genre track lists): title, artist, duration and
 * album art. The row of the song PlayerPref holds as playing shows the meter. On the library
 * screen the add image picks the track for the playlist tab and switches to that tab.
 */
public class TrackAdapter extends ArrayAdapter<TrackListData> {

	private List<TrackListData> track_list_data;
	private Context _context;
	private PlayerPref playerPref;

	public TrackAdapter(Context context, int layoutResourceId, ArrayList<TrackListData> data) {
		super(context, layoutResourceId, data);
		playerPref = new PlayerPref(context);
		this.track_list_data = data;
		this._context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder hold;
		if (convertView == null) {
			hold = new Holder();
			convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowitem_tracklist, null);

			hold.tv1 = (TextView) convertView.findViewById(R.id.text_song_title);
			hold.tv1.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			hold.tv2 = (TextView) convertView.findViewById(R.id.text_song_artist);
			hold.tv2.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			hold.tv3 = (TextView) convertView.findViewById(R.id.text_song_duration);
			hold.tv3.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			hold.vuMeterView = (VuMeterView) convertView.findViewById(R.id.vumeterView);
			hold.imgView = (RoundRectCornerImageView) convertView.findViewById(R.id.image_album_art);
			hold.imgAddTo = (ImageView) convertView.findViewById(R.id.imgAddTo);
			// Only the library screen has the playlist tab the add action switches to.
			hold.imgAddTo.setVisibility(_context instanceof PlayerLibraryMainActivity ? View.VISIBLE : View.GONE);
			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}

		final TrackListData modal = track_list_data.get(position);

		// Same marking as FolderListAdapter: the playing row shows the meter, moving while playing
		// and still while paused; a recycled view hides it for every other row.
		if (playerPref.getPlaySongId() == modal.getSong_id()) {
			if (playerPref.isPlay()) {
				hold.vuMeterView.resume(true);
			} else {
				hold.vuMeterView.pause();
			}
			hold.vuMeterView.setVisibility(View.VISIBLE);
		} else {
			hold.vuMeterView.setVisibility(View.GONE);
		}

		hold.imgAddTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next playlist tap inserts this track.
				PlayListFragment.addToPlayList = modal;
				((PlayerLibraryMainActivity) _context).switchToPlaylistTab();
			}
		});

		hold.tv1.setText(modal.getTitle());
		hold.tv2.setText(modal.getArtist());
		hold.tv3.setText(modal.getDuration());
		Bitmap bitmap = getTrackImage(modal.getAlbum_id());
		if (bitmap == null) {
			hold.imgView.setImageResource(R.drawable.no_album_art);
		} else {
			hold.imgView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * Opens the album art for album_id from the media album-art URI; null when it has none.
	 */
	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;
		try {
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = _context.getContentResolver();
			InputStream in = res.openInputStream(uri);
			artwork = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		return artwork;
	}

	class Holder {
		TextView tv1, tv2, tv3;
		VuMeterView vuMeterView;
		RoundRectCornerImageView imgView;
		ImageView imgAddTo;
	}
}
