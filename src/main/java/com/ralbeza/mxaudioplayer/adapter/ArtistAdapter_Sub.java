/*
 * Binds a list of ArtistModel entries to rows of the artist layout for a list or grid view.
 * getView inflates a row only when no view is passed in to recycle, keeps its two text views in a
 * ViewHolder stored as the row's tag, and on later calls reads them back from that tag. It then
 * sets the artist name and song-count text for the position.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.ArtistModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the artists tab: each row shows the artist's name and song count text. A tap is
 * handled by the grid's item listener, which opens ArtistDetailsActivity.
 */
public class ArtistAdapter_Sub extends ArrayAdapter<ArtistModel> {

	/**
	 * The same list handed to the super constructor, so a position passed to getView indexes the
	 * items the adapter counts.
	 */
	private List<ArtistModel> artist_list_data;
	private Context _context;

	public ArtistAdapter_Sub(Context context, int resource, ArrayList<ArtistModel> objects) {
		super(context, resource, objects);
		artist_list_data = objects;
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is built only when there is none to recycle, and the typefaces are set here once;
		// a recycled row keeps them and only has its text replaced below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowitem_artistlist_main, null);
			holder.text_artist_name = (TextView) convertView.findViewById(R.id.text_artist_name);
			holder.text_artist_name.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			holder.text_artist_songs = (TextView) convertView.findViewById(R.id.text_artist_songs);
			holder.text_artist_songs.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every call, so a recycled row never shows the values of the artist
		// it held before.
		ArtistModel modal = artist_list_data.get(position);
		holder.text_artist_name.setText(modal.getArtistName());
		holder.text_artist_songs.setText(modal.getNo_of_songs());
		return convertView;
	}

	class ViewHolder {
		TextView text_artist_name, text_artist_songs;
	}
}
