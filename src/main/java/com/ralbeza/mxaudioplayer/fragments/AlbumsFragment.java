/*
 * Shows the device's audio albums from the MediaStore as a grid, one cell per album title with a
 * 100x100 cover bitmap and a song-count label, and opens AlbumDetailsActivity when a cell is
 * tapped. Loading is done by updatealbumlist, started either from setUserVisibleHint when the
 * fragment is already resumed, or from onCreateView when the visible hint came before the views
 * existed; the three boolean flags carry that state between the two calls. album_list_data_main
 * holds the full result, filterList builds a narrowed copy, and currentAlbumList points at the
 * list the grid is showing so that click positions pick the right album.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.AlbumAdapter_Sub;
import com.ralbeza.mxaudioplayer.objects.AlbumListData;
import com.ralbeza.mxaudioplayer.subactivity.AlbumDetailsActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    private GridView gridView;
    private ArrayAdapter<AlbumListData> adapter;
    /**
     * Adapter over the filtered list; replaced on each non-empty filterList call.
     */
    private ArrayAdapter<AlbumListData> adapter2;
    /**
     * The list behind the grid's current adapter; onItemClick indexes it by position, so it must
     * stay in step with whatever adapter was last set.
     */
    private ArrayList<AlbumListData> currentAlbumList;
    /**
     * Full album list from the last load; filterList always filters from this list, never from an
     * earlier filtered result.
     */
    private ArrayList<AlbumListData> album_list_data_main = new ArrayList<>();
    private ProgressDialog mSpinner;

    /**
     * Set when a load ran directly from setUserVisibleHint because the fragment was already
     * resumed.
     */
    private boolean fragmentResume=false;
    /**
     * Set when the fragment became visible before it was resumed, so onCreateView must run the
     * load.
     */
    private boolean fragmentVisible=false;
    /**
     * Set once any visible hint has arrived; only then does a hidden hint reset the other two
     * flags.
     */
    private boolean fragmentOnCreated =false;
    /**
     * tvNoResult, text2 and imgNosongsIcon form the empty-state display, shown whenever the grid
     * is hidden.
     */
    private TextView tvNoResult;
    private ImageView imgNosongsIcon;
    private TextView text2;

    public AlbumsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_albums, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        tvNoResult = (TextView)rootView.findViewById(R.id.text1);
        text2 = (TextView)rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView)rootView.findViewById(R.id.imgNosongsIcon);
        gridView.requestFocus();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the activity's menu is open, a tap only closes it, so one tap never both
                // closes the menu and opens an album.
                if(((PlayerLibraryMainActivity) getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                }else{
                    Intent intentProjectMain = new Intent(getActivity(), AlbumDetailsActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // position is taken from currentAlbumList rather than the full list, so after
                    // filtering, the tapped filtered album is the one sent.
                    intentProjectMain.putExtra( "album_name",currentAlbumList.get(position).getAlbum_title());
                    intentProjectMain.putExtra( "album_art",currentAlbumList.get(position).getAlbumArt());
                    startActivity(intentProjectMain);
                }
            }
        });

        //Enable the Text Filter
        gridView.setTextFilterEnabled(true);

        // The load was put off because the fragment became visible before it was resumed. It runs
        // now that the views exist, and any exception is printed.
        if(!fragmentResume && fragmentVisible){
            try {
                updatealbumlist();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*Handling list loading according to this fragment's visibility ie: its selected or not*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint true and already resumed: load at once. Hint true but not yet resumed: only record
        // it for onCreateView. Hint false after an earlier hint: clear both pending flags.
        if (isVisibleToUser  && isResumed())   // only at fragment screen is resumed
        {
            fragmentResume=true;
            fragmentVisible=false;
            fragmentOnCreated =true;
            updatealbumlist();    ///Load Album Details

        }
        else if (isVisibleToUser)        // only at fragment onCreated
        {
            fragmentResume=false;
            fragmentVisible=true;
            fragmentOnCreated =true;
        }
        else if (!isVisibleToUser && fragmentOnCreated)   // only at fragment onPause
        {
            fragmentVisible=false;
            fragmentResume=false;
        }
    }

    //Function to get Album Details
    private void updatealbumlist() {

        String[] columns = { MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";

        // Albums come back sorted by title in ascending order, which fixes the grid order and
        // decides which row wins when titles repeat.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns,
                null, null, sortOrder);
        if (cursor != null) {
            // An empty cursor leaves the previous list, adapter and views as they were; the cursor
            // is still closed below.
            if (cursor.moveToFirst()) {
                // Cleared before refilling, so repeated loads replace the list instead of
                // appending to it.
                album_list_data_main.clear();
                do {
                    int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String temp_album_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    String temp_album_art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    int no_of_songs = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, temp_id);

                    Bitmap bitmap = null;
                    try {
                        //Display the Album Art
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), albumArtUri);
                        // Every cover is scaled to 100x100 pixels with filtering, so all bitmaps
                        // held in the list share one small size.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    }catch (FileNotFoundException exception){
                        exception.printStackTrace();
                        // An album without an art file gets the bundled no_album_art drawable
                        // instead, so each item carries a bitmap.
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_album_art);
                    }catch (IOException e){
                        e.printStackTrace();
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_album_art);
                    }

                    /*Checking for duplicates*/
                    boolean isExist = false;
                    // Linear scan for an exact, case-sensitive title match; because rows arrive
                    // sorted, the first album with a given title is kept and later ones are
                    // dropped.
                    for(int i=0;i<album_list_data_main.size();i++) {
                        if (album_list_data_main.get(i).getAlbum_title().equals(temp_album_title)) {
                            /*It is same*/
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        // Label wording: 1 gives "1 song", any other count, including 0, gives
                        // e.g. "3 songs".
                        if(no_of_songs==1){
                            album_list_data_main.add(new AlbumListData(temp_id, temp_album_title, temp_album_art,bitmap,no_of_songs+" song"));
                        }else{
                            album_list_data_main.add(new AlbumListData(temp_id, temp_album_title, temp_album_art,bitmap,no_of_songs+" songs"));
                        }
                    }

                } while (cursor.moveToNext());
                // Same list object as album_list_data_main, not a copy, so the grid and the click
                // handler share it.
                currentAlbumList = album_list_data_main;

                // Only reachable if the cursor had rows, but the list still cannot be empty here
                // since the first row is never a duplicate; the empty-state branch is kept for the
                // filtered case's symmetry.
                if(currentAlbumList.size()<1){
                    gridView.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    tvNoResult.setText("There is no album in this List");
                    text2.setVisibility(View.VISIBLE);
                    imgNosongsIcon.setVisibility(View.VISIBLE);
                }
                else {
                    gridView.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    imgNosongsIcon.setVisibility(View.GONE);
                    // A fresh adapter is built on each load instead of updating the old one.
                    adapter = new AlbumAdapter_Sub(getActivity(), R.layout.rowitem_albumlist_main, album_list_data_main);
                    gridView.setAdapter(adapter);
                    gridView.setScrollingCacheEnabled(true);
                }
            }
            cursor.close();
        }else{
            Toast.makeText(getActivity(),"No songs are available",Toast.LENGTH_SHORT).show();
        }

    }

    // function to filter the list based on search bar character
    public void filterList(CharSequence cs){
        // Case-insensitive substring match; titles shorter than the query are skipped since they
        // cannot contain it, and an empty query matches every album.
        int textlength = cs.length();
        //create temp array
        ArrayList<AlbumListData> tempArrayList = new ArrayList<>();
        for(AlbumListData c: album_list_data_main){
            if (textlength <= c.getAlbum_title().length()) {
                if (c.getAlbum_title().toLowerCase().contains(cs.toString().toLowerCase())) {
                    tempArrayList.add(c);
                }
            }
        }
        // With no match, the grid is hidden but currentAlbumList and the adapter are left as they
        // were, so the hidden grid still matches its list.
        if(tempArrayList.size()<1){
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
        }else{
            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);

            //add the new values to the list
            currentAlbumList = tempArrayList;

            //Call album Adapter
            adapter2 = new AlbumAdapter_Sub(getActivity(),R.layout.rowitem_albumlist_main, tempArrayList);
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setAdapter(adapter2);
        }
    }
}
