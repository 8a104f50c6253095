package com.ralbeza.mxaudioplayer.util;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.TrackListData;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Album-art carousel of the player screen, over the activity's own image views: the current
 * track's art in the centre (and behind it), the two tracks before it on the left and the two
 * after it on the right, wrapping round the list. A horizontal swipe over the root view moves it
 * one track; every move is reported to the activity through SwipeDetect.
 */
public class CarousalView {

	/** Implemented by the activity: told the new current index after every move. */
	public interface SwipeDetect {
		void detectSwipe(int center);
	}

	private final Activity activity;
	private final ArrayList<TrackListData> tracks;
	private final SwipeDetect swipeDetect;
	private final ImageView ivLeft, ivSecondLeft, ivCenter, ivRight, ivSecondRight, ivCenterBack;
	private int pos;
	private float downX, downY;

	public CarousalView(Activity activity, ArrayList<TrackListData> tracks, int rlRoot, int ivLeft,
			int ivSecondLeft, int ivCenter, int ivRight, int ivSecondRight, int ivCenterBack) {
		this.activity = activity;
		this.tracks = tracks;
		this.swipeDetect = (SwipeDetect) activity;
		this.ivLeft = (ImageView) activity.findViewById(ivLeft);
		this.ivSecondLeft = (ImageView) activity.findViewById(ivSecondLeft);
		this.ivCenter = (ImageView) activity.findViewById(ivCenter);
		this.ivRight = (ImageView) activity.findViewById(ivRight);
		this.ivSecondRight = (ImageView) activity.findViewById(ivSecondRight);
		this.ivCenterBack = (ImageView) activity.findViewById(ivCenterBack);

		final int minSwipe = ViewConfiguration.get(activity).getScaledPagingTouchSlop();
		activity.findViewById(rlRoot).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float dx = event.getX() - downX;
					// A mostly horizontal move longer than the paging slop is a swipe: to the
					// left shows the next track, to the right the previous one.
					if (Math.abs(dx) > minSwipe && Math.abs(dx) > Math.abs(event.getY() - downY)) {
						if (dx < 0)
							nextElement();
						else
							previousElement();
					}
				}
				return true;
			}
		});
	}

	/** Sets the current track without telling the activity; initializeCarousalView shows it. */
	public void changePos(int position) {
		pos = position;
	}

	public void initializeCarousalView() {
		if (tracks.isEmpty())
			return;
		ivSecondLeft.setImageBitmap(art(pos - 2));
		ivLeft.setImageBitmap(art(pos - 1));
		ivCenter.setImageBitmap(art(pos));
		ivCenterBack.setImageBitmap(art(pos));
		ivRight.setImageBitmap(art(pos + 1));
		ivSecondRight.setImageBitmap(art(pos + 2));
	}

	public void nextElement() {
		changeElement((pos + 1) % tracks.size());
	}

	public void previousElement() {
		changeElement((pos - 1 + tracks.size()) % tracks.size());
	}

	public void changeElement(int position) {
		pos = position;
		initializeCarousalView();
		swipeDetect.detectSwipe(pos);
	}

	/** Album art of the track at index (wrapped round the list), or no_album_art when it has none. */
	private Bitmap art(int index) {
		int size = tracks.size();
		TrackListData track = tracks.get(((index % size) + size) % size);
		Bitmap artwork = null;
		try {
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
					track.getAlbum_id());
			InputStream in = activity.getContentResolver().openInputStream(uri);
			artwork = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		if (artwork == null)
			artwork = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_album_art);
		return artwork;
	}
}
