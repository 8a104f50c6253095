/*
 * Shows the device's audio artists from the MediaStore as a grid, one cell per distinct trimmed
 * artist name with a track-count label, and opens ArtistDetailsActivity with the tapped name. The
 * load runs through the same visibility handshake as the albums screen: setUserVisibleHint loads
 * at once when the fragment is resumed, otherwise onCreateView does it. updateartistdetails shows
 * a progress dialog, asks for storage permissions on API 23 and later, queries on the calling
 * thread and fills artist_list_data_main; LoadAllArtists does the same query in an AsyncTask and
 * binds the grid in onPostExecute. filterList narrows the full list, and currentArtistList tracks
 * the list behind the grid for click lookups.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.ralbeza.mxaudioplayer.adapter.ArtistAdapter_Sub;
import com.ralbeza.mxaudioplayer.objects.ArtistModel;
import com.ralbeza.mxaudioplayer.subactivity.ArtistDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends Fragment {


    private String adUnitID;
    private ImageView imgNosongsIcon;

    /**
     * gridView, adapter, adapter2 and currentArtistList are package-visible, unlike the other
     * fields.
     */
    GridView gridView;
    ArrayAdapter<ArtistModel> adapter;

    private TextView tvNoResult;
    private TextView text2;
    ArrayAdapter<ArtistModel> adapter2;
    /*
    Declare all objects
    */
    private ArrayList<ArtistModel> artist_list_data_main = new ArrayList<>();
    /**
     * The list behind the grid's current adapter; onItemClick indexes it by position.
     */
    ArrayList<ArtistModel> currentArtistList;

    /**
     * Trimmed names already added during one load, used to drop repeats; cleared before and after
     * each load so it holds nothing between loads.
     */
    private List<String> artistNamesList = new ArrayList<>();
    /**
     * Created on first load and reused; shown for the duration of a load.
     */
    private ProgressDialog mSpinner;
    private boolean fragmentResume=false;
    private boolean fragmentVisible=false;
    private boolean fragmentOnCreated =false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_artists, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        tvNoResult = (TextView)rootView.findViewById(R.id.text1);
        text2 = (TextView)rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView)rootView.findViewById(R.id.imgNosongsIcon);
        gridView.requestFocus();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the activity's menu is open, a tap only closes it instead of opening the
                // artist.
                if(((PlayerLibraryMainActivity) getActivity()).isMenuVisible()){
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                }else{
                    Intent intentProjectMain = new Intent(getActivity(), ArtistDetailsActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Reads from currentArtistList so a tap on a filtered grid sends the filtered
                    // artist.
                    intentProjectMain.putExtra( "artist_name",currentArtistList.get(position).getArtistName());
                    startActivity(intentProjectMain);
                }
            }
        });

        // The visible hint arrived before the views existed, so the load runs here; any exception
        // is swallowed.
        if(!fragmentResume && fragmentVisible){
            try {
                updateartistdetails();
            }catch (Exception e){

            }
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hint true and resumed: load now. Hint true before resume: defer to onCreateView. Hint
        // false after an earlier hint: clear the pending flags.
        if (isVisibleToUser  && isResumed())   // only at fragment screen is resumed
        {
            fragmentResume=true;
            fragmentVisible=false;
            fragmentOnCreated =true;
            updateartistdetails();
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

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStop() {
        super.onStop();

    }


    //Function to get Artist Details

    private void updateartistdetails() {
        // Lazy creation needs getActivity(), so the dialog cannot be built as a field initialiser.
        if (mSpinner == null) {
            mSpinner = new ProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }
        mSpinner.show();

        artistNamesList.clear();

        try {
            // Runtime permission requests exist only from API 23, so older versions go straight to
            // the query.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkIfAlreadyhavePermission()) {  //Requesting for required permissions
                    // requestPermissions returns at once, so the query below runs without waiting
                    // for the user's answer; a failure there is caught and logged by the catch
                    // below.
                    requestForSpecificPermission();
                }
            }

            String[] columns = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
            String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

            // Artists come back sorted by name in ascending order, which fixes the grid order and
            // which row wins when names repeat.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns,
                    null, null, sortOrder);
            if (cursor != null) {
                // An empty cursor leaves the previous list and views unchanged.
                if (cursor.moveToFirst()) {
                    // Cleared before refilling so repeated loads replace rather than append.
                    artist_list_data_main.clear();
                    do {
                        int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                        String temp_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        int no_of_tracks = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                        // Null or empty names are skipped, and repeats are found by trimmed name:
                        // "Abba" then "Abba " keeps only the first, though the kept item stores
                        // its untrimmed name.
                        if ((temp_artist != null && !temp_artist.isEmpty()) && !artistNamesList.contains(temp_artist.trim())) {
                            artistNamesList.add(temp_artist.trim());
                            // Label wording: 1 gives "1 song", any other count, including 0, gives
                            // e.g. "4 songs".
                            if (no_of_tracks == 1) {
                                artist_list_data_main.add(new ArtistModel(temp_id, temp_artist, no_of_tracks + " song"));
                            } else {
                                artist_list_data_main.add(new ArtistModel(temp_id, temp_artist, no_of_tracks + " songs"));
                            }
                        }
                    } while (cursor.moveToNext());

                    // The dedupe list is only needed during the scan, so it is emptied once the
                    // list is built.
                    artistNamesList.clear();
                    // Same list object as artist_list_data_main, not a copy.
                    currentArtistList = artist_list_data_main;

                    // An empty result can happen here when every row had a null or empty name.
                    if (currentArtistList.size() < 1) {
                        gridView.setVisibility(View.GONE);
                        tvNoResult.setVisibility(View.VISIBLE);
                        text2.setVisibility(View.VISIBLE);
                        imgNosongsIcon.setVisibility(View.VISIBLE);
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        tvNoResult.setVisibility(View.GONE);
                        text2.setVisibility(View.GONE);
                        imgNosongsIcon.setVisibility(View.GONE);
                        adapter = new ArtistAdapter_Sub(getActivity(), R.layout.rowitem_artistlist_main, artist_list_data_main);
                        gridView.setAdapter(adapter);
                    }
                }
                cursor.close();
            }else{
                Toast.makeText(getActivity(),"No songs are available",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismissed also when the query threw, e.g. before storage permission was given.
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
    }

    /**
     * Asks for all three permissions in one dialog with request code 101; the answer is delivered
     * to the host activity, since the activity is passed.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.WRITE_SETTINGS,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Returns true as soon as any one of the three permissions is granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With none of the three granted, it returns false and updateartistdetails asks for them.
        if (result == PackageManager.PERMISSION_GRANTED || result1 == PackageManager.PERMISSION_GRANTED || result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    // function to filter the list based on search bar character
    public void filterList(CharSequence cs){
        int textlength = cs.length();
        //create temp array
        ArrayList<ArtistModel> tempArrayList = new ArrayList<>();
        for(ArtistModel c: artist_list_data_main){
            if (textlength <= c.getArtistName().length()) {
                if (c.getArtistName().toLowerCase().contains(cs.toString().toLowerCase())) {
                    tempArrayList.add(c);
                }
            }
        }
        // With no match, the grid is hidden and the message set, while currentArtistList and the
        // adapter stay as they were.
        if(tempArrayList.size()<1){
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
            tvNoResult.setText("There is no Artist in this List");
        }else{
            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);

            //add the new values to the list
            currentArtistList = tempArrayList;

            //Call artist Adapter
            adapter2 = new ArtistAdapter_Sub(getActivity(),R.layout.rowitem_artistlist_main, tempArrayList);
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setAdapter(adapter2);
        }
    }
    /**
     * Async version of the load: the dialog is shown here on the calling thread and dismissed in
     * onPostExecute once the grid is bound.
     */
    private void loadArtistsAsync() {
        if (mSpinner == null) {
            mSpinner = new ProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }
        mSpinner.show();
        new LoadAllArtists().execute();
    }
    private class LoadAllArtists extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            artistNamesList.clear();
        String[] columns = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
        String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns,
                null, null, sortOrder);
            if (cursor != null) {
                // An empty cursor leaves the previous list in place, and onPostExecute then binds
                // that list again.
                if (cursor.moveToFirst()) {
                    artist_list_data_main.clear();
                    do {
                        int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                        String temp_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        int no_of_tracks = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                        if ((temp_artist != null && !temp_artist.isEmpty()) && !artistNamesList.contains(temp_artist.trim())) {
                            artistNamesList.add(temp_artist.trim());
                            if (no_of_tracks == 1) {
                                artist_list_data_main.add(new ArtistModel(temp_id, temp_artist, no_of_tracks + " song"));
                            } else {
                                artist_list_data_main.add(new ArtistModel(temp_id, temp_artist, no_of_tracks + " songs"));
                            }
                        }
                    } while (cursor.moveToNext());

                    artistNamesList.clear();
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            artistNamesList.clear();
            currentArtistList = artist_list_data_main;

            if (currentArtistList.size() < 1) {
                gridView.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                imgNosongsIcon.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                imgNosongsIcon.setVisibility(View.GONE);
                adapter = new ArtistAdapter_Sub(getActivity(), R.layout.rowitem_artistlist_main, artist_list_data_main);
                gridView.setAdapter(adapter);
            }
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
        }
    }


}
