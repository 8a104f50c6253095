/*
 * Lets the user pick audio tracks on the device and add them to one playlist stored through
 * DBHelper. onCreate reads the playlist id, the playlist name and an optional array of titles to
 * leave out from the intent extras. It then wires the header buttons and starts LoadSongs, which
 * queries the media store off the main thread and fills track_list_data. Each TrackListData's
 * visible flag marks it as selected: select-all and each row's circle flip it, and setAddActive
 * enables the add button while any track is marked. TrackInsertDilaog then writes every marked
 * track and reports the count in a dialog whose buttons keep or undo the additions and close the
 * screen.
 */
package com.ralbeza.mxaudioplayer.subactivity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.Ultils;

import java.util.ArrayList;

public class AddSongActivity extends Activity {

    private ListView listview_add_songs;
    private AddSongsAdapter adapter;
    private LinearLayout liAddingSongs, liSlectAll;
    /**
     * Master list of loaded tracks, shared by LoadSongs, the adapter, the selection listeners and
     * TrackInsertDilaog; each element's isVisible flag records whether that track is selected.
     */
    private ArrayList<TrackListData> track_list_data;
    private ArrayList<TrackListData> currentTrackList;
    private ArrayList<Boolean> booleanArray = null;
    /**
     * Titles to leave out of the query, read from the "songsIds" extra; stays null when the extra
     * is missing.
     */
    private String[] songsIDs;
    /**
     * Select-all toggle state, changed only by the select-all button, so row taps do not update it
     * and the next press still follows this flag.
     */
    boolean isCheck = false;

    private static TextView tvSelectAll, tvAdd;
    private static ImageView imgAdd, imgSlectAll;

    public int playlistId;
    private String playlistName;
    /**
     * One progress dialog shared by both background tasks: each task shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private ProgressDialog mSpinner;
    ArrayList<String> slectedSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs);

        final ActionBar actionBar = getActionBar();
        mSpinner = new ProgressDialog(AddSongActivity.this);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);
        // set the typeface
        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

        appTitile.setText("Add Songs");

        RelativeLayout back = (RelativeLayout) findViewById(R.id.imgBack);

        back.setVisibility(View.VISIBLE);

        listview_add_songs = (ListView) findViewById(R.id.listview_add_songs);

        booleanArray = new ArrayList<>();
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgSlectAll = (ImageView) findViewById(R.id.imgSlectAll);
        liAddingSongs = (LinearLayout) findViewById(R.id.liAddingSongs);
        liSlectAll = (LinearLayout) findViewById(R.id.liSlectAll);

        slectedSong = new ArrayList<>();

        track_list_data = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("songsIds"))
                songsIDs = bundle.getStringArray("songsIds");
            // If these keys are missing from the extras, playlistId is 0 and playlistName is null.
            this.playlistId = bundle.getInt("playlistId");
            this.playlistName = bundle.getString("playlistName");

        }

        liAddingSongs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new TrackInsertDilaog().execute();
            }
        });
        // setOnClickListener makes a view clickable, so this call must come after it to keep
        // adding disabled until a track is selected.
        liAddingSongs.setClickable(false);

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddSongActivity.this.finish();
            }
        });
        liSlectAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press marks every track and enables adding, and the next press clears
                // every mark and disables it. If loading found no tracks, adapter is still null,
                // and the resulting exception is swallowed by the empty catch.
                try {
                    if (!isCheck) {
                        isCheck = true;
                        liAddingSongs.setClickable(true);
                        imgSlectAll.setBackgroundResource(R.drawable.circle_select);
                        tvSelectAll.setTextColor(Color.WHITE);
                        imgAdd.setBackgroundResource(R.drawable.addto_list);
                        tvAdd.setTextColor(Color.WHITE);
                        for (int k = 0; k < track_list_data.size(); k++) {
                            track_list_data.get(k).setVisible(true);
                        }
                    } else {
                        isCheck = false;
                        liAddingSongs.setClickable(false);
                        imgSlectAll.setBackgroundResource(R.drawable.circle_blank);
                        tvSelectAll.setTextColor(Color.parseColor("#5e5e5e"));
                        imgAdd.setBackgroundResource(R.drawable.plus_add);
                        tvAdd.setTextColor(Color.parseColor("#5e5e5e"));
                        for (int k = 0; k < track_list_data.size(); k++) {
                            track_list_data.get(k).setVisible(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        // Loading starts only after the views and listeners are set up, because its onPostExecute
        // fills listview_add_songs and dismisses mSpinner.
        new LoadSongs(this).execute();

    }

    public class LoadSongs extends AsyncTask<Void, Void, Void> {

        Context context;

        public LoadSongs(Context cnxt) {
            this.context = cnxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // On API 23 and up, a request is made when none of the three permissions is
                // granted. requestPermissions returns at once, so the query below runs with
                // whatever is granted at that moment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkIfAlreadyhavePermission()) {
                    requestForSpecificPermission();
                }

                // The index comments give positions in this projection, but the rows below look up
                // each column by name.
                String[] columns = { MediaColumns._ID,// 0
                        AudioColumns.ALBUM_ID,// 1
                        AudioColumns.TITLE,// 2
                        AudioColumns.ARTIST,// 3
                        AudioColumns.ALBUM,// 4
                        AudioColumns.DATA,// 5
                        MediaColumns.DURATION, // 6
                };
                /* query to get cursor from mediaprovider */
                Cursor cursor;
                // Example with three titles: the loop builds "(?,?,?," and the substring drops the
                // last comma. The closing ")" then gives "title NOT IN (?,?,?)", with songsIDs
                // bound as the arguments.
                if (songsIDs != null && songsIDs.length > 0) {
                    // one placeholder per excluded title
                    String mm = "(";
                    for (int k = 0; k < songsIDs.length; k++) {
                        mm += "?,";
                    }
                    mm = mm.substring(0, mm.lastIndexOf(','));
                    mm += ")";
                    String selection = AudioColumns.TITLE + " NOT IN " + mm;
                    cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection, songsIDs, null);
                } else {
                    cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                }

                // moveToFirst is false for an empty result, so no rows are read and onPostExecute
                // shows the empty-list dialog.
                if ((cursor != null) && (cursor.moveToFirst())) {

                    // Earlier rows are dropped before the list is refilled.
                    track_list_data.clear();
                    do {
                        // A failure on one row skips only that row. Examples are a null duration,
                        // which Long.parseLong rejects, or a path with no dot, where substring(-1)
                        // throws.
                        try {
                            if (AudioColumns.DURATION != null) {
                                int temp_id = cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));

                                long temp_dur = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaColumns.DURATION)));
                                int temp_album_id = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
                                String temp_title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
                                String temp_artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
                                String temp_album = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
                                String temp_path = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));

                                String mDuration;
                                // The duration is in milliseconds. For 3725000, seconds are 3725 %
                                // 60 = 5, minutes are 62 % 60 = 2 and hours are 1, giving
                                // "01:02:05". For 245000 there are no hours, giving "04:05". Hours
                                // wrap at 24.
                                long seconds = (temp_dur / 1000) % 60;
                                long minutes = (temp_dur / (1000 * 60)) % 60;
                                long hours = (temp_dur / (1000 * 60 * 60)) % 24;
                                mDuration = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
                                // The extension keeps its dot: "/music/a.mp3" gives ".mp3".
                                String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                                String temp_albumArtUri = uri.toString();
                                track_list_data.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, mDuration,
                                        temp_extension, temp_albumArtUri));
                                // booleanArray grows in step with track_list_data, one false entry
                                // per added row.
                                booleanArray.add(false);
                            }
                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
            }
            // Any exception above is swallowed, so the list keeps whatever rows were added before
            // it.
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // currentTrackList refers to the same list object, not a copy. An empty result shows
            // the message dialog with count 0 instead of building the adapter.
            currentTrackList = track_list_data;
            if (currentTrackList.size() < 1) {
                showCustomDialog(0);
            } else {
                adapter = new AddSongsAdapter(context, R.layout.rowitem_add_list, booleanArray);

                listview_add_songs.setSmoothScrollbarEnabled(true);
                listview_add_songs.setAdapter(adapter);

            }
            mSpinner.dismiss();
        }
    }

    /**
     * Returns true when at least one of the three permissions is granted, not only when all three
     * are.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED || result2 == PackageManager.PERMISSION_GRANTED
                || result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        ActivityCompat
                .requestPermissions(this, new String[] { Manifest.permission.WRITE_SETTINGS,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
    }

    /**
     * Called after each row tap; it gives the add button the same styling switch that select-all
     * uses.
     */
    private void setAddActive() {
        if (isAnyValueTrue()) {
            liAddingSongs.setClickable(true);
            imgAdd.setBackgroundResource(R.drawable.addto_list);
            tvAdd.setTextColor(Color.WHITE);
        } else {
            liAddingSongs.setClickable(false);
            imgAdd.setBackgroundResource(R.drawable.plus_add);
            tvAdd.setTextColor(Color.parseColor("#5e5e5e"));
        }
    }

    /**
     * Linear scan that stops at the first selected track; returns false for an empty list.
     */
    public boolean isAnyValueTrue() {
        for (TrackListData modal : track_list_data) {
            if (modal.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts every selected track into the playlist on a background thread, then reports how many
     * inserts succeeded.
     */
    public class TrackInsertDilaog extends AsyncTask<Void, Void, Integer> {
        private int songId, trackId;
        private String title, album, artist, path, uri, duration, extension;
        private DBHelper mydb;

        /**
         * The add button uses this constructor; the track fields are filled for each track inside
         * doInBackground.
         */
        public TrackInsertDilaog() {
            mydb = DBHelper.getInstance(AddSongActivity.this);
        }

        public TrackInsertDilaog(String playlistName, Integer songId, Integer trackId, Integer groupPosition, String title, String album,
                String artist, String duration, String extension, String uri) {
            this.songId = songId;
            this.trackId = trackId;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.uri = uri;
            this.duration = duration;
            this.extension = extension;
            mydb = DBHelper.getInstance(AddSongActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            boolean b;
            int count = 0;
            // For each selected track the fields are overwritten before the insert, so after the
            // loop they hold the last one. The track's album id goes in the trackId slot. Only
            // inserts for which DBHelper returns true are counted, so five selected tracks with
            // one rejected return 4.
            for (int kk = 0; kk < track_list_data.size(); kk++) {
                TrackListData modal = track_list_data.get(kk);
                if (modal.isVisible()) {
                    this.songId = modal.getSong_id();
                    this.trackId = modal.getAlbum_id();
                    this.title = modal.getTitle();
                    this.album = modal.getAlbum();
                    this.artist = modal.getArtist();
                    this.path = modal.getPath();
                    this.duration = modal.getDuration();
                    this.extension = modal.getExtension();
                    this.uri = modal.getAlbumArt();
                    b = mydb.insertSongs(this.songId, this.trackId, playlistId, this.title, this.album, this.artist, this.path, this.duration,
                            this.extension, this.uri);
                    if (b) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            mSpinner.dismiss();
            // This call resolves to the task's own showCustomDialog, not the activity's, so the
            // cancel button stays visible.
            showCustomDialog(count);
        }

        /**
         * Uses the same layout as the activity's dialog but adds an undo path. Cancel deletes
         * every track still marked selected from the playlist, clears Ultils.isSongAddedToPlaylist
         * and closes the screen, while OK sets the flag and closes. The dialog is not cancelable,
         * so one of the two buttons must be pressed.
         */
        private void showCustomDialog(final int count) {
            // custom dialog
            final Dialog dialog = new Dialog(AddSongActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_message_dialog);
            dialog.setCancelable(false);

            TextView text_msg = (TextView) dialog.findViewById(R.id.text_msg);
            text_msg.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
            if (count == 0)
                text_msg.setText("No songs are available to add to " + playlistName + " playlist.");
            else
                text_msg.setText(count + " song(s) has been added to " + playlistName + " playlist.");
            Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
            Button btnCancelSong = (Button) dialog.findViewById(R.id.btnCancelSong);
            btnCancelSong.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int kk = 0; kk < track_list_data.size(); kk++) {
                        TrackListData modal = track_list_data.get(kk);
                        if (modal.isVisible()) {
                            mydb.deleteSong(modal.getSong_id(), playlistId);
                        }
                    }
                    Ultils.isSongAddedToPlaylist = false;
                    dialog.dismiss();
                    AddSongActivity.this.finish();
                }
            });
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ultils.isSongAddedToPlaylist = true;
                    AddSongActivity.this.finish();
                    dialog.dismiss();
                }

            });

            dialog.show();
        }

    }

    /**
     * Row adapter backed directly by track_list_data, so changes made to that list appear after
     * notifyDataSetChanged.
     */
    private class AddSongsAdapter extends ArrayAdapter<TrackListData> {

        private Context _context;
        private ArrayList<Boolean> booleanArray = null;

        public AddSongsAdapter(Context context, int resource, ArrayList<Boolean> arr) {

            super(context, resource, track_list_data);
            _context = context;
            booleanArray = arr;

        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position1, View convertView, ViewGroup parent) {
            Holder holder;

            // A row view is inflated only when none is recycled. Its views are cached in a Holder
            // set as the tag, and a reused row gets them back from the tag.
            if (convertView == null) {
                holder = new Holder();
                holder.position = position1;

                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rowitem_add_list, null);

                holder.tvSongTit = (TextView) convertView.findViewById(R.id.tvSongTit);
                holder.tvSongTit.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

                holder.tvSongArtist = (TextView) convertView.findViewById(R.id.tvSongArtist);
                holder.tvSongArtist.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

                holder.imgCircleSelect = (ImageView) convertView.findViewById(R.id.imgCircleSelect);

                convertView.setTag(holder);

                holder.tvSongTit.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
                holder.tvSongArtist.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

            } else {

                holder = (Holder) convertView.getTag();
            }

            final TrackListData modal = track_list_data.get(position1);

            holder.tvSongTit.setText(modal.getTitle());
            holder.tvSongArtist.setText(modal.getArtist());
            if (modal.isVisible()) {
                holder.imgCircleSelect.setBackgroundResource(R.drawable.circle_select);
            } else {
                holder.imgCircleSelect.setBackgroundResource(R.drawable.circle_blank);
            }

            // The listener is replaced on every bind, so a recycled view toggles the track now at
            // this position. A tap flips that track's selection, writes it back, redraws the list
            // and updates the add button.
            holder.imgCircleSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        if (modal.isVisible())
                            modal.setVisible(false);
                        else
                            modal.setVisible(true);
                        track_list_data.set(position1, modal);
                        AddSongsAdapter.this.notifyDataSetChanged();
                        setAddActive();
                    } catch (Exception e) {
                    }

                }
            });
            holder.position = position1;
            return convertView;

        }

        /**
         * Caches one row's views so that findViewById is not repeated on each bind.
         */
        class Holder {
            TextView tvSongTit, tvSongArtist;
            ImageView imgCircleSelect;
            int position;
        }
    }

    /**
     * Activity-level message dialog, used when loading finds no tracks. With count 0 the cancel
     * button is hidden, which leaves OK: it sets Ultils.isSongAddedToPlaylist and finishes the
     * screen.
     */
    private void showCustomDialog(final int count) {
        // custom dialog
        final Dialog dialog = new Dialog(AddSongActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCancelable(false);

        TextView text_msg = (TextView) dialog.findViewById(R.id.text_msg);
        text_msg.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        Button btnCancelSong = (Button) dialog.findViewById(R.id.btnCancelSong);
        if (count == 0) {
            text_msg.setText("No songs are available to add to " + playlistName + " playlist.");
            btnCancelSong.setVisibility(View.GONE);
        } else
            text_msg.setText(count + " song(s) has been added to " + playlistName + " playlist.");
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Ultils.isSongAddedToPlaylist = true;
                AddSongActivity.this.finish();
                dialog.dismiss();
            }

        });

        dialog.show();
    }
}
