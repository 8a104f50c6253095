/*
 * Shows the songs of one saved playlist, loaded from the database on a background task, above a
 * bottom mini-player bar that mirrors and drives a bound audio service. On API levels above KitKat
 * it binds AudioPlayerService, otherwise AudioPlayerServiceBelowLevel, and the playback methods
 * branch the same way to use whichever reference serviceConnection filled. onResume reloads the
 * list, binds and registers a receiver for the service's broadcast actions; onPause unregisters
 * it, and onStop unbinds and clears both references so the next onResume binds again. The fields
 * track_list_data1 and trackIndex describe the queue shown in the bar, and the list loader, the
 * service connection, row clicks and completion broadcasts all overwrite them.
 */
package com.ralbeza.mxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.MenuData;
import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.PlayerMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.StreamingActivity;
import com.ralbeza.mxaudioplayer.adapter.FavouriteAdapter;
import com.ralbeza.mxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AdMobUtil;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Registered with AppManager in onCreate and removed in onDestroy, so the exit entry's
 * finishAllActivity can close this screen together with the app's other tracked activities.
 */
public class FavouriteActivity extends Activity {

	/**
	 * Built in onCreate from the package name and appended to the share message in shareApp.
	 */
	public String APP_LINK;


	private ListView listView;
	private ImageView imgNosongsIcon;
	private FragmentManager fm;
	private ImageView bottom_album_art,bottom_btn_play,bottom_btn_pause,bottom_btn_next;
	private TextView bottomTitle;
	private RelativeLayout bottom_controls_layout;
	/**
	 * Queue shown in the bottom bar and sent with play requests; it may be the service's own list
	 * rather than the playlist loaded here, because setTrackListData and serviceConnection adopt
	 * the service's queue.
	 */
	private ArrayList<TrackListData>  track_list_data1;
	private AudioPlayerService audioPlayerService;
	private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
	private ArrayAdapter<TrackListData> adapter;
	/**
	 * Position in track_list_data1; COMPLETE broadcasts replace it with the index the service
	 * sends.
	 */
	private int trackIndex;
	private AppManager appManager;
	/**
	 * Read from the "playlist_id" extra and used as the key for both DBHelper queries; it stays 0
	 * when the activity starts without extras.
	 */
	public int playlistId;
	private PlayerPref preff;
	private String playlistName;
	private ListView lvMenu;
	/**
	 * Tracks whether the lvMenu popup is open; menu_nav toggles it and a tap on the custom title
	 * clears it.
	 */
	private boolean isActive=false;
	private Handler handler = new Handler();
	private String[] songsVal;
	private TextView tvNoResult;
	/**
	 * Rows returned by DatabaseLoad; row clicks and long presses index into it, so it must hold
	 * the same list the adapter shows.
	 */
	private ArrayList<TrackListData> fav_list_data;
	private TextView text2;
	private boolean isBind=false;
	/**
	 * When newTask is true, songPlayFirstTime only copies shuffle, repeat, index and queue from
	 * the service instead of starting playback.
	 */
	private boolean isRepeat , isShuffle,newTask=false;

	/**
	 * Ids of songs already in the playlist, refreshed by each DatabaseLoad and handed to
	 * AddSongActivity.
	 */
	private ArrayList<String> songsIDs;
	/**
	 * Buffering spinner, created on the first ON_BUFFER_START and reused afterwards.
	 */
	private ProgressDialog dialog;

	/**
	 * Reloads the playlist every time the screen returns, so songs added in AddSongActivity
	 * appear; the load is asynchronous, so the notifyDataSetChanged here only redraws the adapter
	 * from the previous load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new DatabaseLoad(this).execute();
		if(adapter != null)
			adapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter();
		// onStop cleared both service references, so this binds again after every return to the
		// screen.
		bindBackgroundService();

		// Both branches register the same five actions; only the receiver's handling differs by
		// API level.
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

		// A playing flag hides the play button and gives the pause button its pause icon;
		// otherwise the pause button is reused to show the play icon. Any failure leaves the
		// buttons unchanged.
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

	/**
	 * Matches the registration in onResume; the catch absorbs the exception unregisterReceiver
	 * throws when the receiver is not registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (null != playerStateReceiver) {
				this.unregisterReceiver(playerStateReceiver);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Sets up the custom action bar, the bottom bar listeners and the list listeners, and reads
	 * the playlist extras. bindBackgroundService binds only while both service references are
	 * null, and serviceConnection fills them asynchronously.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_sub);

		final ActionBar actionBar = getActionBar();

		lvMenu = (ListView) findViewById(R.id.lvMenu);
		preff = new PlayerPref(FavouriteActivity.this);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.custom_title2);
		RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);

		// Tapping the custom title closes the popup menu.
		rlCustTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lvMenu.setVisibility(View.GONE);
				isActive = false;
			}
		});

		bindBackgroundService();


		bottom_album_art = (ImageView)findViewById(R.id.bottom_album_art);
		bottomTitle = (TextView)findViewById(R.id.bottom_title);
		 bottomTitle.setSelected(true);
		bottom_btn_pause = (ImageView)findViewById(R.id.bottom_btn_pause);
		bottom_btn_play = (ImageView)findViewById(R.id.bottom_btn_play);
		bottom_btn_next = (ImageView)findViewById(R.id.bottom_btn_next);
		bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));

		bottom_controls_layout = (RelativeLayout)findViewById(R.id.bottom_controls_layout);


		bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				songPlayPause();
			}
		});
		bottomTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayerMainScreen();
			}
		});
		bottom_album_art.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayerMainScreen();
			}
		});
		// Starts the current queue at trackIndex through songPlayFirstTime and swaps the play
		// button for the pause button.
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

		APP_LINK="https://play.google.com/store/apps/details?id=" + getPackageName();

		fm  =  getFragmentManager();
		Bundle bundle = getIntent().getExtras();
		// Registers this screen with the shared AppManager so the exit menu entry can close it.
		appManager = AppManager.getInstance();
		appManager.addActivity(this);

		// "playlist_id" selects the rows DatabaseLoad reads and "playlist_name" becomes the header
		// text; without extras the id stays 0 and the header keeps its layout text.
		if(bundle != null) {
			playlistId = bundle.getInt("playlist_id");
			playlistName = bundle.getString("playlist_name");
			MyTextView appTitile = (MyTextView)findViewById(R.id.textViewheader2);
			appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
			appTitile.setText(playlistName);
		}


		listView = (ListView) findViewById(R.id.listview_favourite);

		tvNoResult = (TextView)findViewById(R.id.text1);
		tvNoResult.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
		text2 = (TextView)findViewById(R.id.text2);
		text2.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
		imgNosongsIcon = (ImageView)findViewById(R.id.imgNosongsIcon);

		//getting songsAdd data
		Bundle bundle1 = getIntent().getExtras();
		// songsVal is taken from the "songsAdd" extra only when that key is present.
		if (bundle1 != null)
		{
			if(bundle.containsKey("songsAdd")){
				songsVal = bundle.getStringArray("songsAdd");
			}
		}


		// adding functionality to ListView
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Passes the whole loaded playlist with the tapped position, so the playlist
				// becomes the service queue starting at that row.
				setTrackListData(fav_list_data, position);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int pos, long id) {

				// Shares the audio file at the row's path; returning true consumes the long press
				// so the normal click does not also start playback.
				Util.shareAudio(FavouriteActivity.this, fav_list_data.get(pos).getPath());
				return true;
			}
		});

		RelativeLayout rl_bottom_title = (RelativeLayout)findViewById(R.id.rl_bottom_title);
		rl_bottom_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayerMainScreen();
			}
		});

		AdView banner_ad = (AdView) findViewById(R.id.adView);
		// Loads the banner ad into the layout's AdView.
		AdMobUtil.loadBanner(banner_ad);
		// Starts empty so menu_create_playlist can check its size before the first DatabaseLoad
		// replaces it.
		songsIDs=new ArrayList<>();


	}


	 /**
	  * If the song id saved as playing equals the bar's current track, opens the player with the
	  * service's static queue and index and from_service true, so it attaches to the ongoing
	  * playback. Otherwise it starts the player in a new, cleared task with track_list_data1 from
	  * index 0. Any exception, for example a null queue or an index out of range, falls to the
	  * catch, which opens the fresh player only when the queue is non-empty.
	  */
	 private void showPlayerMainScreen(){
		 try{
			 PlayerPref playerPref = new PlayerPref(this);
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				 if(playerPref.getPlaySongId() ==  track_list_data1.get(trackIndex).getSong_id()){
					 Intent play_intent= new Intent(FavouriteActivity.this, PlayerMainActivity.class);
					 play_intent.putParcelableArrayListExtra("songListData",AudioPlayerService.tracks);
					 play_intent.putExtra("index", AudioPlayerService.trackIndex);
					 play_intent.putExtra("from_service", true);
					 startActivity(play_intent);
				 }else{
					 Intent intentProjectMain=new Intent(FavouriteActivity.this,PlayerMainActivity.class);
					 intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					 intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
					 intentProjectMain.putExtra("from_service",false);
					 intentProjectMain.putExtra("index",0);
					 startActivity(intentProjectMain);
				 }

			 }else {
				 if(playerPref.getPlaySongId() ==  track_list_data1.get(trackIndex).getSong_id()){
					 Intent play_intent= new Intent(FavouriteActivity.this, PlayerMainActivity.class);
					 play_intent.putParcelableArrayListExtra("songListData",AudioPlayerServiceBelowLevel.tracks);
					 play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
					 play_intent.putExtra("from_service", true);
					 startActivity(play_intent);
				 }else{
					 Intent intentProjectMain=new Intent(FavouriteActivity.this,PlayerMainActivity.class);
					 intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					 intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
					 intentProjectMain.putExtra("from_service",false);
					 intentProjectMain.putExtra("index",0);
					 startActivity(intentProjectMain);
				 }

			 }

		 }catch(Exception e){


			 if(track_list_data1 != null && track_list_data1.size() > 0){
				 Intent intentProjectMain=new Intent(FavouriteActivity.this,PlayerMainActivity.class);
				 intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data1);
				 intentProjectMain.putExtra("from_service",false);
				 intentProjectMain.putExtra("index",0);
				 startActivity(intentProjectMain);
			 }

		 }
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_equilizer, menu);
		// menu_nav is hidden in this screen's copy of the shared menu resource.
		menu.findItem(R.id.menu_nav).setVisible(false);

		return true;
	}

	/**
	 * Measures each row with UNSPECIFIED specs (measure(0, 0)) and returns the largest measured
	 * width, or 0 for an empty adapter. Passing the previous row back as convertView lets the
	 * adapter reuse one view, and fakeParent gives inflation a parent for layout params.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int maxWidth = 0;
		View view = null;
		FrameLayout fakeParent = new FrameLayout(context);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			view = adapter.getView(i, view, fakeParent);
			view.measure(0, 0);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * Builds seven entries whose order must match the position checks in the click listener below:
	 * 0 home, 1 now playing, 2 share, 3 rate, 4 more apps, 5 network streaming, 6 exit.
	 */
	private void setupMenu() {
		ArrayList<MenuData> alList = new ArrayList<MenuData>();
		alList.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
		alList.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
		alList.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
		alList.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_nav));
		alList.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
		alList.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
		alList.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));

		MenuAdapter navListAdapter = new MenuAdapter(this, alList);

		// The popup is sized to 1.2 times the widest row; a widest row of 200 px gives 240 px.
		lvMenu.getLayoutParams().width = (int) ((getWidestView(this, navListAdapter)) * 1.2);

		lvMenu.setAdapter(navListAdapter);

		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Home opens the library screen and finishes this one.
				if (position == 0) {
					Intent intent = new Intent(FavouriteActivity.this, PlayerLibraryMainActivity.class);
					startActivity(intent);
					finish();
				} else if (position == 1) {
					lvMenu.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (isMyServiceRunning(AudioPlayerService.class)) {
							Intent play_intent= new Intent(FavouriteActivity.this, PlayerMainActivity.class);
							play_intent.putParcelableArrayListExtra("songListData",AudioPlayerService.tracks);
							play_intent.putExtra("index", AudioPlayerService.trackIndex);
							play_intent.putExtra("from_service", true);
							startActivity(play_intent);
						} else {
							Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
						}

					} else {
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent play_intent= new Intent(FavouriteActivity.this, PlayerMainActivity.class);
							play_intent.putParcelableArrayListExtra("songListData",AudioPlayerServiceBelowLevel.tracks);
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
					Intent streamintent = new Intent(
							FavouriteActivity.this,
							StreamingActivity.class);
					startActivity(streamintent);
				} else if (position == 6) {
					lvMenu.setVisibility(View.GONE);
					preff.setPlaySongId(0);
					preff.setIsPlay(false);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (isMyServiceRunning(AudioPlayerService.class)) {
							Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerService.class);
							close_intent.setAction("Close");
							startService(close_intent);
							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}

					} else {
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerServiceBelowLevel.class);
							close_intent.setAction("Close");
							startService(close_intent);
							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}
					}
				}

			}
		});
	}
	/**
	 * menu_nav toggles the popup and rebuilds it on each opening. menu_create_playlist opens
	 * AddSongActivity with the playlist id and name, plus the existing song ids only when there
	 * are any. The default branch also returns true, so every item counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_nav:
				if(isActive){
					lvMenu.setVisibility(View.GONE);
					isActive = false;
				}else{
					lvMenu.setVisibility(View.VISIBLE);
					isActive = true;
					setupMenu();
				}
				return true;
			case R.id.menu_create_playlist:
				Intent intent = new Intent(this, AddSongActivity.class);
				if (songsIDs.size() > 0) {
					String[] songsIds = songsIDs.toArray(new String[0]);
					intent.putExtra("songsIds", songsIds);
				}
				intent.putExtra("playlistId", playlistId);
				intent.putExtra("playlistName", playlistName);
				startActivity(intent);
				return true;
			default:
				return true;
		}
	}

	/**
	 * Starts a fresh DatabaseLoad, which replaces the list data and builds a new adapter when it
	 * finishes.
	 */
	public void refreshAdapter(){
		new DatabaseLoad(this).execute();
	}

  /**
   * Unbinds through the application context because that is the context bindBackgroundService
   * bound with. Nulling both references makes the next onResume bind again and makes nextSongPlay
   * do nothing until the service reconnects.
   */
  @Override
  protected void onStop() {
	  super.onStop();

	  try{
		  getApplicationContext().unbindService(serviceConnection);
	  }catch(Exception e){

	  }
	  audioPlayerService = null;
	  audioPlayerServiceBelowLevel = null;
  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager's tracked activities.
		appManager.finishActivity(this);

	}

	/**
	 * Joins the top, middle and bottom body strings, the app name and APP_LINK with spaces, then
	 * offers the text through a chooser.
	 */
	public void shareApp() {
		String shareBody = getString(R.string.Share_App_Body_top)+ " " + getString(R.string.app_name)+ " "+ getString(R.string.Share_App_Body_middle) + " " + APP_LINK+ " "+ getString(R.string.Share_App_Body_bottom);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share App"));
	}

	/**
	 * Tries the store app's market scheme first; if no activity handles it,
	 * ActivityNotFoundException leads to the web store page. The outer catch swallows any other
	 * failure, including one from the fallback.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the developer's store page with ACTION_VIEW; a failure to start it is swallowed.
	 */
	public void moreapps() {
		try {
			Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=example_developer&hl=en"));
			Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivity(marketIntent);
		} catch (Exception e) {

		}
	}

	/**
	 * Appends album_id to the MediaStore album-art content URI and decodes the stream. It returns
	 * null when there is no art or opening or decoding fails, and updateBottomUI then shows the
	 * placeholder.
	 */
	private Bitmap getTrackImage(long album_id){
		Bitmap artwork = null;
		try {
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = this.getContentResolver();
			InputStream in = res.openInputStream(uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = -20;
			artwork = BitmapFactory.decodeStream(in, null, options);
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return artwork;
	}

	/**
	 * Compares the class's name with each entry from ActivityManager.getRunningServices;
	 * Integer.MAX_VALUE asks for every entry the system will return.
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
	 * With newTask set, it copies shuffle, repeat, index and queue from the service and marks the
	 * current track selected. Otherwise it asks the service to play trackIndex of track_list_data1
	 * on a background thread. Exceptions inside the task, including a service reference that is
	 * still null, are swallowed.
	 */
	public void songPlayFirstTime(){
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (newTask) {
					isShuffle = audioPlayerService.getShuffle();
					isRepeat = audioPlayerService.getRepeat();
					trackIndex = audioPlayerService.getTrackIndex();
					track_list_data1 = audioPlayerService.getTrack();
					track_list_data1.get(trackIndex).setSelected(true);
				} else {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								audioPlayerService.play(trackIndex, track_list_data1);
							} catch (Exception e) {
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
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
				} else {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
							} catch (Exception e) {
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
						}
					}.execute();

				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * Sends the "play" action to the running service. startService is delivered later on the main
	 * thread, so the saved playing flag still gives the state before the toggle. Playing now means
	 * it is about to pause, so the play icon is shown.
	 */
	public void songPlayPause(){
		// If the matching service is not running, nothing is sent and the icon stays as it is.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
			if (isMyServiceRunning(AudioPlayerService.class)) {
				Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerService.class);
				close_intent.setAction("play");
				startService(close_intent);
				if (preff.isPlay()) {
					bottom_btn_pause.setImageResource(R.drawable.play3);
				} else {
					bottom_btn_pause.setImageResource(R.drawable.pause3);
				}
			}
		}else{
			if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
				Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerServiceBelowLevel.class);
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
	 * Sends "next" only when the service is running, this screen holds its reference and the saved
	 * flag says playing, so a paused player ignores the next button.
	 */
	public void nextSongPlay(){
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
			if (isMyServiceRunning(AudioPlayerService.class) && audioPlayerService != null) {
				if (preff.isPlay()) {
					Intent next_intent = new Intent(FavouriteActivity.this, AudioPlayerService.class);
					next_intent.setAction("next");
					startService(next_intent);
				}
			}
		}else{
			if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class) && audioPlayerServiceBelowLevel != null) {
				if (preff.isPlay()) {
					Intent next_intent = new Intent(FavouriteActivity.this, AudioPlayerServiceBelowLevel.class);
					next_intent.setAction("next");
					startService(next_intent);
				}
			}
		}
	}

	/**
	 * Called by DatabaseLoad with the loaded playlist. If the service is running but idle with no
	 * queue, the bar shows the first loaded song; otherwise it adopts the service's queue and
	 * index, so the bar shows what is actually playing, which may come from another list. If the
	 * service is not running, the fields are left unchanged.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data){
		try{
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
				if (isMyServiceRunning(AudioPlayerService.class)) {
					if (!audioPlayerService.isPlay() && audioPlayerService.getTrack() == null) {
						track_list_data1 = _data;
						updateBottomUI(track_list_data1.get(0));
					} else {
						track_list_data1 = audioPlayerService.getTrack();
						trackIndex = audioPlayerService.getTrackIndex();
						updateBottomUI(track_list_data1.get(trackIndex));
					}
				}
			}else{
				if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
					if (!audioPlayerServiceBelowLevel.isPlay() && audioPlayerServiceBelowLevel.getTrack() == null) {
						track_list_data1 = _data;
						updateBottomUI(track_list_data1.get(0));
					} else {
						track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
						updateBottomUI(track_list_data1.get(trackIndex));
					}
				}
			}
		}catch(Exception e){
			track_list_data1 = _data;
			trackIndex = 0;
			updateBottomUI(track_list_data1.get(0));
			e.printStackTrace();
		}

	}

	/**
	 * Handles a row click: the loaded list and index become the queue. A running service of either
	 * class is asked to play directly; otherwise the code binds and delegates to
	 * playMusicAtBottom. The bar then shows the tapped song with the pause button, whatever the
	 * play call did.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data, int index){

		track_list_data1 = _data;
		trackIndex = index;
		if (isMyServiceRunning(AudioPlayerService.class) || isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
				try{
					audioPlayerService.play(index, track_list_data1);
				}catch(Exception e){

				}

			}else{
				try{
					audioPlayerServiceBelowLevel.play(index, track_list_data1);
				}catch(Exception e){

				}

			}

		} else {
			bindBackgroundService();
			playMusicAtBottom(index);
		}

		updateBottomUI(track_list_data1.get(index));
		bottom_btn_play.setVisibility(View.GONE);
		bottom_btn_pause.setVisibility(View.VISIBLE);
		bottom_btn_pause.setImageResource(R.drawable.pause3);
	}

	/**
	 * Sets the title and album art; a null bitmap gets the placeholder, and a null track is caught
	 * and logged.
	 */
	public void updateBottomUI(TrackListData object){
		try{
			bottomTitle.setText(object.getTitle());
			Bitmap bitmap = getTrackImage(object.getAlbum_id());
			if(bitmap == null){
				bottom_album_art.setImageResource(R.drawable.no_album_art);
			}else{
				bottom_album_art.setImageBitmap(bitmap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, so the service is created when
	 * it is not already running. It acts only while both references are null, and isBind records
	 * whether bindService accepted the request.
	 */
	public void bindBackgroundService(){
		if((audioPlayerService == null) && (audioPlayerServiceBelowLevel == null)) {
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(getApplicationContext(),AudioPlayerService.class);
				isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}else{
				Intent intent = new Intent(getApplicationContext(),AudioPlayerServiceBelowLevel.class);
				isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}


	/**
	 * COMPLETE means the service moved on: the old row is deselected and trackIndex is replaced
	 * with the "TRACK_INDEX_KEY" string extra parsed as an int, and only above KitKat is the bar
	 * refreshed. ON_BUFFER_START shows the spinner, dismissing it first when it is already
	 * showing; ON_PLAY and ON_BUFFER_END hide it. After every action the adapter redraws, so the
	 * selection highlight follows.
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
					track_list_data1.get(trackIndex).setSelected(false);
					trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
					updateBottomUI(track_list_data1.get(trackIndex));
				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")){
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")){

				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")){
					if(dialog == null){
						dialog = new ProgressDialog(FavouriteActivity.this,R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					}

					if(dialog.isShowing()){
						dialog.dismiss();
					}
					dialog.show();

				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")){
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}else{
				if (intent.getAction().equals("com.ralbeza.maxaudioplayer.COMPLETE")) {
					track_list_data1.get(trackIndex).setSelected(false);
					trackIndex = Integer.parseInt(intent.getStringExtra("TRACK_INDEX_KEY"));
				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PLAY")){
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_PAUSE")){


				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_START")){


					if(dialog == null) {
						dialog = new ProgressDialog(FavouriteActivity.this,R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					}

					if(dialog.isShowing()){
						dialog.dismiss();
					}
					dialog.show();

				}else if(intent.getAction().equals("com.ralbeza.maxaudioplayer.ON_BUFFER_END")){

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			if(adapter != null){
				adapter.notifyDataSetChanged();
			}

		}
	};


	/**
	 * onServiceConnected casts the binder to the PlayerBinder type for this API level. When the
	 * saved flag says playing, it adopts the service's queue and index and shows the pause button
	 * and the current track. onServiceDisconnected clears the reference so bindBackgroundService
	 * will bind again.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
				audioPlayerService = null;
			}else{
				audioPlayerServiceBelowLevel = null;
			}
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try{
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
					audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
					try {
						if (audioPlayerService != null) {
							if(preff.isPlay()){
								track_list_data1 = audioPlayerService.getTrack();
								trackIndex = audioPlayerService.getTrackIndex();
								TrackListData obj = track_list_data1.get(trackIndex);
								bottom_btn_play.setVisibility(View.GONE);
								bottom_btn_pause.setVisibility(View.VISIBLE);
								if(obj != null) {
									updateBottomUI(obj);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
					if (audioPlayerServiceBelowLevel != null) {
						if(preff.isPlay()){
							track_list_data1 = audioPlayerServiceBelowLevel.getTrack();
							trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
							TrackListData obj = track_list_data1.get(trackIndex);
							if(obj != null){
								updateBottomUI(obj);
							}
							bottom_btn_play.setVisibility(View.GONE);
							bottom_btn_pause.setVisibility(View.VISIBLE);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sets trackIndex, requests a binding if none is held, asks the service to play, and then
	 * updates the bar from track_list_data1 whatever the play call did; failures are logged or
	 * swallowed.
	 */
	public void playMusicAtBottom(int index){
		try {
			trackIndex = index;
			bindBackgroundService();
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
				try{
					audioPlayerService.play(trackIndex, track_list_data1);
				}catch(Exception e){

				}

			}else{
				try{
					audioPlayerServiceBelowLevel.play(trackIndex, track_list_data1);
				}catch(Exception e){

				}

			}
			updateBottomUI(track_list_data1.get(trackIndex));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*************************
	 * DATABASE METHOD
	 ************************/
	public class DatabaseLoad extends AsyncTask<Void, Void, ArrayList<TrackListData>> {

		/**
		 * Obtained in onPreExecute on the main thread and queried in doInBackground.
		 */
		private DBHelper ds;
		Context context;

		public DatabaseLoad(Context cnxt) {
			context = cnxt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Takes the shared DBHelper instance before the background work starts.
			ds = DBHelper.getInstance(FavouriteActivity.this);
		}

		/**
		 * Reads the playlist's songs and its song ids on the worker thread; songsIDs is replaced
		 * there, before onPostExecute runs.
		 */
		@Override
		protected ArrayList<TrackListData> doInBackground(Void... voids) {
			ArrayList<TrackListData> data = null;
			data = ds.getPlaylistSongs(playlistId);
			songsIDs  = ds.getSongsIDs(playlistId);
			return data;
		}

		/**
		 * An empty result hides the list and the bottom bar and shows the empty-state text and
		 * icon. A non-empty result first syncs the bar through setTrackListData, then shows the
		 * list with a new FavouriteAdapter built on each load.
		 */
		@Override
		protected void onPostExecute(ArrayList<TrackListData> trackListDatas) {
			super.onPostExecute(trackListDatas);

			fav_list_data = trackListDatas;
			if (fav_list_data.size() < 1) {
				listView.setVisibility(View.GONE);
				tvNoResult.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				imgNosongsIcon.setVisibility(View.VISIBLE);
				bottom_controls_layout.setVisibility(View.GONE);
			}else {
				setTrackListData(fav_list_data);
				bottom_controls_layout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				tvNoResult.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				imgNosongsIcon.setVisibility(View.GONE);
				adapter = new FavouriteAdapter(FavouriteActivity.this, R.layout.rowitem_tracklist, fav_list_data);
				listView.setAdapter(adapter);
				listView.setSmoothScrollbarEnabled(true);

			}
		}
	}
}
