/*
 * Lists one album's songs from the media store and drives the shared player service from them.
 * onCreate loads the songs into track_list_data2, sets up the list and the bottom bar, then binds
 * to the service; onServiceConnected may switch the bar to the service's own list. Row taps and
 * the bar's play button go through setTrackListData, which records the list and index and calls
 * the bound service. While the screen is resumed, a receiver for the player broadcasts advances
 * the index on completion, shows or hides a buffering dialog and redraws the rows so the meter
 * follows the playing song.
 */
package com.ralbeza.mxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.PlayerMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.TrackAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Util;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The songs of one album ("album_name"), ordered by title, with the bottom player bar. Mirrors
 * ArtistDetailsActivity: a tap plays the album from that row, a long press shares the file.
 */
public class AlbumDetailsActivity extends Activity {

    /**
     * SDK above 19 plays through AudioPlayerService, 19 or below through
     * AudioPlayerServiceBelowLevel, as in the other screens.
     */
    private static final boolean NEW_SERVICE = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    /**
     * Fixed once from NEW_SERVICE and used for binding, for the start intents and for the running
     * check, so all three name the same service.
     */
    private final Class<?> serviceClass = NEW_SERVICE ? AudioPlayerService.class : AudioPlayerServiceBelowLevel.class;
    /**
     * Only the field matching NEW_SERVICE is ever set; both are null until onServiceConnected and
     * again after a disconnect.
     */
    private AudioPlayerService audioPlayerService;
    private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;

    private ArrayAdapter<TrackListData> adapter;
    private TextView bottomTitle;
    private ImageView bottom_album_art, bottom_btn_pause, bottom_btn_play;
    private PlayerPref preff;
    private AppManager appManager;
    private ProgressDialog dialog;
    /**
     * track_list_data1 is the list in play (this album's or the service's), trackIndex indexes it.
     * track_list_data2 holds this album's songs and backs the list view.
     */
    private ArrayList<TrackListData> track_list_data1, track_list_data2 = new ArrayList<>();
    private int trackIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);
        preff = new PlayerPref(this);
        // Used both as the header text and as the exact ALBUM value the query matches.
        String album_name = getIntent().getStringExtra("album_name");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);
        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        appTitile.setText(album_name);
        View imgBack = findViewById(R.id.imgBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        // A TextView marquee only scrolls while the view is selected, so this matters when the
        // layout sets marquee ellipsizing.
        bottomTitle.setSelected(true);
        bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
        bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
        bottom_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the list and index the bar holds, which may be the service's list copied
                // in by onServiceConnected.
                setTrackListData(track_list_data1, trackIndex);
            }
        });
        bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service toggles after this returns, so the saved flag still tells the state
                // before the tap: playing now means paused next.
                if (isMyServiceRunning(serviceClass)) {
                    startService(new Intent(AlbumDetailsActivity.this, serviceClass).setAction("play"));
                    bottom_btn_pause.setImageResource(preff.isPlay() ? R.drawable.play3 : R.drawable.pause3);
                }
            }
        });
        findViewById(R.id.bottom_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is sent only while the saved flag says playing, so a paused player ignores
                // the button.
                if (isMyServiceRunning(serviceClass) && preff.isPlay()) {
                    startService(new Intent(AlbumDetailsActivity.this, serviceClass).setAction("next"));
                }
            }
        });
        findViewById(R.id.rl_bottom_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });

        appManager = AppManager.getInstance();
        appManager.addActivity(this);
        ListView listView = (ListView) findViewById(R.id.listview_album_details);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap makes this album the list in play, starting at the tapped position.
                setTrackListData(track_list_data2, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also fire.
                Util.shareAudio(AlbumDetailsActivity.this, track_list_data2.get(position).getPath());
                return true;
            }
        });
        // Loading first fills track_list_data2 before the adapter and the bar check below read it.
        loadSelectedAlbum(album_name);
        adapter = new TrackAdapter(this, R.layout.rowitem_tracklist, track_list_data2);
        listView.setAdapter(adapter);
        // Until the service tells otherwise (onServiceConnected), the bar offers this album's
        // first song.
        if (track_list_data2.size() > 0) {
            // The same list object, not a copy, so the bar and the rows work on one list.
            track_list_data1 = track_list_data2;
            updateBottomUI(track_list_data1.get(0));
        }
        // Binding through the application context keeps it off this activity's context;
        // BIND_AUTO_CREATE creates the service if it is not running.
        getApplicationContext().bindService(new Intent(getApplicationContext(), serviceClass), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so the meter moves to whichever song the service changed to while this
        // screen was away.
        adapter.notifyDataSetChanged();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
        filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
        filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
        filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
        filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in front, and each register has its unregister.
        registerReceiver(playerStateReceiver, filter);
        // When not playing, only the pause button's icon changes, to play3, since its tap toggles
        // the service either way.
        if (preff.isPlay()) {
            bottom_btn_play.setVisibility(View.GONE);
            bottom_btn_pause.setVisibility(View.VISIBLE);
            bottom_btn_pause.setImageResource(R.drawable.pause3);
        } else {
            bottom_btn_pause.setImageResource(R.drawable.play3);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(playerStateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from AppManager, pairing with addActivity in onCreate.
        appManager.finishActivity(this);
    }

    /**
     * The same query as AlbumAdapter_Sub.loadSelectedAlbum: songs whose ALBUM is recd_name, by
     * title. A row whose duration or path does not parse is left out.
     */
    private void loadSelectedAlbum(String recd_name) {
        String[] column_songs = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // The album name is a bound selection argument, so a name with quotes needs no escaping;
        // the sort column orders rows by title.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs, MediaStore.Audio.Media.ALBUM + "=?", new String[]{recd_name}, MediaStore.Audio.Media.TITLE);
        while (cursor.moveToNext()) {
            try {
                // Columns 6 and 5 are DURATION and DATA by their places in column_songs; a null
                // duration makes parseLong throw, so the row is skipped.
                long temp_dur = Long.parseLong(cursor.getString(6));
                String temp_path = cursor.getString(5);
                // For example 245000 ms formats as "04:05" and 3725000 ms as "01:02:05".
                long hour = temp_dur / (1000 * 60 * 60), minute = (temp_dur / (1000 * 60)) % 60, second = (temp_dur / 1000) % 60;
                String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
                // The art URI is the album-art base with ALBUM_ID appended, for example ending in
                // "/albumart/12" for album 12.
                String temp_albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getInt(1)).toString();
                // The extension is the path from its last dot, ".mp3" for "/music/a.mp3"; a path
                // with no dot makes substring(-1) throw and the row is dropped.
                track_list_data2.add(new TrackListData(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), temp_path, temp_duration, temp_path.substring(temp_path.lastIndexOf(".")), temp_albumArtUri));
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    /**
     * Plays _data from index, the album's list for a row tap or the list in the bar for the play
     * button. Before the service is bound, only the bar changes.
     */
    public void setTrackListData(ArrayList<TrackListData> _data, int index) {
        // Stored before the service call, so the play button and showPlayerMainScreen use this
        // list even when the call throws.
        track_list_data1 = _data;
        trackIndex = index;
        try {
            if (NEW_SERVICE) {
                audioPlayerService.play(index, _data);
            } else {
                audioPlayerServiceBelowLevel.play(index, _data);
            }
        } catch (Exception e) {
        }
        updateBottomUI(_data.get(index));
        bottom_btn_play.setVisibility(View.GONE);
        bottom_btn_pause.setVisibility(View.VISIBLE);
        bottom_btn_pause.setImageResource(R.drawable.pause3);
    }

    /**
     * Opens the player: on the service's own list when the song in the bar is the one playing,
     * otherwise on the list in the bar from its start.
     */
    private void showPlayerMainScreen() {
        // With no list, or an album with no songs, there is nothing to open.
        if (track_list_data1 == null || track_list_data1.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PlayerMainActivity.class);
        // Comparing the saved playing id with the bar's song decides whose list the player gets.
        if (preff.getPlaySongId() == track_list_data1.get(trackIndex).getSong_id()) {
            intent.putParcelableArrayListExtra("songListData", NEW_SERVICE ? AudioPlayerService.tracks : AudioPlayerServiceBelowLevel.tracks);
            intent.putExtra("index", NEW_SERVICE ? AudioPlayerService.trackIndex : AudioPlayerServiceBelowLevel.trackIndex);
            intent.putExtra("from_service", true);
        } else {
            // Otherwise the player opens in a cleared task on the bar's list from index 0, which
            // for this album's list is its first title in sort order.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putParcelableArrayListExtra("songListData", track_list_data1);
            intent.putExtra("from_service", false);
            intent.putExtra("index", 0);
        }
        startActivity(intent);
    }

    /**
     * Shows the title and art of the given track in the bottom bar, no_album_art when it has none.
     */
    public void updateBottomUI(TrackListData object) {
        bottomTitle.setText(object.getTitle());
        Bitmap bitmap = null;
        try {
            // Same lookup as TrackAdapter.getTrackImage; any failure, such as an album with no
            // art, leaves bitmap null.
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), object.getAlbum_id());
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        if (bitmap == null) {
            bottom_album_art.setImageResource(R.drawable.no_album_art);
        } else {
            bottom_album_art.setImageBitmap(bitmap);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the running services; the check lets pause and next send
        // intents only to a service already running, since startService would otherwise create
        // one.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the selected row, the bottom bar and the buffering dialog in step with the service.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                // The service moved on; the new index comes as a string.
                track_list_data1.get(trackIndex).setSelected(false);
                // The extra holds the index as text, so "3" parses to 3 and the bar then shows
                // entry 3 of track_list_data1.
                trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
                updateBottomUI(track_list_data1.get(trackIndex));
            } else if (action.equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {
                // One dialog is made lazily and reused for every buffering start, and the
                // isShowing check stops it being shown twice.
                if (dialog == null) {
                    dialog = new ProgressDialog(AlbumDetailsActivity.this, R.style.MyTheme);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                }
                if (!dialog.isShowing())
                    dialog.show();
            } else if (!action.equals("com.ralbeza.maxaudioplayer.ON_PAUSE") && dialog != null && dialog.isShowing()) {
                // ON_PLAY and ON_BUFFER_END end the buffering.
                dialog.dismiss();
            }
            // Every broadcast redraws the rows, so play, pause and completion move or freeze the
            // meter on the right row.
            adapter.notifyDataSetChanged();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // With both null, the play call in setTrackListData throws inside its try and only the
            // bar changes.
            audioPlayerService = null;
            audioPlayerServiceBelowLevel = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            if (NEW_SERVICE) {
                audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
            } else {
                audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
            }
            // While a song plays, the bar shows the service's list and song instead of this album.
            // A play flag left over from a service that died finds no such song and changes
            // nothing.
            try {
                if (preff.isPlay()) {
                    // The service's static list and index are read directly, not through the
                    // binder.
                    ArrayList<TrackListData> tracks = NEW_SERVICE ? AudioPlayerService.tracks : AudioPlayerServiceBelowLevel.tracks;
                    int index = NEW_SERVICE ? AudioPlayerService.trackIndex : AudioPlayerServiceBelowLevel.trackIndex;
                    updateBottomUI(tracks.get(index));
                    track_list_data1 = tracks;
                    trackIndex = index;
                    bottom_btn_play.setVisibility(View.GONE);
                    bottom_btn_pause.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    };
}
