/*
 * Shows an equalizer screen whose band seek bars, bass dial and preset spinner drive an
 * android.media.audiofx.Equalizer that belongs to the player service, next to a dial for the music
 * stream volume and a drop-down menu. onCreate binds to one of two service classes, picked by
 * whether the SDK level is above KITKAT. The connection callback then fetches the service's
 * equalizer and builds the band rows in setupEqualizerFxAndUI, which ends by filling the preset
 * spinner in equalizeSound. Each band change is written to the Equalizer, handed back to the
 * service with setEquilizer and stored in EquilizerPref. A receiver, registered between onResume
 * and onPause, refetches the equalizer when the service broadcasts COMPLETE.
 */
package com.ralbeza.mxaudioplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.util.AdMobUtil;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.CircularSeekBarFX;
import com.ralbeza.mxaudioplayer.util.EquilizerPref;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Ultils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every service call is duplicated across an SDK_INT > KITKAT branch (API 20 and up,
 * AudioPlayerService) and an else branch (API 19 and below, AudioPlayerServiceBelowLevel). Each
 * branch must use the same class that onCreate bound.
 */
public class AudioFxActivity extends Activity {

    /**
     * Null until onServiceConnected runs. The COMPLETE receiver and the band listener's catch
     * block replace it. Listeners read the field rather than a captured copy, so they write to the
     * newest instance.
     */
    private Equalizer mEqualizer;
    Spinner equalizerPresetSpinner;
    private LinearLayout mLinearLayout;
    AudioPlayerService audioPlayerService;
    AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
    boolean isBind = false;
    /**
     * Static, so one value is shared by all instances of this activity. updateTime only reads the
     * service position while it is true.
     */
    static boolean isStartUpdateSeekbar = false;
    Handler handler = new Handler();
    AppManager appManager;
    FragmentManager fm;
    ListView lvMenu;
    /**
     * Set and cleared by the menu_nav toggle and cleared by the transparent backdrop. Other taps
     * that hide lvMenu leave it unchanged.
     */
    boolean isActive = false;
    private String APP_LINK;
    EquilizerPref pref;
    private CircularSeekBarFX circularSeekbar, circularSeekbarBass;
    LinearLayout liTransparentback;
    PlayerPref preff;
    /**
     * Starts true and is cleared in onPause and onStop. It is read in onCreate before the ad load
     * is scheduled.
     */
    boolean isActivityIsVisible = true;
    ArrayList<HashMap> hashmapList;

    /**
     * Only COMPLETE has an effect: it makes the bound service rebuild its equalizer and swaps
     * mEqualizer for the new one, so later slider moves reach it. ON_PLAY and ON_PAUSE match the
     * filter but do nothing, and the band rows are not rebuilt.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                    if (audioPlayerService != null) {
                        audioPlayerService.setupEqualizer();
                        mEqualizer = audioPlayerService.getmEqualizer();
                    }
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {

                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {

                }
            } else {
                if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
                    if (audioPlayerServiceBelowLevel != null) {
                        audioPlayerServiceBelowLevel.setupEqualizer();
                        mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
                    }
                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")) {

                } else if (intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")) {

                }
            }
        }
    };

    private AudioManager audioManager = null;
    /**
     * Carries only the delayed ad load. onPause and onStop clear it so the load cannot fire after
     * the screen is left.
     */
    Handler handler1;
    /**
     * Both stay 0 until setupEqualizerFxAndUI runs; the bass dial listener reads the lower level.
     */
    short equalizerBandIndex = 0, lowerEqualizerBandLevel = 0;
    InterstitialAd mInterstitialAd;

    /**
     * Callbacks arrive on the main thread after onCreate returns, so the views the UI setup looks
     * up are already inflated.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            } else {
                audioPlayerServiceBelowLevel = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder cast uses the same SDK test as the bind in onCreate, so the PlayerBinder
            // type matches the service that was actually bound.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                audioPlayerService.setupEqualizer();
                mEqualizer = audioPlayerService.getmEqualizer();
            } else {
                audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
                audioPlayerServiceBelowLevel.setupEqualizer();
                mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
            }
            // Without an equalizer no band rows or spinner entries are built; the bass dial
            // listener then hits a null mEqualizer and its catch swallows the error.
            if (mEqualizer != null)
                setupEqualizerFxAndUI();

        }
    };
    /**
     * First entry of the folder_count extra. The home menu item wraps it in a one-element list so
     * the next screen can read it back the same way.
     */
    private HashMap<String, String> map;
    ArrayList<String> equalizerPresetNames;
    private ArrayList<String> folder_name, folder_path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler1 = new Handler();
        pref = new EquilizerPref(this);
        preff = new PlayerPref(AudioFxActivity.this);
        // Binds through the application context, so onDestroy must unbind through the same context
        // for the pair to match.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(this, AudioPlayerService.class);
            isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Intent intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
            isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        setContentView(R.layout.activity_audio_effects2);


        TextView tvVol = (TextView) findViewById(R.id.tvVol);
        tvVol.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

        TextView tvBass = (TextView) findViewById(R.id.tvBass);
        tvBass.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

        lvMenu = (ListView) findViewById(R.id.lvMenu);

        // Stored once here and appended to the share text in shareApp.
        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();

        fm = getFragmentManager();


        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);
        //centered title in action bar
        TextView heading = (TextView) findViewById(R.id.textViewheader);
        heading.setText("EQUALIZER");
        heading.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);
        rlCustTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvMenu.setVisibility(View.GONE);
            }
        });

        // Registers this screen with AppManager so the exit menu item's finishAllActivity can
        // close it. onDestroy removes it again.
        appManager = AppManager.getInstance();
        appManager.addActivity(this);


        hashmapList = new ArrayList<>();
        map = new HashMap<>();
        folder_name = new ArrayList<>();
        folder_path = new ArrayList<>();

        // getStringArrayListExtra returns null for a missing key, which replaces the empty lists.
        // If folder_count is missing, hashmapList becomes null and get(0) throws. The catch
        // swallows that, so map stays the empty HashMap from above.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                folder_name = intent.getStringArrayListExtra("folder_name");
                folder_path = intent.getStringArrayListExtra("folder_path");
                hashmapList = (ArrayList<HashMap>) intent.getSerializableExtra("folder_count");
                map = hashmapList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A tap on the visualizer area closes an open menu.
        LinearLayout visualLinearLayout = (LinearLayout)findViewById(R.id.visualLinearLayout);
        visualLinearLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(isMenuVisible()==true){
                    lvMenu.setVisibility(View.GONE);
                }
            }
        });

        circularSeekbar = (CircularSeekBarFX) findViewById(R.id.volumeCircularSeekBar);
        circularSeekbarBass = (CircularSeekBarFX) findViewById(R.id.bassSetting);
        // A full-screen backdrop that is hidden at first. Tapping it closes the menu and resets
        // isActive.
        liTransparentback = (LinearLayout) findViewById(R.id.liTransparentback);
        liTransparentback.setVisibility(View.GONE);
        liTransparentback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvMenu.setVisibility(View.GONE);
                liTransparentback.setVisibility(View.GONE);
                isActive = false;
            }
        });
        // The bass dial drives equalizer band 0 directly, using lowerEqualizerBandLevel from
        // setupEqualizerFxAndUI.
        circularSeekbarBass.setOnSeekBarChangeListener(new CircularSeekBarFX.OnCircularSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircularSeekBarFX circularSeekBar, int progress,
                                          boolean fromUser) {
                try {
                    // The bass dial writes to band 0. Level is progress * 60 plus the lower bound in
                    // millibels, e.g. progress 10 with a lower bound of -1500 gives 600 - 1500 =
                    // -900.
                    mEqualizer.setBandLevel((short) 0, (short) ((progress * 60) + lowerEqualizerBandLevel));
                    // Pushes the changed equalizer to whichever service is connected. Before
                    // onServiceConnected, or after a disconnect, the reference is null and the
                    // push is skipped.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (audioPlayerService != null) {
                            audioPlayerService.setEquilizer(mEqualizer);
                        }
                    } else {
                        if (audioPlayerServiceBelowLevel != null) {
                            audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
                        }
                    }
                    // Saves the level read back from the equalizer rather than the computed value,
                    // so the stored number is whatever the effect holds.
                    pref.setProg_60(mEqualizer.getBandLevel((short) 0));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBarFX seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBarFX seekBar) {
            }

        });
        // set the manager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // set the max for the seekbar to the maximum available level and
        // current to current level
        circularSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The dial uses the stream's own volume steps: its maximum is the stream maximum and it
        // starts at the current volume.
        circularSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // volume circular seek bar listener
        circularSeekbar.setOnSeekBarChangeListener(new CircularSeekBarFX.OnCircularSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBarFX seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBarFX seekBar) {
            }

            @Override
            public void onProgressChanged(CircularSeekBarFX seekBar, int progress,
                                          boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel. Progress maps
                // one to one onto a volume step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        // The ad load is delayed by 5000 ms. Leaving the screen sooner cancels it, because onPause
        // and onStop remove handler1's callbacks.
        if (isActivityIsVisible) {
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdMobUtil.loadInterestial(getApplicationContext(),getResources().getString(R.string.interstitial_ad_unit_id));
                }
            }, 5000);
        }
    }

    /**
     * True only when lvMenu is VISIBLE. Both INVISIBLE and GONE count as hidden.
     */
    public boolean isMenuVisible(){
        int visibility = lvMenu.getVisibility();
        if(visibility == View.VISIBLE){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Returns true for every item, so no selection falls through to default handling, even for ids
     * other than menu_nav.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Each time the menu opens, setupMenu rebuilds it and re-sizes the list width.
            case R.id.menu_nav:
                if (isActive) {
                    lvMenu.setVisibility(View.GONE);
                    isActive = false;
                } else {
                    lvMenu.setVisibility(View.VISIBLE);
                    isActive = true;
                    setupMenu();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_equilizer, menu);
        // The menu resource includes a create-playlist item that this screen hides.
        menu.findItem(R.id.menu_create_playlist).setVisible(false);
        return true;
    }

    /**
     * Measures every row of the adapter and returns the largest natural width in pixels. Passing
     * the previous row back as convertView lets the adapter reuse it, and fakeParent gives the
     * inflater a parent for layout params. Rows 120, 200 and 150 px wide give 200.
     */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            view = adapter.getView(i, view, fakeParent);
            // UNSPECIFIED lets each row report its natural width. An empty adapter returns 0.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = view.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    /**
     * Joins the share strings with single spaces around the app name and APP_LINK, then opens a
     * chooser so the user picks the target app.
     */
    public void shareApp() {
        String shareBody = getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Body_middle) + " " + APP_LINK + " " + getString(R.string.Share_App_Body_bottom);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, it falls back to the
     * store web page. Any other failure, including a missing browser in the fallback, is swallowed
     * by the outer catch.
     */
    public void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store in its own task and keep it out of history, so Back
            // returns here.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }
        } catch (Exception e) {  }

    }

    /**
     * Opens the developer's store page in whatever handles ACTION_VIEW. A failure to start it is
     * ignored.
     */
    public void moreapps() {

            try{

            Uri marketUri = Uri.parse(String.format(
                    "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en"));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
            startActivity(marketIntent);

            }catch(Exception e){}
      }

    /**
     * Matches by fully qualified class name against the list from
     * ActivityManager.getRunningServices. On recent Android versions that list covers only the
     * caller's own services, which is all this check needs.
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
     * Menu rows are built in a fixed order, and onItemClick dispatches on position, so the two
     * must be changed together.
     */
    private void setupMenu() {
        ArrayList<MenuData> list = new ArrayList<>();
        list.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
        list.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
        list.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
        list.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));
        list.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
        list.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
        list.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));

        MenuAdapter menuAdapter = new MenuAdapter(AudioFxActivity.this, list);
        int width = getWidestView(this, menuAdapter);
        // Adds 20% to the widest row so labels are not clipped. A widest row of 200 px gives a 240
        // px list.
        lvMenu.getLayoutParams().width = (int) (width * 1.2);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Home restarts the library screen with the folder extras received in onCreate and
                // finishes this one.
                if (position == 0) {
                    Intent intent = new Intent(AudioFxActivity.this, PlayerLibraryMainActivity.class);
                    intent.putStringArrayListExtra("folder_name", folder_name);
                    intent.putStringArrayListExtra("folder_path", folder_path);
                    ArrayList<HashMap> list = new ArrayList<HashMap>();
                    list.add(map);
                    intent.putExtra("folder_count", list);
                    startActivity(intent);
                    finish();

                } else if (position == 1) {
                    // Now Playing opens the player from the service's static queue only when that
                    // service is running. Otherwise it shows a toast. This screen finishes in both
                    // cases.
                    lvMenu.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent play_intent = new Intent(AudioFxActivity.this, PlayerMainActivity.class);
                            play_intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
                            play_intent.putExtra("index", AudioPlayerService.trackIndex);
                            play_intent.putExtra("from_service", true);
                            startActivity(play_intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent play_intent = new Intent(AudioFxActivity.this, PlayerMainActivity.class);
                            play_intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
                            play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
                            play_intent.putExtra("from_service", true);
                            startActivity(play_intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
                        }
                    }
                    finish();
                } else if (position == 2) {
                    lvMenu.setVisibility(View.GONE);
                    shareApp();
                } else if (position == 3) {
                    lvMenu.setVisibility(View.GONE);
                    rateApp();
                } else if (position == 4) {
                    lvMenu.setVisibility(View.GONE);
                    moreapps();
                } else if (position == 5) {
                    lvMenu.setVisibility(View.GONE);
                    Intent streamintent = new Intent(AudioFxActivity.this, StreamingActivity.class);
                    startActivity(streamintent);
                } else if (position == 6) {
                    lvMenu.setVisibility(View.GONE);
                    preff.setPlaySongId(0);
                    preff.setIsPlay(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent close_intent = new Intent(AudioFxActivity.this, AudioPlayerService.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        } else
                            appManager.finishAllActivity();
                    } else {
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent close_intent = new Intent(AudioFxActivity.this, AudioPlayerServiceBelowLevel.class);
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
     * Fills the preset spinner and updates the band seek bars when a preset is chosen.
     */
    private void equalizeSound() {

        // set the spinner for fx preselections

        equalizerPresetNames = new ArrayList<String>();
        // The adapter wraps equalizerPresetNames, so the names added below show up when the
        // adapter is attached.
        ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, equalizerPresetNames);
        equalizerPresetSpinner = (Spinner) findViewById(R.id.spinner);
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            equalizerPresetNames.add(mEqualizer.getPresetName(i));
        }
        // "Custom" is appended last, so positions below it map one to one onto the equalizer's
        // preset indices. With 10 presets, positions 0 to 9 are presets and 10 is Custom, for a
        // size of 11.
        equalizerPresetNames.add("Custom");

        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
        // A saved position below the last entry selects the equalizer's current preset instead of
        // the saved one. Only a saved Custom position is restored as-is: with size 11, a saved 10
        // selects Custom, while a saved 3 selects getCurrentPreset().
        if (pref.getPresetPosition() < equalizerPresetNames.size() - 1) {
            equalizerPresetSpinner.setSelection(mEqualizer.getCurrentPreset());

        } else {
            equalizerPresetSpinner.setSelection(pref.getPresetPosition());
        }


        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first child is the spinner's closed-state label, which is recoloured black
                // on every selection.
                if (parent != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                }

                // Preset branch: applies the preset, then mirrors each band level onto the dial
                // and the bars and disables the bars.
                if (position < equalizerPresetNames.size() - 1) {
                    mEqualizer.usePreset((short) position);
                    short numberFrequencyBands = mEqualizer.getNumberOfBands();
                    // A local that shadows the field of the same name, read fresh from the
                    // equalizer.
                    final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];

                    // presets lock the band seek bars
                    for (short i = 0; i < numberFrequencyBands; i++) {
                        final short equalizerBandIndex = i;

                        // Setting progress here still calls the bar's listener with fromUser
                        // false. The listener ignores that flag and writes lower plus progress
                        // back, which equals the preset level, and saves it to EquilizerPref.
                        SeekBar seekbar = (SeekBar) findViewById(equalizerBandIndex);
                        seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.re_seek), PorterDuff.Mode.SRC_IN);
                        // Bass dial progress is the band 0 level on the dial's scale (60 mB a
                        // step above the lower bound), e.g. 300 with -1500 becomes 30.
                        circularSeekbarBass.setProgress((mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) / 60);
                        seekbar.setThumb(getResources().getDrawable(R.drawable.gradient));
                        // The offset that the bar listener maps back, e.g. level 300 with a lower
                        // bound of -1500 gives progress 1800.
                        seekbar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel);
                        // Disabled bars keep showing the preset levels but take no touch input
                        // until Custom is chosen.
                        seekbar.setEnabled(false);
                    }
                } else {
                    // Custom branch: no usePreset call, so the current band levels stay as they
                    // are and the bars are only reloaded and enabled.
                    short numberFrequencyBands = mEqualizer.getNumberOfBands();
                    final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];

                    circularSeekbarBass.setProgress((mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) / 60);
                    // "Custom" lets the user move the band seek bars
                    for (short i = 0; i < numberFrequencyBands; i++) {
                        final short equalizerBandIndex = i;

                        SeekBar seekbar = (SeekBar) findViewById(equalizerBandIndex);
                        seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.re_seek), PorterDuff.Mode.SRC_IN);
                        seekbar.setThumb(getResources().getDrawable(R.drawable.gradient));

                        seekbar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel);
                        seekbar.setEnabled(true);

                    }
                }

                // The position saved here is what the restore check in this method reads on the
                // next build.
                pref.setPresetPosition(equalizerPresetSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds one row per band, appended to linearLayoutEqual. Each row holds an inflated seek bar
     * and a frequency label. This method also sets the lowerEqualizerBandLevel field that the bass
     * dial listener relies on.
     */
    private void setupEqualizerFxAndUI() {

        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutEqual);

        final short numberFrequencyBands = mEqualizer.getNumberOfBands();

        // The band level range is in millibels: index 0 is the minimum and index 1 the maximum.
        lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
        short upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (short i = 0; i < numberFrequencyBands; i++) {
            // This writes the field, not a local, so after the loop it holds the last band index.
            equalizerBandIndex = i;
            // The listener captures this final copy because the equalizerBandIndex field has moved
            // on to the last band by the time any bar is dragged.
            final short bandIndex = i;
            final TextView frequencyHeaderTextview = new TextView(this);
            frequencyHeaderTextview.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            frequencyHeaderTextview.setTextColor(Color.WHITE);
            // Center frequencies are in milliHertz, so dividing by 1000 gives Hz. For example,
            // 60000 becomes "60 Hz".
            frequencyHeaderTextview.setText((mEqualizer.getCenterFreq(equalizerBandIndex) / 1000)
                    + " Hz");

            LinearLayout seekBarRowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Zero width with weight 1 gives every band row an equal share of the container's
            // width.
            seekBarLayoutParams.weight = 1.0f;
            seekBarRowLayout.setLayoutParams(seekBarLayoutParams);
            seekBarRowLayout.setOrientation(LinearLayout.VERTICAL);
            seekBarRowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            View horSeekbarLayout = inflater.inflate(R.layout.custom_vertical_seekbar_layout, null);

            final SeekBar seekBar = (SeekBar) horSeekbarLayout.findViewById(R.id.seekBar2);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0);
            // the band index doubles as view id so equalizeSound() can find the seek bar
            seekBar.setId(i);
            // Progress 0 stands for the lower bound. A range of -1500 to 1500 gives a maximum of
            // 3000.
            seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        if (mEqualizer != null) {

                            // The inverse of the offset mapping: progress 1800 with a lower bound
                            // of -1500 sets 300 mB.
                            mEqualizer.setBandLevel(bandIndex, (short) (lowerEqualizerBandLevel + i));
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                audioPlayerService.setEquilizer(mEqualizer);
                            } else {
                                audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
                            }
                            // Band 0 is also the bass band, so moving its bar updates the bass
                            // dial and the saved bass value.
                            if (bandIndex == 0) {
                                pref.setProg_60(mEqualizer.getBandLevel((short) 0));
                                // Dial progress is this bar's progress / 60 (integer division),
                                // e.g. level 300 and progress 1800 give 30.
                                circularSeekbarBass.setProgress(i / 60);
                            }
                            // Bands 1 to 4 each have their own EquilizerPref setter. A band index
                            // above 4 is applied to the equalizer but not saved.
                            if (bandIndex == 1) {
                                pref.setProg_230(mEqualizer.getBandLevel((short) 1));
                            } else if (bandIndex == 2) {
                                pref.setProg_910(mEqualizer.getBandLevel((short) 2));
                            } else if (bandIndex == 3) {
                                pref.setProg_3600(mEqualizer.getBandLevel((short) 3));
                            } else if (bandIndex == 4) {
                                pref.setProg_14000(mEqualizer.getBandLevel((short) 4));
                            }
                        }
                    } catch (Exception e) {
                        // On any failure the service rebuilds its equalizer and mEqualizer is
                        // refetched. The change that failed is not retried; the next move uses the
                        // new instance.
                        e.printStackTrace();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            audioPlayerService.setupEqualizer();
                            mEqualizer = audioPlayerService.getmEqualizer();
                        } else {
                            audioPlayerServiceBelowLevel.setupEqualizer();
                            mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
                        }
                    }


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBarRowLayout.addView(horSeekbarLayout);
            seekBarRowLayout.addView(frequencyHeaderTextview);
            mLinearLayout.addView(seekBarRowLayout);
        }

        // Must run after the loop, because equalizeSound finds the bars through the ids set there.
        // The final push hands the configured equalizer back to the service.
        equalizeSound();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            audioPlayerService.setEquilizer(mEqualizer);
        } else {
            audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
        }
    }

    /**
     * Both branches register the same three actions. Registration is paired with the unregister in
     * onPause, so the receiver is live only while the screen is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            registerReceiver(playerStateReceiver, filter);
        } else {
            filter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
            filter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
            registerReceiver(playerStateReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Safe to call only because onResume always registered the receiver first. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(playerStateReceiver);
        handler1.removeCallbacksAndMessages(null);
        isActivityIsVisible = false;
    }

    /**
     * Back opens the player screen for the service's current queue and finishes this one, instead
     * of returning to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(this, PlayerMainActivity.class);
            // The queue is read from the service's static fields, so this works before
            // onServiceConnected and after a disconnect too.
            intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
            intent.putExtra("index", AudioPlayerService.trackIndex);
            intent.putExtra("from_service", true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PlayerMainActivity.class);
            intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
            intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
            intent.putExtra("from_service", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from AppManager's list so finishAllActivity does not act on a
        // destroyed activity.
        appManager.finishActivity(this);
        // Pairs with the bind in onCreate.
        getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * Also cancels the delayed ad load, covering a stop that happens without a preceding onPause
     * callback here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler1.removeCallbacksAndMessages(null);
        isActivityIsVisible = false;
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgress() {
        // Starts the updateTime loop 100 ms from now.
        handler.postDelayed(updateTime, 100);
    }

    /**
     * Reposts itself every 100 ms whether or not the flag is set, so once started it runs until
     * removeCallbacks stops it. While the flag is set, it puts the value from
     * Ultils.getProgressPercentage (elapsed and total time) onto circularSeekbar.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (isStartUpdateSeekbar) {
                    long totalDuration = audioPlayerService.getTotalTime();
                    long currentDuration = audioPlayerService.getElapsedTime();
                    int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
                    circularSeekbar.setProgress(progress);
                }
            } else {
                if (isStartUpdateSeekbar) {
                    long totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
                    long currentDuration = audioPlayerServiceBelowLevel.getElapsedTime();
                    int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
                    circularSeekbar.setProgress(progress);
                }
            }

            handler.postDelayed(this, 100);
        }
    };

    /**
     * Stops polling while the user drags, so the poll does not overwrite the bar being moved.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(updateTime);
    }

    /**
     * Stops polling, converts the bar's progress into a playback position with
     * Ultils.progressToTimer, seeks the connected service there, and then restarts polling.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerService.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);
            // forward or backward to certain seconds
            audioPlayerService.seek(currentPosition);
            // update timer progress again
            updateProgress();
        } else {
            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);
            // forward or backward to certain seconds
            audioPlayerServiceBelowLevel.seek(currentPosition);
            // update timer progress again
            updateProgress();
        }
    }
}
