/*
 * Lists every audio track in the device media store whose artist equals the name passed in the
 * launching intent, and drives a bottom mini-player bar. The bar talks to one of two player
 * services picked by SDK level: AudioPlayerService above KitKat, AudioPlayerServiceBelowLevel
 * otherwise. onCreate queries the tracks into track_list_data2, starts an asynchronous bind and
 * wires the list and bar. A row tap copies that list into track_list_data1 with trackIndex, which
 * play calls, broadcasts and bar updates then read. The service fields are filled only in
 * onServiceConnected and cleared in onStop, so each caller checks for null, catches, or sets
 * playOnConnect to defer playback. Broadcasts registered between onResume and onPause keep the
 * bar, the row selection and a buffering dialog in step with the service.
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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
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

public class ArtistDetailsActivity extends Activity {

    private String APP_LINK;
    private ListView listView;
    /**
     * Built on track_list_data2 itself, so notifyDataSetChanged after a broadcast or in onResume
     * redraws rows whose selected flag changed on the shared TrackListData objects.
     */
    ArrayAdapter<TrackListData> adapter;
    private FragmentManager fm;
    private TextView bottomTitle;
    private boolean isActive;
    private boolean isBind;
    /**
     * Static, so each new instance's onCreate overwrites these with its own views and the most
     * recently created instance owns them.
     */
    public static ImageView bottom_btn_pause;
    public static ImageView bottom_btn_play;
    public static ImageView bottom_btn_next;
    private ListView lvMenu;
    private TextView tvNoResult, text2;
    private ImageView imgNosongsIcon;
    private PlayerPref preff;
    private String artist_name;
    private boolean isShuffle;
    private boolean isRepeat;
    private ImageView bottom_album_art;
    /**
     * Starts false. When true, songPlayFirstTime copies shuffle, repeat, index and list from the
     * service instead of starting playback.
     */
    private Boolean newTask = false;
    private AppManager appManager;
    /**
     * Index into track_list_data1 of the track shown in the bar. It is overwritten from the
     * service on connect, on COMPLETE broadcasts and in setTrackListData, so it stays in range
     * only while it and the list come from the same source.
     */
    private int trackIndex;
    private AudioPlayerService audioPlayerService;
    private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;

    /**
     * Created on the first ON_BUFFER_START and reused afterwards. ON_PLAY and ON_BUFFER_END
     * dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Set when a play was asked for while the service was not connected; onServiceConnected then
     * plays trackIndex of track_list_data1.
     */
    private boolean playOnConnect;
    private LinearLayout liArtistTransparent;
    /**
     * List handed to the service's play and to PlayerMainActivity. It is null until a row tap,
     * setTrackListData or a service connection fills it, and afterwards it may be the list
     * returned by the service's getTrack rather than this artist's tracks.
     */
    private ArrayList<TrackListData> track_list_data1;
    /**
     * Query result for the artist, appended to once in loadSelectedArtist. Row positions in
     * listView index straight into it, for both taps and long presses.
     */
    private ArrayList<TrackListData> track_list_data2 = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is unregistered while paused, so selection changes made meanwhile are drawn
        // only here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        IntentFilter filter = new IntentFilter();
        // Rebinds after onStop cleared the service fields. It returns without binding while either
        // field is still set.
        bindBackgroundService();
        // Both branches register the same five actions. Registering here and unregistering in
        // onPause means broadcasts arrive only while the activity is in the foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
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
        // The saved playing flag picks the bar state. Playing hides the play button and gives the
        // pause button its pause icon. Otherwise the pause button shows the play icon. Any
        // exception from the preference or the views is swallowed.
        try {
            if (this.preff.isPlay()) {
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

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The empty catch absorbs that.
            if (playerStateReceiver != null)
                unregisterReceiver(playerStateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_details);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        preff = new PlayerPref(this);
        // Used both as the header title and as the single value matched in loadSelectedArtist.
        artist_name = getIntent().getStringExtra("artist_name");
        // Requires a theme that provides an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom title layout supplies textViewheader and imgBack, which are looked up through
        // the activity next.
        actionBar.setCustomView(R.layout.custom_title);

        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        appTitile.setText(artist_name);
        RelativeLayout imgBack=(RelativeLayout)findViewById(R.id.imgBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Binding completes asynchronously, so the service fields are still null when
        // loadSelectedArtist runs below. setTrackListData's catch handles that case.
        bindBackgroundService();

        bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        // Selected state is what lets a marquee-ellipsized title scroll.
        bottomTitle.setSelected(true);
        bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
        bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
        bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
        bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songPlayPause();
            }
        });
        bottom_album_art.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });
        bottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });
        // The buttons switch to the pause state at once, even when songPlayFirstTime only defers
        // playback until the service connects.
        bottom_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songPlayFirstTime();
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setVisibility(View.VISIBLE);
            }
        });
        bottom_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSongPlay();
            }
        });

        appManager = AppManager.getInstance();
        // Registered with the shared AppManager. onDestroy removes it again through
        // finishActivity.
        appManager.addActivity(this);
        fm = getFragmentManager();
        listView = (ListView) findViewById(R.id.listview_artists_details);
        tvNoResult = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) findViewById(R.id.imgNosongsIcon);
        liArtistTransparent = (LinearLayout) findViewById(R.id.liArtistTransparent);

        liArtistTransparent.setVisibility(View.GONE);
        liArtistTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvMenu.setVisibility(View.GONE);
                liArtistTransparent.setVisibility(View.GONE);
                isActive = false;
            }
        });
        // A tap passes the whole artist list and the row position, so the service plays from this
        // artist's tracks starting at that row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTrackListData(track_list_data2, position);
            }
        });
        // A long press shares the row's file. Returning true consumes the event so no click
        // follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Util.shareAudio(ArtistDetailsActivity.this, track_list_data2.get(position).getPath());
                return true;
            }
        });
        RelativeLayout rl_bottom_title = (RelativeLayout) findViewById(R.id.rl_bottom_title);
        rl_bottom_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });
        // The media query runs here, on the main thread, before the banner is requested.
        loadSelectedArtist(artist_name);

        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // AdView
        AdView banner_ad = (AdView) findViewById(R.id.adView);
        AdMobUtil.loadBanner(banner_ad);
    }

    /**
     * Called from the album art, the title and the title row. The two SDK branches differ only in
     * which service class's static tracks and trackIndex they pass on.
     */
    private void showPlayerMainScreen() {
        try {
            PlayerPref playerPref = new PlayerPref(ArtistDetailsActivity.this);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // When the remembered playing song is the one at trackIndex, the player opens on
                // the service's own list and index with from_service true. Otherwise it gets
                // track_list_data1 from the start.
                if (playerPref.getPlaySongId() == track_list_data1.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(this, PlayerMainActivity.class);
                    // Reads the service class's static fields rather than the bound instance, so
                    // it does not depend on onServiceConnected having run.
                    play_intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
                    play_intent.putExtra("index", AudioPlayerService.trackIndex);
                    play_intent.putExtra("from_service", true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(this, PlayerMainActivity.class);
                    // NEW_TASK combined with CLEAR_TASK clears the existing task, this activity
                    // included, before the player screen starts.
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                    intentProjectMain.putExtra("from_service", false);
                    intentProjectMain.putExtra("index", 0);
                    startActivity(intentProjectMain);
                }
            } else {
                if (playerPref.getPlaySongId() == track_list_data1.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(this, PlayerMainActivity.class);
                    play_intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
                    play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
                    play_intent.putExtra("from_service", true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(this, PlayerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                    intentProjectMain.putExtra("from_service", false);
                    intentProjectMain.putExtra("index", 0);
                    startActivity(intentProjectMain);
                }
            }
        } catch (Exception e) {
            // Reached when track_list_data1 is null or trackIndex is out of range. It falls back
            // to opening track_list_data1 at 0, and does nothing when that list is null or
            // empty.
            if (track_list_data1 != null && track_list_data1.size() > 0) {
                Intent intentProjectMain = new Intent(this, PlayerMainActivity.class);
                intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
                intentProjectMain.putExtra("from_service", false);
                intentProjectMain.putExtra("index", 0);
                startActivity(intentProjectMain);
            }
        }
    }

    /**
     * Appends the artist's tracks to track_list_data2 without clearing it first, so it expects one
     * call per instance. It then picks between the list and the no-songs views and sets the
     * adapter.
     */
    private void loadSelectedArtist(String recd_artist) {

        String[] column_songs = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};

        // The artist is passed as a bound argument for an exact match on the artist column, and
        // rows come back ordered by title.
        String where = MediaStore.Audio.Media.ARTIST + "=?";
        String[] whereVal = {recd_artist};
        String orderBy = MediaStore.Audio.Media.TITLE;
        Cursor cursor_songs = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs, where, whereVal, orderBy);
        if (cursor_songs.moveToFirst()) {
            do {
                // A row that fails is skipped by the empty catch rather than ending the loop. For
                // example, a null duration makes parseLong throw, and a path with no dot makes
                // substring(-1) throw.
                try {

                    long second, minute, hours;
                    if (MediaStore.Audio.AudioColumns.DURATION != null) {
                        long temp_dur = Long.parseLong(cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                        int temp_id = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.Media._ID));
                        int temp_album_id = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String temp_title = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        String temp_artist = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        String temp_album = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        String temp_path = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                        // Converts milliseconds to a clock. For example, 245000 ms gives 245 s, so
                        // second 5 and minute 4, which formats as "04:05"; a track of an hour or
                        // more also shows its hours, e.g. "01:02:05".
                        second = (temp_dur / 1000) % 60;
                        minute = (temp_dur / (1000 * 60)) % 60;
                        hours = (temp_dur / (1000 * 60 * 60)) % 24;
                        String temp_duration = hours > 0 ? String.format("%02d:%02d:%02d", hours, minute, second) : String.format("%02d:%02d", minute, second);
                        // Keeps the dot: a path such as "/music/a.mp3" gives ".mp3".
                        String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        // Album art is addressed by appending the album id to the art URI, so
                        // album 12 gives ".../albumart/12". getTrackImage builds the same URI to
                        // decode the bar image.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                        String temp_albumArtUri = uri.toString();

                        // adding data to track_list data bean
                        track_list_data2.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri));
                    }
                } catch (Exception e) {
                }
            }
            while (cursor_songs.moveToNext());
        }
        cursor_songs.close();
        ListView listView = (ListView) findViewById(R.id.listview_artists_details);
        // An empty result hides the list and shows the three no-songs views instead.
        if (track_list_data2.size() < 1) {
            listView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
        } else {
            // Sets track_list_data1 and the bar from the service's current queue, or from this
            // list's first track. It is reached only when the list has at least one entry.
            setTrackListData(track_list_data2);
            listView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);
        }
        // Set even when the list is empty, so the adapter used by onResume and the receiver always
        // exists after onCreate.
        adapter = new TrackAdapter(this, R.layout.rowitem_tracklist, track_list_data2);
        listView.setAdapter(adapter);
    }

    ;

    /**
     * Receives the five actions registered in onResume. The above-KitKat and below-KitKat branches
     * handle each action identically.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // COMPLETE carries the new index as a string extra under TRACK_INDEX_KEY. The old
                // track is unselected before trackIndex moves, and the bar then shows the new
                // track. Both reads assume track_list_data1 is the list the service is playing.
                if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                    track_list_data1.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
                    updateBottomUI(track_list_data1.get(trackIndex));
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {

                    // One dialog serves every buffering cycle. If it is already showing it is
                    // dismissed, then shown again.
                    if (dialog == null) {
                        dialog = new ProgressDialog(ArtistDetailsActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                    dialog.show();

                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            } else {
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
                        dialog = new ProgressDialog(ArtistDetailsActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                    dialog.show();
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }
            // Runs after every action so selection flags changed by COMPLETE appear in the list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Ends the binding made through the application context; the fields are cleared so that
     * onResume binds again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getApplicationContext().unbindService(serviceConnection);
        audioPlayerService = null;
        audioPlayerServiceBelowLevel = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the AppManager list it joined in onCreate.
        appManager.finishActivity(this);
    }

    /**
     * Decodes a track's album art for the bar. Any failure, including an album with no art, is
     * printed and returns null, which updateBottomUI replaces with the placeholder image.
     */
    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ContentResolver res = getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory treats a sample size below 1 as 1, so the art decodes at full size.
            options.inSampleSize = -20;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return artwork;
    }

    /**
     * Returns true on the first running service whose class name equals the given class's fully
     * qualified name, and false after checking them all.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list without a count limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newTask path copies shuffle, repeat, index and list from the service. The other path
     * starts playback off the main thread, because play may do blocking media work, or, while the
     * service is not connected, leaves it to onServiceConnected.
     */
    public void songPlayFirstTime() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                if (newTask) {
                    isShuffle = audioPlayerService.getShuffle();
                    isRepeat = audioPlayerService.getRepeat();
                    trackIndex = audioPlayerService.getTrackIndex();
                    track_list_data1 = audioPlayerService.getTrack();
                    // Marks the service's current track selected so the list highlights it. An
                    // index outside the list throws into the empty catch below.
                    track_list_data1.get(trackIndex).setSelected(true);
                } else if (audioPlayerService == null) {
                    playOnConnect = true;
                } else {
                    // The task reads trackIndex and track_list_data1 when it runs, not when it is
                    // created, so the values current at that moment are what play receives.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... arg0) {
                            audioPlayerService.play(trackIndex, track_list_data1);
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            } else {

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
                        protected Void doInBackground(Void... arg0) {
                            audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The "play" intent is handled by the service after this method returns, so the saved playing
     * flag here still reads the state before the toggle. A service that was playing is about to
     * pause, so it gets the play icon, and the other way round.
     */
    public void songPlayPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // When the service is not running nothing happens, and the icon does not change
            // either.
            if (isMyServiceRunning(AudioPlayerService.class)) {
                Intent close_intent = new Intent(this, AudioPlayerService.class);
                // The toggle is done by the service's handling of the play action, so no bound
                // instance is needed here.
                close_intent.setAction("play");
                startService(close_intent);
                if (preff.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                Intent close_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
                close_intent.setAction("play");
                startService(close_intent);
                if (preff.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        }
    }

    /**
     * Sends the next action only when the service is running, bound to this activity and marked as
     * playing. A paused player ignores the button.
     */
    public void nextSongPlay() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class) && audioPlayerService != null && preff.isPlay()) {
                Intent next_intent = new Intent(this, AudioPlayerService.class);
                next_intent.setAction("next");
                startService(next_intent);
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class) && audioPlayerServiceBelowLevel != null && preff.isPlay()) {
                Intent next_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
                next_intent.setAction("next");
                startService(next_intent);
            }
        }
    }

    /**
     * Sets track_list_data1 and the bar when the list first loads. It uses the service's queue
     * when the service is playing or has one, and otherwise the first track of _data. With no
     * service running neither branch acts, and the bar stays unset.
     */
    public void setTrackListData(ArrayList<TrackListData> _data) {

        try{
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if(isMyServiceRunning(AudioPlayerService.class)) {
                    if (!audioPlayerService.isPlay() && audioPlayerService.getTrack() == null) {
                        // On the first call track_list_data1 is still null, so this throws and the
                        // catch below sets the list to _data before showing its first track.
                        updateBottomUI(track_list_data1.get(0));
                    }
                    else {
                        track_list_data1 = audioPlayerService.getTrack();
                        trackIndex = audioPlayerService.getTrackIndex();
                        updateBottomUI(track_list_data1.get(trackIndex));
                    }
                }
            } else {
                if(isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                    if (!audioPlayerServiceBelowLevel.isPlay() && audioPlayerServiceBelowLevel.getTrack() == null) {
                        track_list_data1 = _data;
                        updateBottomUI(track_list_data1.get(0));
                    }
                    else {
                        track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        updateBottomUI(track_list_data1.get(trackIndex));
                    }
                }
            }
        }
        catch (Exception e){
            // Also reached when the bound service field is still null. The bar falls back to the
            // first track of _data, which loadSelectedArtist only passes when it is non-empty.
            track_list_data1 = _data;
            updateBottomUI(track_list_data1.get(0));
            e.printStackTrace();
        }
    }

    /**
     * Handles a row tap. It stores the list and position, has the service play that row now or
     * after the connection, and switches the bar to that track.
     */
    public void setTrackListData(ArrayList<TrackListData> _data, int index) {
        track_list_data1 = _data;
        trackIndex = index;
        // With neither service running, the service is bound and started through
        // playMusicAtBottom. Otherwise the already bound service plays the row directly, or, when
        // it is not connected yet, onServiceConnected does.
        if (!isMyServiceRunning(AudioPlayerService.class) && !isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
            // When the service field is still null, playMusicAtBottom's play call throws and sets
            // playOnConnect, and onServiceConnected then plays trackIndex from this list.
            bindBackgroundService();
            playMusicAtBottom(index);
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(index, track_list_data1);
                } catch (Exception e) {
                    playOnConnect = true;
                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(index, track_list_data1);
                } catch (Exception e) {
                    playOnConnect = true;
                }
            }
        }
        // The bar shows the tapped track and the pause state at once, before the service reports
        // ON_PLAY.
        updateBottomUI(track_list_data1.get(index));
        bottom_btn_play.setVisibility(View.GONE);
        bottom_btn_pause.setVisibility(View.VISIBLE);
        bottom_btn_pause.setImageResource(R.drawable.pause3);
    }

    /**
     * Shows one track's title and album art in the bar. Decoding runs on the calling thread, which
     * is the main thread for every caller here, and a null track throws into the catch, leaving
     * the bar unchanged.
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
     * Binds through the application context so the binding is not tied to this activity's window.
     * BIND_AUTO_CREATE creates the service if it is not running. Only the field for the running
     * SDK level is ever set, so a bind is asked for while that one is null.
     */
    public void bindBackgroundService() {
        if (this.audioPlayerService == null && this.audioPlayerServiceBelowLevel == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
                // isBind holds whether the system accepted the bind request. The connection itself
                // arrives later in onServiceConnected.
                this.isBind = getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Intent intent2 = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
                this.isBind = getApplicationContext().bindService(intent2, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Plays index from track_list_data1 on the bound service. When the field is still null, the
     * exception sets playOnConnect instead, and the bar is updated in either case.
     */
    public void playMusicAtBottom(int index) {
        try {
            trackIndex = index;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(trackIndex, track_list_data1);
                } catch (Exception e) {
                    playOnConnect = true;
                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                } catch (Exception e) {
                    playOnConnect = true;
                }
            }
            updateBottomUI(track_list_data1.get(trackIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding completes asynchronously, so the service fields stay null until onServiceConnected
     * runs. Callers either check for null or catch the exception, and a play asked for meanwhile
     * is started here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs when the connection to the service is lost, for example when its process dies. Only
        // the field for the running SDK level is cleared, which lets bindBackgroundService bind
        // again.
        public void onServiceDisconnected(ComponentName name) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            } else {
                audioPlayerServiceBelowLevel = null;
            }
        }

        // Casts the binder to the level's PlayerBinder to get the instance. It runs any deferred
        // play first, then aligns the bar with whatever the service reports.
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                    if (playOnConnect) {
                        // The flag is cleared before play, so a play that throws is not retried on
                        // a later connection.
                        playOnConnect = false;
                        audioPlayerService.play(trackIndex, track_list_data1);
                    }
                    try {
                        // When the saved flag says playing, the activity adopts the service's
                        // queue and index. Afterwards trackIndex points into the service's list
                        // rather than into this artist's list.
                        if (audioPlayerService != null && preff.isPlay()) {
                            track_list_data1 = audioPlayerService.getTrack();
                            trackIndex = audioPlayerService.getTrackIndex();


                            TrackListData obj = track_list_data1.get(trackIndex);
                            bottom_btn_play.setVisibility(View.GONE);
                            bottom_btn_pause.setVisibility(View.VISIBLE);
                            if (obj != null) {
                                updateBottomUI(obj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
                    if (playOnConnect) {
                        playOnConnect = false;
                        audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
                    }
                    // Same sync as the other branch, but without an inner try, so a failure here
                    // goes to the outer catch.
                    if (audioPlayerServiceBelowLevel != null && preff.isPlay()) {
                        track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        TrackListData obj = track_list_data1.get(trackIndex);
                        if (obj != null) {
                            updateBottomUI(obj);
                        }
                        bottom_btn_play.setVisibility(View.GONE);
                        bottom_btn_pause.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
