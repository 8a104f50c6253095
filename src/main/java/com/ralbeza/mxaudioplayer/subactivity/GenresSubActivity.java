/*
 * Lists the songs of one media-store genre, picked by the "id" extra, and keeps a bottom bar in
 * step with the playback service for the current track. onCreate wires the views, and
 * loadSelectedGenres reads the genre members into track_list_data2, which backs the list adapter.
 * A row tap passes that list and position to setTrackListData, which plays it through the service
 * for the running SDK level: AudioPlayerService above KitKat, AudioPlayerServiceBelowLevel
 * otherwise. The binding is asked for in onCreate and onResume and dropped in onStop; a play asked
 * for before the connection sets playOnConnect, and onServiceConnected carries it out. A receiver
 * registered from onResume to onPause moves the bottom bar when a track completes and shows a
 * progress dialog while buffering, and track_list_data1 with trackIndex is the queue state all
 * these paths share.
 */
package com.ralbeza.mxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.PlayerMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.TrackAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AdMobUtil;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Each instance registers itself with the AppManager singleton in onCreate and hands itself back
 * to it in onDestroy.
 */
public class GenresSubActivity extends Activity {

    /**
     * At most one of these is set, by onServiceConnected, according to the SDK level; null means
     * no connection yet, which the play paths and bindBackgroundService check.
     */
    private AudioPlayerService audioPlayerService;
    private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;

    private ImageView bottom_album_art;
    private TextView bottomTitle;
    /**
     * Being static, these hold the views of the most recently created instance of this activity.
     */
    public static ImageView bottom_btn_pause, bottom_btn_play, bottom_btn_next;

    private String APP_LINK;
    private FragmentManager fm;

    private boolean isShuffle;
    private boolean isRepeat;
    /**
     * Position in track_list_data1 of the track the bottom bar shows; it comes from the service,
     * from a row tap, or from the TRACK_INDEX_KEY extra of a COMPLETE broadcast.
     */
    private int trackIndex;

    /**
     * track_list_data2 holds this genre's songs and backs the adapter; track_list_data1 is the
     * queue handed to the service, either this list or the service's own queue, and stays null
     * until setTrackListData or the service sets it.
     */
    private ArrayList<TrackListData> track_list_data1, track_list_data2 = new ArrayList<>();
    private ArrayAdapter<TrackListData> adapter;
    /**
     * Created on the first ON_BUFFER_START broadcast and reused after that.
     */
    private ProgressDialog dialog;

    private boolean isActive = false;
    private AppManager appManager;
    private PlayerPref preff;
    private LinearLayout liAlbumTrans;
    private ListView lvMenu;
    private int id;
    private ListView listView;
    private String genresName;
    private TextView tvNoResult, text2;
    private ImageView imgNosongsIcon;


    /**
     * Redraws the rows so that selection flags changed while paused show, asks for a bind if no
     * service field is set, and registers the receiver for the five player actions that onPause
     * unregisters.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        IntentFilter filter = new IntentFilter();
        bindBackgroundService();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            registerReceiver(playerStateReceiver, filter);
        } else {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            registerReceiver(playerStateReceiver, filter);
        }
        // While playing, the play button is hidden and the pause button shows the pause icon;
        // otherwise the same button shows the play icon, so one view works as the toggle.
        try {
            if (preff.isPlay()) {
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setImageResource(R.drawable.pause3);
            } else {
                bottom_btn_pause.setImageResource(R.drawable.play3);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch absorbs that.
        try {
            if (playerStateReceiver != null)
                unregisterReceiver(playerStateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up a custom action bar titled with the "genres_name" extra, wires the bottom bar, then
     * loads the genre whose media-store id comes from the "id" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genres_sub_frag);
        preff = new PlayerPref(GenresSubActivity.this);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);
        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        RelativeLayout imgBack = (RelativeLayout) findViewById(R.id.imgBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        genresName = getIntent().getStringExtra("genres_name");
        appTitile.setText(genresName);
        // With no "id" extra this is 0, and the members of genre 0 are queried.
        id = intent.getIntExtra("id", 0);
        Log.e("id", "get value==========" + id);
        Log.e("GenresSub", "get Value=====" + genresName);
        // The bind is asynchronous; onServiceConnected arrives later on the main thread, after
        // onCreate has found every view it touches.
        bindBackgroundService();
        tvNoResult = (TextView) findViewById(R.id.text1);
        bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        bottomTitle.setSelected(true);
        bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
        bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
        bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
        bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

        bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songPlayPause();
            }
        });

        bottom_album_art.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerMainScreen();
            }
        });
        bottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerMainScreen();
            }
        });

        // Plays the current queue from trackIndex and swaps this button for the pause button.
        bottom_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songPlayFirstTime();
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setVisibility(View.VISIBLE);
            }
        });

        bottom_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextSongPlay();
            }
        });

        appManager = AppManager.getInstance();
        appManager.addActivity(this);
        fm = getFragmentManager();

        listView = (ListView) findViewById(R.id.geners_subList);
        text2 = (TextView) findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) findViewById(R.id.imgNosongsIcon);

        // Position i indexes track_list_data2 directly, because the adapter is built over that
        // same list; the tap makes it the queue and plays that position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setTrackListData(track_list_data2, i);
            }
        });

        // Shares the file at the row's path; returning true consumes the event, so no click
        // follows the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Util.shareAudio(GenresSubActivity.this, track_list_data2.get(i).getPath());
                return true;
            }
        });

        // Must come after listView, tvNoResult, text2 and imgNosongsIcon are found, since it sets
        // their visibility; the query runs on the main thread.
        loadSelectedGenres(id);

        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
        AdView banner_ad = (AdView) findViewById(R.id.adView);
        AdMobUtil.loadBanner(banner_ad);
    }

    /**
     * Opens the full player screen from the bottom bar's art or title.
     */
    private void showPlayerMainScreen() {
        try {
            PlayerPref playerPref = new PlayerPref(GenresSubActivity.this);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                // If the saved playing song is the one at trackIndex, the player reopens on the
                // service's own queue and index with from_service true, so playback carries on.
                // Otherwise it starts this queue from index 0. While no queue is set,
                // track_list_data1 is null, the get throws, and the catch decides.
                if (playerPref.getPlaySongId() == track_list_data1.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(GenresSubActivity.this, PlayerMainActivity.class);
                    play_intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
                    play_intent.putExtra("index", AudioPlayerService.trackIndex);
                    play_intent.putExtra("from_service", true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(GenresSubActivity.this, PlayerMainActivity.class);
                    // NEW_TASK with CLEAR_TASK clears any task the player screen would join before
                    // starting it, whereas the service-queue path keeps the back stack.
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                    intentProjectMain.putExtra("from_service", false);
                    intentProjectMain.putExtra("index", 0);

                    startActivity(intentProjectMain);
                }
            } else {
                // The same choice, made against the older service's queue and index.
                if (playerPref.getPlaySongId() == track_list_data1.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(GenresSubActivity.this, PlayerMainActivity.class);
                    play_intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
                    play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
                    play_intent.putExtra("from_service", true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(GenresSubActivity.this, PlayerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                    intentProjectMain.putExtra("from_service", false);
                    intentProjectMain.putExtra("index", 0);
                    startActivity(intentProjectMain);
                }
            }
        } catch (Exception e) {
            // When the queue is null or empty, nothing opens; otherwise it starts from index 0.
            if (track_list_data1 != null && track_list_data1.size() > 0) {
                Intent intentProjectMain = new Intent(GenresSubActivity.this, PlayerMainActivity.class);
                intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                intentProjectMain.putExtra("from_service", false);
                intentProjectMain.putExtra("index", 0);
                startActivity(intentProjectMain);
            }
        }
    }


    /**
     * Queries the genre members sorted by title, turns each row into a TrackListData appended to
     * track_list_data2 without clearing it first, then shows the list or the empty-state views and
     * builds the adapter.
     */
    private void loadSelectedGenres(int id) {
        Log.e("GenresSubFrag", "total song size===========" + track_list_data2.size());
        String[] column_songs = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DURATION};

        // "external" selects the genres table of the external storage volume.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
        // Every member song that has an album.
        final String selection = "album IS NOT NULL";
        final String orderBy = MediaStore.Audio.Media.TITLE;

        Cursor cursor_songs = getContentResolver().query(uri, column_songs, selection, null, orderBy);

        // moveToFirst is false on an empty result, so the loop body runs only when there is at
        // least one row.
        if (cursor_songs.moveToFirst()) {
            do {
                // A row that fails any step is skipped by the empty catch and the loop moves on,
                // for example a null or non-numeric duration, which Long.parseLong rejects, or a
                // path with no dot, where substring(-1) throws.
                try {
                    if (MediaStore.Audio.AudioColumns.DURATION != null) {
                        long temp_dur = Long.parseLong(cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                        int temp_id =  cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                        int temp_album_id = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        String temp_title = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        String temp_artist = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        String temp_album = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        String temp_path = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                        // For example, 245000 ms is 245 s, which gives second 5 and minute 4,
                        // formatted "04:05"; a track of an hour or more also shows its hours,
                        // e.g. "01:02:05".
                        long second = (temp_dur / 1000) % 60;
                        long minute = (temp_dur / (60 * 1000)) % 60;
                        // Hours wrap at 24, so 90000000 ms (25 hours) formats as "01:00:00".
                        long hour = (temp_dur / (60 * 60 * 1000)) % 24;

                        String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);

                        // The extension keeps its dot, so "/music/song.mp3" gives ".mp3".
                        String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                        String temp_albumArtUri = uri.toString();

                        track_list_data2.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri));
                    }
                    Log.e("GenresSubFrag", "total song size===========" + track_list_data2.size());
                } catch (Exception ex) {
                }
            } while (cursor_songs.moveToNext());
        }
        cursor_songs.close();
        if (track_list_data2.size() < 1) {
            listView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
            Log.e("GenresSubFrag", "total song size===========" + track_list_data2.size());

        } else {
            // A non-empty list goes to setTrackListData, which fills the bottom bar from the
            // service's queue when the service holds one, otherwise from the first song here.
            setTrackListData(track_list_data2);
            listView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);
        }
        // The adapter is built in both cases, so it is non-null once onCreate has run.
        adapter = new TrackAdapter(this, R.layout.rowitem_tracklist, track_list_data2);
        listView.setAdapter(adapter);
    }

    /**
     * Both binding and unbinding go through the application context, which unbindService needs so
     * that it matches the context that bound.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // and the catch absorbs that. The fields are cleared so that onResume binds again.
            getApplicationContext().unbindService(serviceConnection);
            audioPlayerService = null;
            audioPlayerServiceBelowLevel = null;
        } catch (Exception e) {
        }
    }


    /**
     * Pairs with appManager.addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManager.finishActivity(GenresSubActivity.this);
    }

    /**
     * Opens the album-art content Uri for album_id and decodes it at one eighth of each side, so a
     * 512x512 cover comes out at 64x64. When there is no art or the read fails, it returns null,
     * and updateBottomUI shows the placeholder.
     */
    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ContentResolver res = getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return artwork;
    }

    /**
     * Matches the class name against each service the ActivityManager reports as running;
     * Integer.MAX_VALUE puts no limit on how many are listed.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the bottom play button. An exception on this thread is absorbed by the outer
     * catch, but one thrown inside doInBackground is not, because that runs on another thread.
     */
    public void songPlayFirstTime() {
        try {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                // With newTask set, state is only read back from the service and nothing plays.
                // Otherwise play runs on a background thread with the current trackIndex and
                // queue, or, while the service is not connected, once it connects.
                if (newTask) {
                    isShuffle = audioPlayerService.getShuffle();
                    isRepeat = audioPlayerService.getRepeat();
                    trackIndex = audioPlayerService.getTrackIndex();
                    track_list_data1 = audioPlayerService.getTrack();
                    track_list_data1.get(trackIndex).setSelected(true);
                } else if (audioPlayerService == null) {
                    playOnConnect = true;
                } else {
                    // The anonymous task reads the trackIndex and track_list_data1 fields when
                    // doInBackground runs, not when the task is created.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            audioPlayerService.play(trackIndex, track_list_data1);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            } else {
                // The same three cases, for the older service.
                if (newTask) {
                    isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                    isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                    trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                    track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
                    track_list_data1.get(trackIndex).setSelected(true);
                } else if (audioPlayerServiceBelowLevel == null) {
                    playOnConnect = true;
                } else {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends "play" to the running service, and the bottom pause button uses it as a toggle;
     * nothing happens while this SDK level's service is not running.
     */
    public void songPlayPause() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {

            if (isMyServiceRunning(AudioPlayerService.class)) {

                Intent close_intent = new Intent(GenresSubActivity.this, AudioPlayerService.class);
                close_intent.setAction("play");
                startService(close_intent);

                // startService only queues the "play" action, and the service handles it after
                // this method returns. So the saved playing flag still gives the state from before
                // the action, and the icon shown is the opposite of that state.
                if (preff.isPlay())
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                else
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {

                Intent close_intent = new Intent(GenresSubActivity.this, AudioPlayerServiceBelowLevel.class);
                close_intent.setAction("play");
                startService(close_intent);

                if (preff.isPlay())
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                else
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
            }
        }
    }

    /**
     * Skips ahead only when the service is running, bound here, and the saved flag says it is
     * playing, so a paused player ignores the next button.
     */
    public void nextSongPlay() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class)) {
                if (audioPlayerService != null && preff.isPlay()) {

                    Intent next_intent = new Intent(GenresSubActivity.this, AudioPlayerService.class);
                    next_intent.setAction("next");
                    startService(next_intent);
                }
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                if (audioPlayerServiceBelowLevel != null && preff.isPlay()) {

                    Intent next_intent = new Intent(GenresSubActivity.this, AudioPlayerServiceBelowLevel.class);
                    next_intent.setAction("next");
                    startService(next_intent);
                }
            }
        }
    }

    /**
     * Fills the bottom bar without starting playback. If the service is running and playing or
     * holding a queue, its queue and index win; otherwise _data becomes the queue and its first
     * song shows. A running but unconnected service leaves a null field, which throws, and the
     * catch then takes _data too. If the service is not running, nothing changes. _data must not
     * be empty.
     */
    public void setTrackListData(ArrayList<TrackListData> _data) {
        try {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                if (isMyServiceRunning(AudioPlayerService.class)) {
                    if (audioPlayerService.isPlay() || audioPlayerService.getTrack() != null) {
                        track_list_data1 = audioPlayerService.getTrack();
                        trackIndex = audioPlayerService.getTrackIndex();
                        updateBottomUI(track_list_data1.get(trackIndex));
                    } else {
                        track_list_data1 = _data;
                        updateBottomUI(track_list_data1.get(0));
                    }
                }
            } else {
                if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                    if (audioPlayerServiceBelowLevel.isPlay() || audioPlayerServiceBelowLevel.getTrack() != null) {
                        track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        updateBottomUI(track_list_data1.get(trackIndex));
                    } else {
                        track_list_data1 = _data;
                        updateBottomUI(track_list_data1.get(0));
                    }
                }
            }
        } catch (Exception e) {
            track_list_data1 = _data;
            updateBottomUI(track_list_data1.get(0));
            e.printStackTrace();
        }
    }

    /**
     * Makes _data the queue and plays index, which must lie within it. With a service running,
     * this level's field plays it; while unconnected, the throw sets playOnConnect instead. The
     * bottom bar moves to the track and shows the pause icon at once, before playback begins.
     */
    public void setTrackListData(ArrayList<TrackListData> _data, int index) {
        track_list_data1 = _data;
        trackIndex = index;
        if (isMyServiceRunning(AudioPlayerService.class) || isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(index, track_list_data1);
                } catch (Exception ex) {
                    playOnConnect = true;
                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(index, track_list_data1);
                } catch (Exception ex) {
                    playOnConnect = true;
                }
            }
        } else {
            // Binding completes only after this method returns, so the play below reaches the
            // service only if a field was already set; otherwise it is deferred through
            // playOnConnect.
            bindBackgroundService();
            playMusicAtBottom(index);
        }
        updateBottomUI(track_list_data1.get(index));
        bottom_btn_play.setVisibility(View.GONE);
        bottom_btn_pause.setVisibility(View.VISIBLE);
        bottom_btn_pause.setImageResource(R.drawable.pause3);
    }


    /**
     * Shows the track's title and its album art, or the placeholder when none decodes; the art is
     * read and decoded on the calling thread.
     */
    public void updateBottomUI(TrackListData object) {
        try {
            bottomTitle.setText(object.getTitle());
            Bitmap bitmap = getTrackImage(object.getAlbum_id());
            if (bitmap == null) {
                bottom_album_art.setImageResource(R.drawable.no_album_art);
            } else {
                bottom_album_art.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding through the application context ties it to the app rather than to this activity, and
     * isBind records whether the system accepted the request.
     */
    public void bindBackgroundService() {
        // Only the field for the running SDK level is ever assigned, so the other one stays null,
        // and a bind is asked for while this level's field is null too.
        if (audioPlayerService == null && audioPlayerServiceBelowLevel == null) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
                isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Intent intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
                isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Holds the result of the last bindService request.
     */
    private boolean isBind = false;
    private Boolean newTask = false;
    /**
     * Set when a play was asked for while the service was not connected; onServiceConnected then
     * plays trackIndex of track_list_data1.
     */
    private boolean playOnConnect;

    /**
     * A play call that finds no connected service is left to onServiceConnected, and the bottom
     * bar still moves to the track at index.
     */
    public void playMusicAtBottom(int index) {
        try {
            trackIndex = index;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(trackIndex, track_list_data1);
                } catch (Exception ex) {
                    playOnConnect = true;
                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                } catch (Exception ex) {
                    playOnConnect = true;
                }
            }

            // Runs whether the play call succeeded or was deferred; a null queue or an index
            // outside it ends in the outer catch.
            updateBottomUI(track_list_data1.get(trackIndex));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread while registered. COMPLETE carries the new index as a string under
     * TRACK_INDEX_KEY, so "3" makes trackIndex 3. ON_BUFFER_START shows the progress dialog,
     * ON_PLAY and ON_BUFFER_END dismiss it, and ON_PAUSE does nothing here. After every action the
     * rows are redrawn.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                    // The flag is cleared on the track at the old index before trackIndex moves.
                    track_list_data1.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
                    updateBottomUI(track_list_data1.get(trackIndex));
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {
                    if (dialog == null) {
                        dialog = new ProgressDialog(GenresSubActivity.this, R.style.MyTheme);
                        // The back key can cancel the dialog, but a touch outside it cannot.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    // The one dialog instance is dismissed first if it is already up, then shown
                    // again.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else {
                // Same as above.
                if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                    track_list_data1.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
                    updateBottomUI(track_list_data1.get(trackIndex));
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {
                    if (dialog == null) {
                        dialog = new ProgressDialog(GenresSubActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }
            // Runs after any action, so selection changes reach the visible rows.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * onServiceConnected casts the binder to the PlayerBinder of this level's service and stores
     * the service, runs any deferred play, and then, if the saved flag says playing, takes the
     * service's queue and index and shows the pause button. onServiceDisconnected runs only when
     * the service's process dies, not on unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            } else {
                audioPlayerServiceBelowLevel = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                } else {
                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();

                    if (audioPlayerServiceBelowLevel != null) {
                        // The flag is cleared before play, so a play that throws is not retried on
                        // a later connection.
                        if (playOnConnect) {
                            playOnConnect = false;
                            audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                        }

                        if (preff.isPlay()) {
                            track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
                            trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                            TrackListData obj = track_list_data1.get(trackIndex);
                            if (obj != null)
                                updateBottomUI(obj);
                            bottom_btn_play.setVisibility(View.GONE);
                            bottom_btn_pause.setVisibility(View.VISIBLE);
                        }
                    }
                    // This return keeps the older-service path out of the block below, which
                    // serves only the newer service.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                if (audioPlayerService != null) {
                    // The flag is cleared before play, so a play that throws is not tried again at
                    // the next connection.
                    if (playOnConnect) {
                        playOnConnect = false;
                        audioPlayerService.play(trackIndex, track_list_data1);
                    }
                    if (preff.isPlay()) {
                        track_list_data1 = audioPlayerService.getTrack();
                        trackIndex = audioPlayerService.getTrackIndex();
                        // An index outside the service's queue throws here, before the buttons
                        // change, and the empty catch drops it.
                        TrackListData obj = track_list_data1.get(trackIndex);
                        bottom_btn_play.setVisibility(View.GONE);
                        bottom_btn_pause.setVisibility(View.VISIBLE);
                        if (obj != null)
                            updateBottomUI(obj);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
}
