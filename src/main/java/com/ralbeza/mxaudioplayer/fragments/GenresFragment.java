/*
 * Queries the device media store for audio genres sorted by name, shows them in a list, and opens
 * a genre detail screen for the tapped row. Loading depends on visibility. setUserVisibleHint
 * loads at once when the fragment is already resumed; otherwise it records flags so that
 * onCreateView loads once the views exist. A load with rows points currentGenresListList at
 * genresLists, so the click handler indexes the same list the adapter shows. A tap while the host
 * activity's menu is open only closes that menu.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.GenresAdapter;
import com.ralbeza.mxaudioplayer.objects.GenresList;
import com.ralbeza.mxaudioplayer.subactivity.GenresSubActivity;

import java.util.ArrayList;

public class GenresFragment extends Fragment {

    /**
     * Rebuilt on every load that finds rows, so taps and display always refer to the latest query.
     */
    private GenresAdapter adapter;
    /**
     * Holds the same list object as genresLists once a load has found rows; tap positions index
     * into it.
     */
    private ArrayList<GenresList> currentGenresListList;

    private ListView genres_list;
    private TextView tvNoResult ;
    private TextView text2 ;
    private ImageView imgNosongsIcon;
    /**
     * Set only by setUserVisibleHint. onCreateView loads only for visible-but-not-resumed, meaning
     * the visible hint came before the views were inflated.
     */
    private boolean fragmentResume=false;
    private boolean fragmentVisible=false;

    public GenresFragment(){
    }

    /**
     * Reused across loads: genresListMethod clears it first, so repeated loads never pile up
     * duplicate genres.
     */
    private ArrayList<GenresList> genresLists = new ArrayList<GenresList>();
    /**
     * Becomes true the first time the fragment is reported visible; after that, hiding it resets
     * the other two flags.
     */
    private boolean fragmentOnCreated=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.genres_fragment, container, false);

        genres_list = (ListView) rootView.findViewById(R.id.genres_list);
        tvNoResult = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);
        // genresListMethod changes view visibility and sets the adapter, so a load deferred from
        // setUserVisibleHint can only run here, after findViewById.
        if (fragmentResume == false && fragmentVisible == true) {
            try {
                genresListMethod();
                Log.e("genresListSize=====", genresLists.size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        genres_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With the menu open, the first tap only closes the menu and does not navigate.
                if(((PlayerLibraryMainActivity)getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity)getActivity()).setMenuVisibility();
                } else {

                    Intent intent = new Intent(getActivity(), GenresSubActivity.class);
                    // The position matches currentGenresListList because the list view only has an
                    // adapter after a load with rows, and that same branch assigns this field.
                    intent.putExtra("genres_name", currentGenresListList.get(position).getName());
                    intent.putExtra("id", currentGenresListList.get(position).getGenres_ID());
                    startActivity(intent);
                }
            }
        });

        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible and already resumed means the views exist, so the list is loaded immediately.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true; 
            genresListMethod();
        } else if (isVisibleToUser) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }



    // ///////////////////////////////////////////////////////////////// GET Genres From phone

    private void genresListMethod()
    {
        // Cleared before querying, so a null cursor leaves an empty list behind.
        genresLists.clear();
        String[] columns = {  MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };
        String sortOrder = MediaStore.Audio.Genres.NAME + " ASC";

        // Reads only the ID and name columns from external storage, already sorted by name in the
        // query.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);

        if (cursor != null)
        {  
            if (cursor.moveToFirst())
            {
                do {

                    int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                    String gen_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                        genresLists.add(new GenresList(temp_id, gen_name));
                }
                while (cursor.moveToNext()) ;
                Log.e("Genres Fragment", genresLists.size() + "");
                // Aliases rather than copies, so clearing genresLists on the next load also
                // empties this list.
                currentGenresListList = genresLists;
                if (currentGenresListList.size() < 1) {

                    genres_list.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    imgNosongsIcon.setVisibility(View.VISIBLE);
                    
                } else {

                    genres_list.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    imgNosongsIcon.setVisibility(View.GONE);

                    // A new adapter is created on each load instead of notifying the old one.
                    adapter = new GenresAdapter(getActivity(), R.layout.rowitem_albumlist_main, genresLists);
                    genres_list.setAdapter(adapter);
                    genres_list.setScrollingCacheEnabled(true);
                }
                
            }
            else
            {
                // On an empty cursor a toast is shown and the adapter learns that the list was
                // emptied; the views keep their previous visibility. On a null cursor the list
                // stays cleared and nothing else changes.
                Toast.makeText(getActivity(), "No songs are available", Toast.LENGTH_SHORT).show();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Closed after both the rows and no-rows branches; it is only reached when the cursor
            // is non-null.
            cursor.close();
        }

    }

    /**
     * Counts the members of one genre on the given volume by querying its members URI and taking
     * the row count.
     */
    private int getNumberSongsOfGenre(String VOLUMENAME, long genreID)
    {
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri(VOLUMENAME, genreID);
        Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
        // -1 marks a null cursor or one with no rows. For a genre with 12 tracks the result is 12.
        int count = -1;

        if ((c != null) && (c.getCount() != 0))
        {
            count = c.getCount();
            c.close();
        }
        return count;
    }
}
