/*
 * Binds GenresList items to rows that show each genre's name in a custom font, using a single row
 * layout type. Every bind starts a new thread that posts back to the UI thread to set the
 * placeholder album art, so the context must be an Activity.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.GenresList;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.RoundRectCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenresAdapter extends ArrayAdapter<GenresList> {

	ArrayList<TrackListData> track_list_data;
	ArrayList<TrackListData> fav_list_data;
	private List<GenresList> genresLists;
	private Context _context;
	LayoutInflater mInflater = null;
	private HashMap<String, Boolean> FavlistMapBoolean_current = new HashMap<>();
	DialogistAdapter dialogistAdapter = null;
	private ArrayList<PlaylistListData> _listDataHeader;
	/**
	 * Static, so one value is shared by every instance of this adapter for the life of the
	 * process.
	 */
	public static TrackListData addToPlayList = null;
	int expandedItemPos = -1;

	public GenresAdapter(Context context, int resource, ArrayList<GenresList> objects) {
		super(context, resource, objects);
		this.genresLists = objects;
		this._context = context;
		this.track_list_data = new ArrayList<>();
	}

	@Override
	public int getViewTypeCount() {
		// With a single view type, any recycled row can be reused for any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.rowitem_genreslist, null);

			holder.genres_name = (TextView) convertView.findViewById(R.id.genres_name);
			holder.genres_name.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.genres_count = (TextView) convertView.findViewById(R.id.genres_count);
			holder.genres_count.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

			holder.imgView = (RoundRectCornerImageView) convertView.findViewById(R.id.image_album_art);

			// The position is recorded only when the row is inflated; a recycled row keeps the
			// position it was first built for.
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GenresList modal = genresLists.get(position);

		holder.genres_name.setText(modal.getName());

		// Each bind starts its own thread, so scrolling creates one thread per bound row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				setImage(holder.imgView);
			}
		}).start();

		return convertView;
	}


	/**
	 * Posts the image change to the UI thread; the placeholder drawable is set for every genre.
	 */
	private void setImage(final ImageView imageView) {

		// Views may only be touched on the UI thread
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				imageView.setImageResource(R.drawable.no_album_art);
			}
		});
	}

	/* Structure to hold view references */
	class ViewHolder {
		public int position;
		TextView genres_name;
		TextView genres_count;
		ImageView imgMoreArtist;
		RoundRectCornerImageView imgView;
		LinearLayout liMore;
		LinearLayout liPlay;
	}
}
