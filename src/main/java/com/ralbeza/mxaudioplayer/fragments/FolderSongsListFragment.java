/*
 * Shows the tracks of one folder in a list, reading the folder name and a parcelable TrackListData
 * list from the fragment arguments under "name" and "track_list". On creation it hides the host
 * activity's pager if shown, and it writes the folder name into a header view that belongs to the
 * activity layout. A tap either closes the activity's open menu or passes the whole track list and
 * the tapped position to the activity's setTrackListData.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.FolderListAdapter;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.MyTextView;

import java.util.ArrayList;

public class FolderSongsListFragment extends Fragment {
    private ListView listFolder;
    private MyTextView tiltle;
    private String folder_name;
    /**
     * Starts empty, so without arguments the adapter still gets a list.
     */
    private ArrayList<TrackListData> track_list_data= new ArrayList<>();
    private FolderSongsListFragment folderSongsList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is hidden as soon as this fragment is created, before its view is built.
        if(((PlayerLibraryMainActivity) getActivity()).isPagerVisible())
            ((PlayerLibraryMainActivity) getActivity()).pagerInvisble();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        // The header is looked up in the activity's views, not in rootView.
        tiltle = getActivity().findViewById(R.id.textViewheader);

        listFolder = rootView.findViewById(R.id.listFolder);
        try {
            Bundle bundle = getArguments();
            // Without arguments, folder_name stays null and the empty default list is shown.
            if (bundle != null) {
                folder_name = bundle.getString("name");
                track_list_data = bundle.getParcelableArrayList("track_list");
            }
            tiltle.setText(folder_name);
            listFolder.setAdapter(new FolderListAdapter(getActivity(), R.layout.songs_list_adapter_lay, track_list_data));

        } catch (Exception e) {
            e.printStackTrace();
        }

        listFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An open menu takes the tap; only a tap while it is closed passes the list and
                // position on.
                if(((PlayerLibraryMainActivity) getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                }else{
                    ((PlayerLibraryMainActivity) getActivity()).setTrackListData(track_list_data,position);
                }
            }
        });
        return rootView;
    }
}
