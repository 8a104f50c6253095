/*
 * Drives the now-playing screen: it binds to one of two playback services chosen by SDK level,
 * shows the track list from the launching intent in a swipeable cover carousel, and mirrors the
 * service's state in the title, buttons and a circular progress ring. State reaches the screen in
 * two ways: broadcasts from the service (track complete, play, buffering) handled by
 * playerStateReceiver, and a Runnable that polls elapsed and total time every 100 ms. Carousel
 * swipes are held back by a one-second CountDownTimer, and only then does setTrackIndex ask the
 * service to play. The action bar and a pop-up list menu lead to the library, equalizer, share,
 * rate, streaming and exit paths, forwarding the folder extras read in onCreate.
 */
package com.ralbeza.mxaudioplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AdMobUtil;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.CarousalView;
import com.ralbeza.mxaudioplayer.util.CircularSeekBar;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Ultils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PlayerMainActivity extends Activity implements SeekBar.OnSeekBarChangeListener, CarousalView.SwipeDetect {

    /**
     * Pop-up menu list drawn over the player. Most button handlers hide it first, so a tap
     * anywhere on the controls also closes it.
     */
    private ListView lvMenu;
    /**
     * Folder names and paths read from the launching intent. They are only passed on unchanged
     * when leaving for the library or the equalizer.
     */
    private ArrayList<String> folder_name;
    private ArrayList<String> folder_path;
    /**
     * First element of the "folder_count" list from the intent. It is wrapped again in a
     * one-element list each time it is forwarded.
     */
    private HashMap<String, String> map;
    /**
     * Whole "folder_count" list as received. Only its first entry is kept, in map.
     */
    ArrayList<HashMap> hashmapList;
    /**
     * Preference store. The Exit menu entry sets the stored song id to 0 and the play flag to
     * false before closing.
     */
    private PlayerPref pref;

    private LinearLayout liTransparentPlayer;

    /**
     * Only one of these two fields is assigned, in onServiceConnected, according to the SDK test.
     * The other stays null for the activity's whole life.
     */
    AudioPlayerService audioPlayerService;
    AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;

    /**
     * Holds what bindService returned in onCreate.
     */
    boolean isBind = false;
    /**
     * Toggle state of the menu button in the action bar. Clicking a menu item clears it, so the
     * next press of that button opens the menu again instead of trying to close it.
     */
    boolean isActive = false;
    CircularSeekBar circularSeekbar;
    ImageButton btnRepeat, btnShuffle, btnPrev, btnNext, btnPlayAndPause;
    /**
     * Track list shared with the carousel and handed to the service's play call. trackIndex
     * indexes into it, so the two must change together.
     */
    ArrayList<TrackListData> track_list_data;
    int trackIndex;
    TextView txt_Title, txt_Artist, txtElapsedTime;
    private AppManager appManager;
    /**
     * Stays null unless the intent carried a non-empty track list, which is why every handler that
     * uses it checks for null first.
     */
    CarousalView cr = null;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Value of the "from_service" extra. When true, the service is already playing and the
     * activity takes on its state instead of starting the passed track.
     */
    Boolean newTask = false;
    /**
     * The button handlers keep these two exclusive: turning one on turns the other off, both on
     * screen and in the service.
     */
    boolean isRepeat, isShuffle;
    FragmentManager fm;
    /**
     * Buffering spinner. The one built here cannot be cancelled; the one the receiver builds if
     * this is null can be.
     */
    ProgressDialog dialog;

    private String APP_LINK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_player);

        pref = new PlayerPref(this);

        ActionBar actionBar = getActionBar();
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom title layout supplies textViewheader, imgDown and rlCustTitle. They are found
        // through the activity's findViewById, which works only after setCustomView has added
        // them.
        actionBar.setCustomView(R.layout.custom_title);

        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
        // The typeface is set even though the header is hidden, so showing it later needs no extra
        // setup.
        appTitile.setVisibility(View.GONE);

        ImageView imgDown = (ImageView) findViewById(R.id.imgDown);
        imgDown.setVisibility(View.VISIBLE);

        imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If PlayerLibraryMainActivity is the bottom of this task, below this one, this one
                // just finishes with the slide-down animation. Otherwise the library is started
                // first, so the user lands on it. onBackPressed uses the same logic.
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Only the top task is requested, and get(0) expects at least one entry.
                // baseActivity is the root of that task, which decides where the user lands next.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                Log.e("current task :", "CURRENT Activity ::"
                        + taskList.get(0).topActivity.getClassName());
                if(taskList.get(0).baseActivity.getClassName().equals("com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity")){
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
                    finish();
                    Log.e("Playermain else","main");
                }else{
                    Intent intent = new Intent(getApplicationContext(),PlayerLibraryMainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
                }
            }
        });

        // A tap on the custom title bar hides the menu without checking whether it is shown.
        RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);

        rlCustTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lvMenu.setVisibility(View.GONE);

            }
        });

        RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative);

        // A tap on the player background hides the menu only when it is fully visible.
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              if (isMenuVisible()) {
                    lvMenu.setVisibility(View.GONE);
                }

            }
        });


        // Store listing link for this package. shareApp puts it into the share text.
        APP_LINK = "https://play.google.com/store/apps/details?id="+getPackageName();

        appManager = AppManager.getInstance();
        // Registered with the shared AppManager so the Exit entry's finishAllActivity also closes
        // this screen.
        appManager.addActivity(this);

        // Default values. The intent extras below replace them, and an absent list extra replaces
        // them with null.
        hashmapList = new ArrayList<HashMap>();
        map = new HashMap<String, String>();
        folder_name = new ArrayList<String>();
        folder_path = new ArrayList<String>();

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Each assignment that ran before an exception keeps its value. With no
                // "folder_count" extra, for example, hashmapList becomes null, get(0) throws, the
                // catch logs it, and map keeps the empty map created above.
                folder_name = intent.getStringArrayListExtra("folder_name");
                folder_path = intent.getStringArrayListExtra("folder_path");
                hashmapList = (ArrayList<HashMap>) intent.getSerializableExtra("folder_count");
                map = hashmapList.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registered before the bind so that broadcasts sent once playback starts are not missed.
        // onDestroy unregisters it.
        registerAllReceiver();

        fm = getFragmentManager();
        // Built once here and reused by the receiver for every buffering start and end.
        dialog = new ProgressDialog(PlayerMainActivity.this, R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // Every branch in this class uses the same SDK_INT > KITKAT test to choose between
        // AudioPlayerService and AudioPlayerServiceBelowLevel. Only the field for the chosen
        // service is ever assigned, so new code must use the same test or it will meet a null
        // field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            Intent simpleService = new Intent(getApplicationContext(), AudioPlayerService.class);
            isBind = getApplicationContext().bindService(simpleService, serviceConnection,
                    Context.BIND_AUTO_CREATE);

        } else {

            Intent simpleService = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
            isBind = getApplicationContext().bindService(simpleService, serviceConnection,
                    Context.BIND_AUTO_CREATE);

        }

        Intent list_intent = getIntent();

        // getExtras is null when the intent carries no extras. The track list then stays null and
        // the activity finishes just below.
        if (list_intent.getExtras() != null) {

            track_list_data = list_intent.getParcelableArrayListExtra("songListData");
            // A missing "index" reads as 0 and a missing "from_service" as false, so a bare list
            // starts at its first track as a fresh session.
            trackIndex = list_intent.getExtras().getInt("index");
            newTask = list_intent.getExtras().getBoolean("from_service");

            // A fresh session starts with shuffle and repeat off. A launch from the service leaves
            // them for onServiceConnected to copy from the service.
            if (!newTask) {
                isShuffle = false;
                isRepeat = false;
            }
        }

        if (track_list_data == null) {
            // finish only schedules the close. onCreate goes on running, so the carousel setup
            // below repeats the null check.
            finish();
        }

        AdMobUtil.loadBanner((AdView) findViewById(R.id.adView));


        if (track_list_data != null) {
            if (track_list_data.size() > 0) {

                // The carousel gets the list and the ids of its image views. changePos runs before
                // initializeCarousalView so the first drawing is already centred on trackIndex;
                // the receiver uses the same order.
                cr = new CarousalView(PlayerMainActivity.this, track_list_data,
                        R.id.rlRoot, R.id.ivLeft, R.id.ivSecondLeft, R.id.ivCenter, R.id.ivRight,
                        R.id.ivSecondRight, R.id.ivCenterBack);
                cr.changePos(trackIndex);
                cr.initializeCarousalView();

            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player_main, menu);
        return true;
    }

    /**
     * INVISIBLE and GONE both count as hidden.
     */
    public boolean isMenuVisible() {

        int visibility = lvMenu.getVisibility();
        if (visibility == View.VISIBLE)
            return true;
        else
            return false;
    }


    /**
     * Builds the menu entries again on each opening from the action bar, sizes the list to its
     * widest row, and attaches the click handler.
     */
    private void setupMenu() {

        ArrayList<MenuData> list = new ArrayList<>();
        list.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
        list.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
        list.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));
        list.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
        list.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
        list.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));


        MenuAdapter menuAdapter = new MenuAdapter(PlayerMainActivity.this, list);
        // The list is 20% wider than its widest row. A widest row of 250 px, for example, gives a
        // list 300 px wide; the int cast drops any fraction.
        lvMenu.getLayoutParams().width = (int) (getWidestView(PlayerMainActivity.this, menuAdapter) * 1.2);
        lvMenu.setAdapter(menuAdapter);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the insertion order of the list above. Reordering that list
                // means changing these indexes. Every entry closes the menu.
                isActive = false;
                if (position == 0) {
                    lvMenu.setVisibility(View.GONE);
                    // Home forwards the same folder extras the player received, so the library can
                    // rebuild its folder view, and then finishes the player.
                    final Intent intent = new Intent(PlayerMainActivity.this, PlayerLibraryMainActivity.class);
                    intent.putStringArrayListExtra("folder_name", folder_name);
                    intent.putStringArrayListExtra("folder_path", folder_path);
                    ArrayList<HashMap> list = new ArrayList<HashMap>();
                    list.add(map);
                    intent.putExtra("folder_count", list);
                    startActivity(intent);
                    finish();
                } else if (position == 1) {
                    lvMenu.setVisibility(View.GONE);
                    shareApp();
                } else if (position == 2) {
                    lvMenu.setVisibility(View.GONE);
                    rateApp();
                } else if (position == 3) {
                    lvMenu.setVisibility(View.GONE);
                    moreapps();
                } else if (position == 4) {
                    lvMenu.setVisibility(View.GONE);
                    // Streaming is opened on top without finishing the player.
                    Intent streamintent = new Intent(PlayerMainActivity.this, StreamingActivity.class);
                    startActivity(streamintent);
                } else if (position == 5) {

                    lvMenu.setVisibility(View.GONE);
                    // The prefs are reset first, so the stored state says nothing is playing even
                    // when no service is running.
                    pref.setPlaySongId(0);
                    pref.setIsPlay(false);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        // The "Close" intent is sent only to a service that is running, because
                        // startService would otherwise create the service just to close it.
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent close_intent = new Intent(PlayerMainActivity.this, AudioPlayerService.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();

                        } else
                            appManager.finishAllActivity();

                    } else {

                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent close_intent = new Intent(PlayerMainActivity.this, AudioPlayerServiceBelowLevel.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();

                        } else
                            appManager.finishAllActivity();
                    }


                }
            }
        });
    }

    /**
     * Measures each adapter row without limits and returns the largest measured width in pixels;
     * an empty adapter gives 0. The last view is passed back as convertView so the adapter may
     * reuse it, and a temporary FrameLayout serves as parent so rows can be inflated with layout
     * params.
     */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            view = adapter.getView(i, view, fakeParent);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = view.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_nav:
                // The button toggles the menu. Each opening calls setupMenu again, which rebuilds
                // the adapter and listener.
                if (isActive) {
                    lvMenu.setVisibility(View.GONE);
                    isActive = false;
                } else {
                    lvMenu.setVisibility(View.VISIBLE);
                    isActive = true;
                    setupMenu();
                }
                break;
            case R.id.menu_equilizer:

                // The updater is stopped before leaving. The audio session id is read from the
                // player, so the service must already be bound. The folder extras are forwarded
                // in the same form as the Home entry.
                handler.removeCallbacks(updateTime);
                lvMenu.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                    Intent eq = new Intent(getApplicationContext(),
                            AudioFxActivity.class);
                    eq.putExtra("session", audioPlayerService.getMediaPlayer().getAudioSessionId());
                    eq.putStringArrayListExtra("folder_name", folder_name);
                    eq.putStringArrayListExtra("folder_path", folder_path);
                    ArrayList<HashMap> list = new ArrayList<HashMap>();
                    list.add(map);
                    eq.putExtra("folder_count", list);
                    startActivity(eq);
                    // finish means the player is rebuilt from intent extras when the user comes
                    // back from the equalizer.
                    finish();

                } else {

                    Intent eq = new Intent(getApplicationContext(),
                            AudioFxActivity.class);
                    eq.putExtra("session", audioPlayerServiceBelowLevel.getMediaPlayer().getAudioSessionId());
                    eq.putStringArrayListExtra("folder_name", folder_name);
                    eq.putStringArrayListExtra("folder_path", folder_path);
                    ArrayList<HashMap> list = new ArrayList<HashMap>();
                    list.add(map);
                    eq.putExtra("folder_count", list);
                    startActivity(eq);
                    finish();
                }

                break;
        }
        // true is returned for every item, handled or not, so nothing else processes the
        // selection.
        return true;
    }

    /**
     * Compares the class name with each service the ActivityManager reports. Integer.MAX_VALUE
     * asks for the whole list and not just its first entries.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches register the same five actions. They are matched exactly against each
     * broadcast's action, so they must equal the strings the services send.
     */
    private void registerAllReceiver() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            registerReceiver(playerStateReceiver, filter);

        } else {

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
            registerReceiver(playerStateReceiver, filter);

        }
    }


    /**
     * Handles the playback broadcasts in one branch per SDK level. Any exception, such as an
     * unparsable index, is caught and logged, and the broadcast is then ignored.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                    // The size check keeps get(trackIndex) from running against an empty list.
                    if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")
                            && track_list_data.size() > 0) {

                        track_list_data.get(trackIndex).setSelected(false);
                        // The new index arrives as a string extra. A "TRACK_INDEX_KEY" of "3", for
                        // example, makes track 3 the current one; the old track is deselected
                        // before the index changes.
                        trackIndex = Integer.parseInt((intent.getStringExtra("TRACK_INDEX_KEY")));


                        if (cr != null) {
                            cr.changePos(trackIndex);
                            cr.initializeCarousalView();
                        }

                        // updateUI also posts another progress update, so each completion starts a
                        // further round of polling.
                        updateUI();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {

                        // From here on the poller reads times from the service. Until ON_PLAY
                        // arrives it reposts itself but changes nothing.
                        isStartUpdateSeekbar = true;

                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        updateUI();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {


                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {

                        // dialog is normally set in onCreate. This branch rebuilds it only if it
                        // has been cleared.
                        if (dialog == null) {
                            dialog = new ProgressDialog(PlayerMainActivity.this, R.style.MyTheme);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                        }

                        // Dismissing before show means repeated buffering starts leave a single
                        // spinner on screen.
                        if (dialog.isShowing())
                            dialog.dismiss();

                        dialog.show();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {

                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    }
                } else {

                    if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {

                        track_list_data.get(trackIndex).setSelected(false);
                        trackIndex = Integer.parseInt((intent.getStringExtra("TRACK_INDEX_KEY")));

                        if (cr != null) {
                            cr.changePos(trackIndex);
                            cr.initializeCarousalView();
                        }

                        updateUI();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {

                        isStartUpdateSeekbar = true;

                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        updateUI();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {


                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {

                        if (dialog == null) {
                            dialog = new ProgressDialog(PlayerMainActivity.this, R.style.MyTheme);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                        }

                        if (dialog.isShowing())
                            dialog.dismiss();

                        dialog.show();

                    } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {

                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    /**
     * Static, so the value is shared by every instance of this activity and outlives a single
     * screen.
     */
    static boolean isCounterRunning;

    /**
     * One-second countdown. Its 100 ms ticks do nothing; only onFinish acts, playing the index
     * that the last swipe left in trackIndex.
     */
    CountDownTimer playTimer = new CountDownTimer(1000, 100) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            isCounterRunning = false;
            setTrackIndex(trackIndex);
        }
    };

    /**
     * Static switch read by updateTime. It is set when the service reports play, or when a launch
     * from the service joins playback already under way.
     */
    static boolean isStartUpdateSeekbar = false;

    /**
     * Reads elapsed and total time from the bound service and shows them as text and ring
     * progress. It reposts itself every 100 ms whatever the flag says, so once posted it runs
     * until removeCallbacks stops it. It uses views assigned in updateUI, which posts it after
     * they are set.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (isStartUpdateSeekbar) {

                    // Displaying time completed playing
                    long totalDuration = audioPlayerService.getTotalTime();
                    long currentDuration = audioPlayerService.getElapsedTime();
                    txtElapsedTime.setText("" + Ultils.Timer(currentDuration));
                    int progress = Ultils.getProgressPercentage(
                            currentDuration, totalDuration);
                    circularSeekbar.setProgress(progress);

                }
            } else {

                if (isStartUpdateSeekbar) {

                    // Displaying time completed playing
                    long totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
                    long currentDuration = audioPlayerServiceBelowLevel.getElapsedTime();
                    txtElapsedTime.setText("" + Ultils.Timer(currentDuration));
                    int progress = Ultils.getProgressPercentage(
                            currentDuration, totalDuration);
                    circularSeekbar.setProgress(progress);

                }
            }

            // Run again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void detectSwipe(int center) {
        trackIndex = center;

        // Each swipe inside the second restarts the countdown. Swipes at 0 s and 0.6 s, for
        // example, play only the second centre, at 1.6 s.
        if (!isCounterRunning) {
            isCounterRunning = true;
            playTimer.start();
        } else {
            playTimer.cancel();
            playTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity is already finishing when the task check
        // below decides whether to open the library.
        super.onBackPressed();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        Log.e("current task :", "CURRENT Activity ::"
                + taskList.get(0).topActivity.getClassName());
        if(taskList.get(0).baseActivity.getClassName().equals("com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity")){
            overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
            finish();
            Log.e("Playermain else","main");
        }else{
            Intent intent = new Intent(getApplicationContext(),PlayerLibraryMainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
        }
    }

    @SuppressWarnings("deprecation")
    public void updateUI() {

        try {
            txt_Title = (TextView) findViewById(R.id.text_song_title);
            txt_Title.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
            txt_Title.setText(track_list_data.get(trackIndex).getTitle());
            txt_Artist = (TextView) findViewById(R.id.text_song_artist);
            txt_Artist.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
            txtElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
            txtElapsedTime.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

            btnPlayAndPause = (ImageButton) findViewById(R.id.btnPlayandPause);
            btnNext = (ImageButton) findViewById(R.id.btnNext);
            btnPrev = (ImageButton) findViewById(R.id.btnPrev);
            btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
            btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
            circularSeekbar = (CircularSeekBar) findViewById(R.id.picker);
            // A new listener object is attached on each call, replacing the previous one.
            circularSeekbar.setOnSeekBarChangeListener(new CircleSeekBarListener());

            btnPlayAndPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    lvMenu.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        // The icon is changed right after the call, without waiting for a
                        // broadcast. A pause that throws is logged, but the icon still changes to
                        // play.
                        if (audioPlayerService.isPlay()) {

                            try {
                                audioPlayerService.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnPlayAndPause.setImageResource(R.drawable.play1);

                        } else {

                            audioPlayerService.resume();

                            btnPlayAndPause.setImageResource(R.drawable.pause1);

                        }
                    } else {

                        if (audioPlayerServiceBelowLevel.isPlay()) {

                            try {
                                audioPlayerServiceBelowLevel.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnPlayAndPause.setImageResource(R.drawable.play1);

                        } else {

                            audioPlayerServiceBelowLevel.resume();

                            btnPlayAndPause.setImageResource(R.drawable.pause1);

                        }
                    }

                }
            });


            // repeat1 marks repeat as on and repeat as off.
            if (isRepeat) {
                btnRepeat.setImageResource(R.drawable.repeat1);
            } else {
                btnRepeat.setImageResource(R.drawable.repeat);
            }

            btnRepeat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    lvMenu.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        // Turning repeat on also turns shuffle off, in the service and on its
                        // button. Turning it off leaves shuffle alone.
                        if (!isRepeat) {
                            isRepeat = true;
                            audioPlayerService.setRepeat(isRepeat);
                            btnRepeat.setImageResource(R.drawable.repeat1);

                            if (isShuffle) {
                                btnShuffle.setImageResource(R.drawable.shuffleclose);
                            }
                            isShuffle = false;
                            audioPlayerService.setShuffle(isShuffle);

                        } else {
                            isRepeat = false;
                            audioPlayerService.setRepeat(isRepeat);
                            btnRepeat.setImageResource(R.drawable.repeat);
                        }

                    } else {

                        if (!isRepeat) {
                            isRepeat = true;
                            audioPlayerServiceBelowLevel.setRepeat(isRepeat);
                            btnRepeat.setImageResource(R.drawable.repeat1);

                            if (isShuffle) {
                                btnShuffle.setImageResource(R.drawable.shuffleclose);
                            }
                            isShuffle = false;
                            audioPlayerServiceBelowLevel.setShuffle(isShuffle);

                        } else {
                            isRepeat = false;
                            audioPlayerServiceBelowLevel.setRepeat(isRepeat);
                            btnRepeat.setImageResource(R.drawable.repeat);
                        }

                    }
                }
            });

            // The shuffle drawable marks shuffle as on and shuffleclose as off.
            if (isShuffle) {
                btnShuffle.setImageResource(R.drawable.shuffle);
            } else {
                btnShuffle.setImageResource(R.drawable.shuffleclose);
            }

            btnShuffle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    lvMenu.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        // Turning shuffle on also turns repeat off. Turning it off leaves repeat
                        // alone.
                        if (!isShuffle) {
                            isShuffle = true;
                            audioPlayerService.setShuffle(isShuffle);
                            btnShuffle.setImageResource(R.drawable.shuffle);

                            if (isRepeat) {
                                btnRepeat.setImageResource(R.drawable.repeat);
                            }
                            isRepeat = false;
                            audioPlayerService.setRepeat(isRepeat);

                        } else {
                            isShuffle = false;
                            audioPlayerService.setShuffle(isShuffle);
                            btnShuffle.setImageResource(R.drawable.shuffleclose);
                        }

                    } else {

                        if (!isShuffle) {
                            isShuffle = true;
                            audioPlayerServiceBelowLevel.setShuffle(isShuffle);
                            btnShuffle.setImageResource(R.drawable.shuffle);

                            if (isRepeat) {
                                btnRepeat.setImageResource(R.drawable.repeat);
                            }
                            isRepeat = false;
                            audioPlayerServiceBelowLevel.setRepeat(isRepeat);

                        } else {
                            isShuffle = false;
                            audioPlayerServiceBelowLevel.setShuffle(isShuffle);
                            btnShuffle.setImageResource(R.drawable.shuffleclose);
                        }
                    }
                }
            });

            // Listeners
            btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    lvMenu.setVisibility(View.GONE);

                        // The current track is deselected before the index moves, so only one
                        // track stays marked.
                        track_list_data.get(trackIndex).setSelected(false);

                    // Without shuffle the carousel steps one item. This handler makes no play call
                    // to the service itself.
                    if (!isShuffle) {
                        if (cr != null)
                            cr.nextElement();
                    } else {

                        // generate random number
                        Random rand = new Random();
                        // Random index in 0..size-1 inclusive, so with 5 tracks nextInt(5) gives
                        // 0 to 4. The current track can be picked again.
                        trackIndex = rand.nextInt(track_list_data.size());

                        if (cr != null) {
                            cr.changeElement(trackIndex);
                        }
                    }
                }
            });


            btnPrev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    lvMenu.setVisibility(View.GONE);

                        // Same as Next. With shuffle on, Previous also picks a random track and
                        // does not go back.
                        track_list_data.get(trackIndex).setSelected(false);

                    if (!isShuffle) {
                        if (cr != null)
                            cr.previousElement();
                    } else {

                        // generate random number
                        Random rand = new Random();
                        trackIndex = rand.nextInt(track_list_data.size());

                        if (cr != null) {
                            cr.changeElement(trackIndex);
                        }
                    }
                }

            });

            // The play button shows pause while the service reports playing, and play otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                if (audioPlayerService.isPlay()) {
                    btnPlayAndPause.setImageResource(R.drawable.pause1);
                } else
                    btnPlayAndPause.setImageResource(R.drawable.play1);

            } else {

                if (audioPlayerServiceBelowLevel.isPlay()) {
                    btnPlayAndPause.setImageResource(R.drawable.pause1);
                } else
                    btnPlayAndPause.setImageResource(R.drawable.play1);

            }

            // Starts the polling loop at the end, once txtElapsedTime and circularSeekbar are
            // assigned.
            updateProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the swipe timer runs out. It shows the title and asks the service to play the
     * chosen index with the whole list. txt_Title is assigned in updateUI, so before that has run
     * the NullPointerException is swallowed and play is never called.
     */
    public void setTrackIndex(int index) {

        trackIndex = index;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            try {
                txt_Title.setText(track_list_data.get(trackIndex).getTitle());
                audioPlayerService.play(trackIndex, track_list_data);
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            } catch (Exception e) {
            }
        } else {
            try {
                txt_Title.setText(track_list_data.get(trackIndex).getTitle());
                audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            } catch (Exception e) {
            }

        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field chosen by the SDK test is cleared. Handlers that run afterwards meet
            // a null service and fail.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                audioPlayerService = null;
            else
                audioPlayerServiceBelowLevel = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                    // The binder is cast to the PlayerBinder of the matching service class. This
                    // only holds because onCreate bound that same class.
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();

                    // A launch from the service adopts the service's shuffle, repeat, index and
                    // list. The list is replaced only when the intent carried one.
                    if (newTask) {
                        isShuffle = audioPlayerService.getShuffle();
                        isRepeat = audioPlayerService.getRepeat();
                        trackIndex = audioPlayerService.getTrackIndex();
                        if (track_list_data != null) {
                            track_list_data = audioPlayerService.getTrack();
                            track_list_data.get(trackIndex).setSelected(true);
                        }

                        // The track is already playing, so polling can start at once.
                        isStartUpdateSeekbar = true;

                    } else {
                        // A fresh launch starts playback itself. Polling waits for the ON_PLAY
                        // broadcast, so the progress ring does not move until the service reports
                        // play.
                        isStartUpdateSeekbar = false;

                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                // play runs on a background thread, off the main thread that this
                                // callback runs on.
                                audioPlayerService.play(trackIndex, track_list_data);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }

                        };
                        task.execute();
                    }
                } else {

                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();

                    if (newTask) {
                        isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                        isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        track_list_data = audioPlayerServiceBelowLevel.getTrack();
                        track_list_data.get(trackIndex).setSelected(true);

                        isStartUpdateSeekbar = true;

                    } else {
                        isStartUpdateSeekbar = false;

                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }

                        };
                        task.execute();
                    }

                }

                // Runs once the service field is set, so the buttons and progress can read from
                // it.
                updateUI();

            } catch (Exception e) {
            }
        }
    };

    private class CircleSeekBarListener implements
            CircularSeekBar.OnCircularSeekBarChangeListener {

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {
            // Polling is stopped during the seek so it cannot overwrite the thumb position, then
            // restarted by updateProgress.
            handler.removeCallbacks(updateTime);

            int totalDuration;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                totalDuration = audioPlayerService.getTotalTime();
            else
                totalDuration = audioPlayerServiceBelowLevel.getTotalTime();

            // Ultils turns the ring's progress value into a position within the track's total
            // duration, which is then passed to seek.
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                audioPlayerService.seek(currentPosition);
            else
                audioPlayerServiceBelowLevel.seek(currentPosition);

            // update timer progress again
            updateProgress();
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {
            // Touching the ring stops polling, so the thumb follows the finger and not the
            // playback position.
            handler.removeCallbacks(updateTime);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Result code 1 is passed on to this activity's caller before finishing, so one close
        // request can unwind several screens in a row.
        if (resultCode == 1) {

            super.setResult(1);

            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the screen back in line with the service when it returns to the front. On the
        // first onResume the connection callback has normally not arrived yet, so the field is
        // null and onServiceConnected does this work instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            if (!newTask && audioPlayerService != null) {
                isShuffle = audioPlayerService.getShuffle();
                isRepeat = audioPlayerService.getRepeat();
                trackIndex = audioPlayerService.getTrackIndex();
                track_list_data = audioPlayerService.getTrack();
                // The index from the service has to be valid for the list from the service, or get
                // throws here in onResume, outside any try.
                track_list_data.get(trackIndex).setSelected(true);
                updateUI();
            }

        } else {

            if (!newTask && audioPlayerServiceBelowLevel != null) {
                isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                track_list_data = audioPlayerServiceBelowLevel.getTrack();
                track_list_data.get(trackIndex).setSelected(true);
                updateUI();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerAllReceiver and the bind in onCreate. The receiver stays registered
        // for the activity's whole life, including while it is stopped.
        unregisterReceiver(playerStateReceiver);
        getApplicationContext().unbindService(serviceConnection);
        // Removing the callbacks ends the poller, which would otherwise repost itself against a
        // destroyed activity.
        handler.removeCallbacks(updateTime);

    }

    public void updateProgress() {
        // Posts one run 100 ms from now; updateTime then reposts itself. Each call adds another
        // chain, and a single removeCallbacks clears them all.
        handler.postDelayed(updateTime, 100);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(updateTime);

    }

    /**
     * Same seek sequence as CircleSeekBarListener: stop polling, turn progress into a position
     * with Ultils, seek, then start polling again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerService.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);

            audioPlayerService.seek(currentPosition);

            // update timer progress again
            updateProgress();

        } else {

            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);

            audioPlayerServiceBelowLevel.seek(currentPosition);

            // update timer progress again
            updateProgress();

        }
    }


    /**
     * Method to share APP
     */
    public void shareApp() {

        // The share text joins three string resources, the app name and the store link, each
        // separated by a single space.
        String shareBody = getString(R.string.Share_App_Body_top)+" "+getString(R.string.app_name)+" " +getString(R.string.Share_App_Body_middle)+" "+ APP_LINK+" "+getString(R.string.Share_App_Body_bottom);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        // The chooser asks the user for a target each time, even when one app handles plain text
        // by default.
        startActivity(Intent.createChooser(sendIntent, "Share App"));

    }

    /**
     * Method to rate via google play store
     */
    public void rateApp(){

        try {
            // The market scheme opens the store app. The flags open it as a separate document task
            // and keep it out of this task's history.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |  Intent.FLAG_ACTIVITY_NEW_DOCUMENT |  Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch( ActivityNotFoundException e ) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(
                                "http://play.google.com/store/apps/details?id="
                                        + getPackageName())));
            }
        }catch (Exception e){}
    }

    /**
     * Method to open the developer's app list on the play store
     */
    public void moreapps(){

        try
        {
            // Opens the developer's listing page with ACTION_VIEW. If no activity can handle it,
            // the exception is ignored and nothing happens.
            Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=sampledev&hl=en"));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
            startActivity(marketIntent);
        }catch (Exception e){}
    }
}
