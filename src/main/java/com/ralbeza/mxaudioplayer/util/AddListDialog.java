/*
 * Shows a dialog fragment with no title bar, inflated from the add_to layout, and keeps references
 * to its two text views.
 */
package com.ralbeza.mxaudioplayer.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.R;

public class AddListDialog extends DialogFragment{
	
	/**
	 * Assigned in onCreateView, so both stay null until the fragment's view has been created.
	 */
	TextView tvAddFav,tvNewPlayList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.add_to, container, false);
		// Needs to run here because the dialog's content is not yet set when onCreateView runs,
		// and a window feature cannot be requested after that.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		tvAddFav = (TextView)rootView.findViewById(R.id.tvfavList);
		tvNewPlayList = (TextView)rootView.findViewById(R.id.tvNewPlayList);
		
		return rootView;
	}
}
