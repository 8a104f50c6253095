/*
 * Shows the music library as five tabbed fragment pages and keeps a bottom "now playing" bar in
 * step with a bound audio playback service. onCreate builds the views, tabs, side menu trigger and
 * button handlers. onResume reads folder extras from the launching intent and starts a bind, and
 * onServiceConnected then copies the service's track list and index into track_list_data and
 * trackIndex and refreshes the bar. Those two fields are shared by the bar's buttons, both
 * setTrackListData overloads and playerStateReceiver, which moves the index when a track completes
 * and shows or hides a buffering dialog. onPause unregisters the receiver and onStop unbinds, so
 * the next resume has to register and bind again.
 */
package com.ralbeza.mxaudioplayer;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.fragments.AlbumsFragment;
import com.ralbeza.mxaudioplayer.fragments.ArtistFragment;
import com.ralbeza.mxaudioplayer.fragments.FolderFragment;
import com.ralbeza.mxaudioplayer.fragments.GenresFragment;
import com.ralbeza.mxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.mxaudioplayer.fragments.SongFragment;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AdMobUtil;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Library screen: five tabbed lists in a ViewPager, a side menu, and a bottom bar that shows and
 * controls the current track. Every service call picks AudioPlayerService on API 20 and above
 * (SDK_INT > KITKAT) and AudioPlayerServiceBelowLevel on older releases. The same test must be used
 * everywhere, since only one of the two fields is ever bound.
 */
public class PlayerLibraryMainActivity extends FragmentActivity implements ActionBar.TabListener {

	private FragmentManager fm;
	MenuItem searchItem;
	MyTextView textViewheader;
	LinearLayout liPagerView;
	/**
	 * True while the side menu was opened through the menu_nav item. The next menu_nav press uses
	 * it to choose between hiding and showing lvMenu. Tab selection and the custom title bar reset
	 * it whenever they hide the menu.
	 */
	private boolean isActive = false;
	private ListView lvMenu;
	private ImageView bottom_album_art;
	private TextView bottomTitle;
	private String APP_LINK;
	private AppManager appManager;
	/**
	 * These fields are static, so each one holds the view from the most recently created instance
	 * of this activity.
	 */
	public static ImageView bottom_btn_pause, bottom_btn_play, bottom_btn_next;

	// song item processing
	private TrackListData obj;
	private AudioPlayerService audioPlayerService;
	private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
	private boolean isShuffle, isRepeat;
	/**
	 * track_list_data and trackIndex together are the queue that the bottom bar shows and the next
	 * button advances. The "2" copies are snapshots taken in onResume. The API 20+ branch of
	 * songPlayFirstTime plays from them when the main list is empty.
	 */
	private ArrayList<TrackListData> track_list_data, track_list_data2;
	private int trackIndex, trackIndex2;
	private ProgressDialog dialog;
	/**
	 * Set from the result of bindService and cleared in onStop. It keeps bindBackgroundService
	 * from binding a second time while a binding is still held.
	 */
	private boolean isBind = false;
	/**
	 * Chooses the branch in songPlayFirstTime. When true, state is read back from the service;
	 * when false, playback starts. It starts false.
	 */
	private Boolean newTask = false;
	/**
	 * Guards registerAllReceiver so playerStateReceiver is registered at most once between pauses.
	 * onPause clears it after unregistering.
	 */
	private boolean isReceiverAlreadyRegistered = false;
	Handler handler;
	/**
	 * Starts true, so onCreate schedules the interstitial load. Back, pause, stop and destroy all
	 * set it to false.
	 */
	boolean isActivityIsVisible = true;
	private PlayerPref pref;

	private ViewPager mViewPager;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	/**
	 * Each of these is assigned in AppSectionsPagerAdapter.getItem when the pager creates that
	 * page. The search TextWatcher reads them to filter the page under the selected tab.
	 */
	public static SongFragment songFrag;
	public static ArtistFragment artistFrag;
	public static AlbumsFragment albumFrag;
	public static PlayListFragment playlistFrag;
	public static GenresFragment genresFragment;
	public File list[];
	String action;

	/**
	 * Holds the list from the "folder_count" extra. Only its first map is kept in map, and every
	 * forward wraps map again in a new one-element list.
	 */
	ArrayList<HashMap> hashmapList;
	PlayerPref playerPref;
	private HashMap<String, String> map;
	private ArrayList<String> folder_name;
	private ArrayList<String> folder_path;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_library);

		lvMenu = (ListView) findViewById(R.id.lvMenu);
		handler = new Handler();
		pref = new PlayerPref(this);
		bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
		bottomTitle = (TextView) findViewById(R.id.bottom_title);
		bottomTitle.setSelected(true);
		bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
		bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
		bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
		bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
		playerPref = new PlayerPref(getApplicationContext());

		hashmapList = new ArrayList<HashMap>();
		map = new HashMap<String, String>();

		folder_name = new ArrayList<String>();
		folder_path = new ArrayList<String>();


		// The intent extras replace the empty lists created above. getStringArrayListExtra returns
		// null for a missing key, so the folder fields become null. A missing "folder_count" makes
		// hashmapList null, and get(0) then throws; the catch logs it and map keeps its empty
		// value.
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

		// Each bar handler below hides an open side menu first. This button toggles playback
		// through songPlayPause.
		bottom_btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					lvMenu.setVisibility(View.GONE);
				}
				songPlayPause();
			}
		});

		RelativeLayout rl_bottom_title = (RelativeLayout)findViewById(R.id.rl_bottom_title);
		rl_bottom_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					lvMenu.setVisibility(View.GONE);
				}
				showPlayerMainScreen();
			}
		});

		// Starts playback through songPlayFirstTime and swaps play for pause at once, without
		// waiting for the service to report that it is playing.
		bottom_btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					lvMenu.setVisibility(View.GONE);
				}
				songPlayFirstTime();
				bottom_btn_play.setVisibility(View.GONE);
				bottom_btn_pause.setVisibility(View.VISIBLE);
			}
		});

		bottomTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					lvMenu.setVisibility(View.GONE);
				}
				showPlayerMainScreen();
			}
		});

		bottom_album_art.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPlayerMainScreen();
			}
		});

		bottom_btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					lvMenu.setVisibility(View.GONE);
				}
				nextSongPlay();
			}
		});


 /*Refresh Library*/
		try {

			// Runs the am shell command to send a MEDIA_MOUNTED broadcast for the external storage
			// root. An IOException from starting the process is only logged.
			Runtime.getRuntime().exec(
					"am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
							+ Environment.getExternalStorageDirectory());

		} catch (IOException e) {
			e.printStackTrace();
		}

		APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
		// Runs on every creation of this activity with the same playlist name.
		DBHelper.getInstance(this).insertPlayList("Favorite");
		appManager = AppManager.getInstance();
		// Registering with AppManager lets the exit item in the side menu close this screen
		// through finishAllActivity.
		appManager.addActivity(this);
		fm = getFragmentManager();

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// The custom title layout provides textViewheader and rlCustTitle. findViewById locates
		// them only after setCustomView has inflated that layout.
		actionBar.setCustomView(R.layout.custom_title);

		textViewheader = (MyTextView) findViewById(R.id.textViewheader);
		textViewheader.setTypeface(Typeface.createFromAsset(getAssets(), "SF-Pro-Display-Regular.otf"));
		RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);
		liPagerView = (LinearLayout) findViewById(R.id.liPagerView);
		// Tapping the title closes the side menu and resets isActive, the same as a tab change
		// does.
		rlCustTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lvMenu.setVisibility(View.GONE);
				isActive = false;
			}
		});

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Swipes update the selected tab here, and onTabSelected moves the pager when a tab is
		// tapped. Together the two handlers keep tabs and pages aligned.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding tab.
						// We can also use ActionBar.Tab#select() to do this if
						// we have a reference to the
						// Tab.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// callback (listener) for when this tab is selected.
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// Tabs are forced into their own row after all five have been added.
		forceTabs();
		// ////////////////////ADMOB////////////////////////
		AdView banner_ad = (AdView) findViewById(R.id.adView);
		AdMobUtil.loadBanner(banner_ad);

		// The flag is always true at this point, so the interstitial load is posted to run 5000 ms
		// later. onPause and onDestroy remove the handler's callbacks, so the load runs only if
		// the screen is not paused before the delay ends.
		if (isActivityIsVisible) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					AdMobUtil.loadInterestial(getApplicationContext(), getResources().getString(R.string.interstitial_ad_unit_id));
				}
			}, 5000);

		}

	}

	/**
	 * Opens the full player screen. If the stored playing song id equals the id of the row at
	 * trackIndex, it passes the service's static list and index with from_service true; for
	 * example, a stored id of 42 and a row id of 42 take that branch. Otherwise it passes this
	 * screen's list and index with from_service false. A null list or an out-of-range index throws
	 * inside the try, and the catch then opens the player at index 0 without the folder extras,
	 * provided the list is not empty.
	 */
	private void showPlayerMainScreen() {
		try {
			PlayerPref playerPref = new PlayerPref(getApplicationContext());
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				if (playerPref.getPlaySongId() == track_list_data.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(getApplicationContext(), PlayerMainActivity.class);
					play_intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
					play_intent.putExtra("index", AudioPlayerService.trackIndex);
					play_intent.putExtra("from_service", true);
					play_intent.putStringArrayListExtra("folder_name", folder_name);
					play_intent.putStringArrayListExtra("folder_path", folder_path);
					// map is wrapped in a one-element list because receivers of "folder_count"
					// read element 0, as onCreate does.
					ArrayList<HashMap> hashmapList=new ArrayList<HashMap>();
					hashmapList.add(map);
					play_intent.putExtra("folder_count",hashmapList);
					startActivity(play_intent);
					overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
				}
				else {
					Intent intentProjectMain = new Intent(getApplicationContext(),
							PlayerMainActivity.class);
					intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data);
					intentProjectMain.putExtra("index", trackIndex);
					intentProjectMain.putExtra("from_service", false);
					intentProjectMain.putStringArrayListExtra("folder_name", folder_name);
					intentProjectMain.putStringArrayListExtra("folder_path", folder_path);
					ArrayList<HashMap> hashmapList=new ArrayList<HashMap>();
					hashmapList.add(map);
					intentProjectMain.putExtra("folder_count",hashmapList);
					startActivity(intentProjectMain);
					overridePendingTransition(R.anim.pull_up_from_bottom,
							R.anim.push_out_to_bottom);
				}
			} else {
				if (playerPref.getPlaySongId() == track_list_data.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(getApplicationContext(), PlayerMainActivity.class);
					play_intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
					play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
					play_intent.putExtra("from_service", true);
					play_intent.putStringArrayListExtra("folder_name", folder_name);
					play_intent.putStringArrayListExtra("folder_path", folder_path);
					ArrayList<HashMap> hashmapList=new ArrayList<HashMap>();
					hashmapList.add(map);
					play_intent.putExtra("folder_count",hashmapList);
					startActivity(play_intent);
					overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
				} else {
					Intent intentProjectMain = new Intent(getApplicationContext(),
							PlayerMainActivity.class);
					intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data);
					intentProjectMain.putExtra("index", trackIndex);
					intentProjectMain.putExtra("from_service", false);
					intentProjectMain.putStringArrayListExtra("folder_name", folder_name);
					intentProjectMain.putStringArrayListExtra("folder_path", folder_path);
					ArrayList<HashMap> hashmapList=new ArrayList<HashMap>();
					hashmapList.add(map);
					intentProjectMain.putExtra("folder_count",hashmapList);
					startActivity(intentProjectMain);
					overridePendingTransition(R.anim.pull_up_from_bottom,
							R.anim.push_out_to_bottom);
				}
			}

		} catch (Exception e) {
			if (track_list_data != null && track_list_data.size() > 0) {
				Intent intentProjectMain = new Intent(getApplicationContext(),
						PlayerMainActivity.class);
				intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentProjectMain.putParcelableArrayListExtra("songListData", track_list_data);
				intentProjectMain.putExtra("index", 0);
				intentProjectMain.putExtra("from_service", false);
				startActivity(intentProjectMain);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back-stack entries come from the folder page that the side menu pushes. Popping one
		// restores the pager and tabs, while an empty stack closes the screen.
		int count = getSupportFragmentManager().getBackStackEntryCount();

		if (count > 0) {
			getSupportFragmentManager().popBackStack();
			pagerSetVisible();
			textViewheader.setText("MX AUDIO Player");

		} else {
			finish();
		}

		// Runs on both paths, so the flag is cleared even when only a fragment was popped.
		isActivityIsVisible = false;
		Log.e("", "onBackPressed() ca");
	}

	@Override
	protected void onResume() {
		super.onResume();


/*Refresh Library*/
		try {

			Runtime.getRuntime().exec(
					"am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
							+ Environment.getExternalStorageDirectory());
		} catch (IOException e) {

			e.printStackTrace();
		}


		// This is the same extras read as in onCreate. getIntent still returns the launching
		// intent, so these fields are refreshed on every resume.
		Intent i = getIntent();
		if (i != null) {
			try {
				folder_name = i.getStringArrayListExtra("folder_name");
				folder_path = i.getStringArrayListExtra("folder_path");
				hashmapList = (ArrayList<HashMap>) i.getSerializableExtra("folder_count");
				map = hashmapList.get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// On the first resume, bindBackgroundService has only started the bind, so the service
		// field is null and this block is skipped. Later resumes bind again, since onStop ended the
		// binding, and meanwhile read the service connected before. Only the API 20+ branch
		// re-registers the receiver that onPause removed.
		try {
			bindBackgroundService();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (audioPlayerService != null) {
					if (pref.isPlay()) {
						track_list_data = audioPlayerService.getTrack();
						trackIndex = audioPlayerService.getTrackIndex();
						track_list_data2 = track_list_data;
						trackIndex2 = trackIndex;
						obj = track_list_data.get(trackIndex);
						bottom_btn_play.setVisibility(View.GONE);
						bottom_btn_pause.setVisibility(View.VISIBLE);
						if (obj != null) {
							updateBottomUI(obj);
						}
						registerAllReceiver();
					}
				}

			} else {
				if (audioPlayerServiceBelowLevel != null) {
					if (pref.isPlay()) {
						track_list_data = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();

						TrackListData obj = track_list_data.get(trackIndex);
						bottom_btn_play.setVisibility(View.GONE);
						bottom_btn_pause.setVisibility(View.VISIBLE);
						if (obj != null) {
							updateBottomUI(obj);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		Log.e("", "onStop() called====");
		super.onStop();
		try {
			// Unbinds through the application context because bindBackgroundService bound through
			// it. If no binding is held, unbindService throws IllegalArgumentException, which the
			// catch absorbs.
			getApplicationContext().unbindService(serviceConnection);
			isBind = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		isActivityIsVisible = false;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction arg1) {
	}

	/**
	 * Called both for taps and for the automatic selection of the first tab added in onCreate.
	 * invalidateOptionsMenu makes onPrepareOptionsMenu recheck search visibility for the new tab.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		lvMenu.setVisibility(View.GONE);
		isActive = false;
		try {
			mViewPager.setCurrentItem(tab.getPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}

		invalidateOptionsMenu();
	}

	/**
	 * FragmentPagerAdapter calls getItem only for positions it has no fragment for. The static
	 * fragment fields therefore track the instances that this adapter created.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0:
				songFrag = new SongFragment();
				fragment = songFrag;
				break;
			case 1:
				artistFrag = new ArtistFragment();
				fragment = artistFrag;
				break;
			case 2:
				albumFrag = new AlbumsFragment();
				fragment = albumFrag;
				break;
			case 3:
				playlistFrag = new PlayListFragment();
				fragment = playlistFrag;
				break;
			case 4:
				genresFragment = new GenresFragment();
				fragment = genresFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases 0 to 4 in getItem and getPageTitle. Any other position would
			// make getItem return null.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case 0:
				title = "songs";
				break;
			case 1:
				title = "artist";
				break;
			case 2:
				title = "albums";
				break;
			case 3:
				title = "playlist";
				break;
			case 4:
				title = "Genres";
				break;
			default:
				title = "Section " + (position + 1);
				break;
			}

			return title;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0,
			FragmentTransaction arg1) {
	}

	// ///////////////////FORCE TAB
	public void forceTabs() {
		try {
			final ActionBar actionBar = getActionBar();
			Method setHasEmbeddedTabsMethod = actionBar.getClass()
					.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Tab 3 is the "playlist" page in getPageTitle. Selecting it fires onTabSelected, which moves
	 * the pager to that page.
	 */
	public void switchToPlaylistTab() {
		getActionBar().selectTab(getActionBar().getTabAt(3));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	/**
	 * Measures every row with an unspecified size, passing the previous view back as convertView,
	 * and returns the largest measured width in pixels. An empty adapter returns 0. The
	 * FrameLayout only gives getView a parent for inflation and is never attached.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int maxWidth = 0;
		View view = null;
		FrameLayout fakeParent = new FrameLayout(context);
		int adapterCount = adapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			view = adapter.getView(i, view, fakeParent);
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}

		return maxWidth;
	}

	/**
	 * Rebuilt on each opening of the menu. The order of the entries fixes the positions 0 to 6
	 * that the click handler below tests.
	 */
	private void setupMenu() {
		ArrayList<MenuData> menuDatas = new ArrayList<MenuData>();

		menuDatas.add(new MenuData(getString(R.string.menu_play),
				R.drawable.now));
		menuDatas.add(new MenuData(getString(R.string.folder),
				R.drawable.folder_1));
		menuDatas.add(new MenuData(getString(R.string.menu_share),
				R.drawable.d_share));
		menuDatas
				.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));

		menuDatas.add(new MenuData(getString(R.string.menu_more),
				R.drawable.d_more));
		menuDatas.add(new MenuData(getString(R.string.text_network),
				R.drawable.d_network));
		menuDatas.add(new MenuData(getString(R.string.menu_exit),
						R.drawable.d_exit));

		MenuAdapter menuAdapter = new MenuAdapter(this, menuDatas);

		// Set Width of lvMenu according to lv
		lvMenu.getLayoutParams().width = (int) (getWidestView(this, menuAdapter) * 1.2);
		lvMenu.setAdapter(menuAdapter);

		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// "Now playing" opens the player only when the API-matching service is running and
				// the preference says a song is playing. This screen then finishes.
				if (position == 0) {
					lvMenu.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
					{
						if (isMyServiceRunning(AudioPlayerService.class) && pref.isPlay()) {
							Intent play_intent = new Intent(PlayerLibraryMainActivity.this, PlayerMainActivity.class);
							play_intent.putParcelableArrayListExtra("songListData", AudioPlayerService.tracks);
							play_intent.putExtra("index", AudioPlayerService.trackIndex);
							play_intent.putExtra("from_service", true);
							startActivity(play_intent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "No Song is playing", Toast.LENGTH_LONG).show();
						}
					}
					else{
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class) && pref.isPlay()) {
							Intent play_intent = new Intent(PlayerLibraryMainActivity.this, PlayerMainActivity.class);
							play_intent.putParcelableArrayListExtra("songListData", AudioPlayerServiceBelowLevel.tracks);
							play_intent.putExtra("index", AudioPlayerServiceBelowLevel.trackIndex);
							play_intent.putExtra("from_service", true);
							startActivity(play_intent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "NO Song is playing", Toast.LENGTH_LONG).show();
						}
					}

				} else if (position == 1) {
					lvMenu.setVisibility(View.GONE);
					// searchItem was set in onPrepareOptionsMenu, which ran before the menu_nav
					// item that opened this menu could be tapped.
					searchItem.setVisible(false);
					FolderFragment folderFrag = new FolderFragment();

					Bundle b=new Bundle();
					b.putStringArrayList("folder_name",folder_name);
					b.putStringArrayList("folder_path",folder_path);

					ArrayList<HashMap> hashmapList=new ArrayList<HashMap>();
					hashmapList.add(map);
					b.putSerializable("folder_count",hashmapList);

					folderFrag.setArguments(b);

					// The folder page replaces the container and is added to the back stack, so
					// onBackPressed can pop it and restore the pager.
					android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.container, folderFrag);
					transaction.addToBackStack(null);
					transaction.commit();

					textViewheader.setText("Folder");

				} else if (position == 2) {
					lvMenu.setVisibility(View.GONE);
					shareApp();
				} else if (position == 3) {
					lvMenu.setVisibility(View.GONE);
					rateApp();
				}

				else if (position == 4) {
					lvMenu.setVisibility(View.GONE);
					moreapps();
				}
				else if (position==5){
					lvMenu.setVisibility(View.GONE);
					Intent streamintent=new Intent(PlayerLibraryMainActivity.this,StreamingActivity.class);
					startActivity(streamintent);
				}
				else if (position == 6) {
					// Clears the stored playing state first, then sends the "Close" action to the
					// running service, and in every case finishes all activities registered with
					// AppManager.
					lvMenu.setVisibility(View.GONE);
					pref.setPlaySongId(0);
					pref.setIsPlay(false);

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
					{
						if (isMyServiceRunning(AudioPlayerService.class)) {
							Intent close_intent = new Intent(PlayerLibraryMainActivity.this,
									AudioPlayerService.class);
							close_intent.setAction("Close");
							startService(close_intent);
							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}
					}
					else{
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class))
						{
							Intent close_intent = new Intent(PlayerLibraryMainActivity.this,
									AudioPlayerServiceBelowLevel.class);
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
	 * Returns true only if both the wrapper layout and the pager are VISIBLE. INVISIBLE or GONE on
	 * either one gives false.
	 */
	public boolean isPagerVisible() {
		int i = liPagerView.getVisibility();
		int j = mViewPager.getVisibility();
		if (i == View.VISIBLE && j == View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * Does nothing when there is no action bar. Otherwise switching to standard navigation removes
	 * the tab row while the pages are hidden.
	 */
	public void pagerInvisble() {
		if (getActionBar() != null) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			liPagerView.setVisibility(View.INVISIBLE);
			mViewPager.setVisibility(View.INVISIBLE);
			searchItem.setVisible(false);
		}
	}

	public void pagerSetVisible() {
		liPagerView.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		if (getActionBar() != null) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		textViewheader.setText("MX AUDIO PLAYER");
	}

	public boolean isMenuVisible() {
		int i = lvMenu.getVisibility();
		if (i == View.VISIBLE)
			return true;
		else
			return false;
	}

	public void setMenuVisibility() {
		lvMenu.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, including item ids that are not handled here.
		switch (item.getItemId()) {
		case R.id.search:

			// The search action view's EditText receives a watcher on each selection of this item.
			final EditText etSearch=(EditText)item.getActionView().findViewById(R.id.txt_search);
			lvMenu.setVisibility(View.GONE);
			isActive = false;
			etSearch
					.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence cs, int arg1,
								int arg2, int arg3) {
							// The tab is read again on each keystroke, so the text filters
							// whichever of songs, artist or albums is showing. Tabs 3 and 4 have
							// no case and are not filtered. A static fragment that is still null
							// throws, and the catch logs it.
							int selectTab = 0;
							try {
								if (getActionBar() != null) {
									selectTab = getActionBar()
											.getSelectedTab()
											.getPosition();
								}

								switch (selectTab) {
								case 0:
									songFrag.filterList(cs);
									lvMenu.setVisibility(View.GONE);
									isActive = false;
									break;
								case 1:
									artistFrag.filterList(cs);
									lvMenu.setVisibility(View.GONE);
									isActive = false;
									break;
								case 2:
									albumFrag.filterList(cs);
									lvMenu.setVisibility(View.GONE);
									isActive = false;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
						}
					});

			break;
		case R.id.menu_nav:
			// The same item toggles the menu: the first press shows it and builds its rows, and
			// the next press hides it.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after each invalidateOptionsMenu, which every tab change triggers, so the search
		// view collapses whenever the tab changes. Search is hidden only on tab 3. With no
		// selected tab, its visibility is left as it was.
		searchItem = menu.findItem(R.id.search);
		searchItem.collapseActionView();
		if (getActionBar().getSelectedTab() != null) {
			if (getActionBar().getSelectedTab().getPosition() != 3) {
				searchItem.setVisible(true);
			} else {
				searchItem.setVisible(false);
			}
		}

		return true;
	}

	public void hideMenuItem() {
		searchItem.setVisible(false);
	}

	public void shareApp() {
		// Joins the resource texts and APP_LINK, which onCreate built from the package name, with
		// single spaces between them.
		String shareBody = getString(R.string.Share_App_Body_top)+" "+getString(R.string.app_name)+" "+getString(R.string.Share_App_Body_middle)+" "+ APP_LINK +" "+getString(R.string.Share_App_Body_bottom);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share App"));

	}

	public void rateApp() {
		try {
			// Tries the store app through the market scheme first. If no activity handles it,
			// ActivityNotFoundException falls back to the web store page. Any other failure is
			// swallowed.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store activity out of history once it is left. NEW_DOCUMENT
			// together with MULTIPLE_TASK opens it in a separate task.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Opens a store developer page in whatever app handles ACTION_VIEW. A failure to start it is
	 * swallowed, so nothing happens.
	 */
	public void moreapps() {

		try
		{
			Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=example-developer&hl=en"));
			Intent marketIntent =  new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivity(marketIntent);
		}
		catch(Exception ex)
		{
		}

	}

	/**
	 * Matches services by fully qualified class name against the list from
	 * ActivityManager.getRunningServices. It returns false when no entry matches.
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
	 * When newTask is set, this only copies shuffle, repeat, index and list back from the service
	 * and marks the current row selected. Otherwise it starts playback on an AsyncTask thread. The
	 * outer catch covers only the synchronous part; the newer service's doInBackground catches its
	 * own errors.
	 */
	public void songPlayFirstTime() {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (newTask) {
					isShuffle = audioPlayerService.getShuffle();
					isRepeat = audioPlayerService.getRepeat();
					trackIndex = audioPlayerService.getTrackIndex();
					track_list_data = audioPlayerService.getTrack();
					// Marks the service's current row as selected in the list that was just read
					// back.
					track_list_data.get(trackIndex).setSelected(true);

				} else {
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// An empty current list makes playback use the snapshot taken in
								// onResume instead. A null list throws here and is logged by this
								// inner catch.
								if (track_list_data.size() == 0) {
									audioPlayerService.play(trackIndex2, track_list_data2);

								} else
									audioPlayerService.play(trackIndex, track_list_data);
							} catch (Exception e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
						}
					};
					asyncTask.execute();
				}
			} else {
				if (newTask) {
					isShuffle = audioPlayerServiceBelowLevel.getShuffle();
					isRepeat = audioPlayerServiceBelowLevel.getRepeat();
					trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
					track_list_data = audioPlayerServiceBelowLevel.getTrack();
					track_list_data.get(trackIndex).setSelected(true);

				} else {
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
						}
					};
					asyncTask.execute();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Only acts when the API-matching service is running. isPlay() is read right after
	 * startService, and startService only queues the command for the main thread this handler runs
	 * on. So isPlay() still gives the state from before the command: a playing service sets the
	 * play3 image, and a paused one sets pause3.
	 */
	public void songPlayPause() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			if (isMyServiceRunning(AudioPlayerService.class)) {
				Intent close_intent = new Intent(this, AudioPlayerService.class);
				close_intent.setAction("play");
				startService(close_intent);
				if (audioPlayerService.isPlay()) {
					bottom_btn_pause
							.setImageResource(R.drawable.play3);
				} else {
					bottom_btn_pause
							.setImageResource(R.drawable.pause3);
				}
			}
		}
		else{
			if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
				Intent close_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
				close_intent.setAction("play");
				startService(close_intent);
				if (audioPlayerServiceBelowLevel.isPlay()) {
					bottom_btn_pause
							.setImageResource(R.drawable.play3);
				} else {
					bottom_btn_pause
							.setImageResource(R.drawable.pause3);
				}
			}
		}
	}

	/**
	 * The service plays the new index on the calling thread before the bar is updated. Any
	 * exception is logged, and trackIndex keeps the value it was advanced to.
	 */
	public void nextSongPlay() {
		try {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				// Wraps to the first track after the last: with 5 tracks, index 4 becomes 0 and
				// index 2 becomes 3. A null or empty list makes this throw, and the catch logs it.
				if (trackIndex >= track_list_data.size() - 1) {
					trackIndex = 0;
				} else {
					trackIndex++;
				}
				audioPlayerService.play(trackIndex, track_list_data);
				updateBottomUI(track_list_data.get(trackIndex));
			}
			else{
				if (trackIndex >= track_list_data.size() - 1) {
					trackIndex = 0;
				} else {
					trackIndex++;
				}
				audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
				updateBottomUI(track_list_data.get(trackIndex));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the API-matching service is running and is either playing or holds a list, its list and
	 * index take priority over _data. For example, a service holding 10 tracks at index 3 puts row
	 * 3 of that list on the bar, and _data is ignored. With no service running, the fields stay
	 * unchanged. The catch falls back to _data at index 0, and an empty _data then throws out of
	 * this method. The receiver is registered on every path that reaches the last line.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data)
	{
		try
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (isMyServiceRunning(AudioPlayerService.class)) {
					if (audioPlayerService.isPlay() || audioPlayerService.getTrack() != null) {
						track_list_data = audioPlayerService.getTrack();
						trackIndex = audioPlayerService.getTrackIndex();
						updateBottomUI(track_list_data.get(trackIndex));
					} else {
						track_list_data = _data;
						updateBottomUI(track_list_data.get(0));
					}
				}
			}
			else{
				if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
					if (audioPlayerServiceBelowLevel.isPlay() || audioPlayerServiceBelowLevel.getTrack() != null) {
						track_list_data = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
						updateBottomUI(track_list_data.get(trackIndex));
					} else {
						track_list_data = _data;
						updateBottomUI(track_list_data.get(0));
					}
				}
			}
		}
		catch (Exception e)
		{
			track_list_data = _data;
			trackIndex = 0;
			updateBottomUI(track_list_data.get(0));
			e.printStackTrace();
		}
		registerAllReceiver();
	}

	/**
	 * Adopts the given list and index, then plays that row. If neither service class is running,
	 * it registers the receiver and plays through playMusicAtBottom. Otherwise it plays through
	 * the API-matching service, and errors there are swallowed. The bar then shows the row with
	 * pause visible whatever the play result was. An index outside the list throws from the UI
	 * update to the caller.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data, int index) {
		track_list_data = _data;
		trackIndex = index;
		if (!isMyServiceRunning(AudioPlayerService.class)
				&& !isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
			registerAllReceiver();
			playMusicAtBottom(index);
		}
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			try {
				audioPlayerService.play(index, track_list_data);
			} catch (Exception e) {
			}
		}
		else{
			try {
				audioPlayerServiceBelowLevel.play(index, track_list_data);
			} catch (Exception e) {
			}
		}

		updateBottomUI(track_list_data.get(index));
		bottom_btn_play.setVisibility(View.GONE);
		bottom_btn_pause.setVisibility(View.VISIBLE);
		bottom_btn_pause.setImageResource(R.drawable.pause3);

	}

	/**
	 * A null track is ignored. The title is set first, then album art is read from the content
	 * provider on the calling thread, with a placeholder image when none can be decoded.
	 */
	public void updateBottomUI(TrackListData object) {
		if (object != null) {
			try {
				bottomTitle.setText(object.getTitle());
				Bitmap bitmap = getTrackImage(object.getAlbum_id());
				if (bitmap == null) {
					bottom_album_art
							.setImageResource(R.drawable.no_album_art);
				} else {
					bottom_album_art.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds through the application context, and only while this screen holds no binding (onStop
	 * ends it). The service field itself is set later, in onServiceConnected, not here.
	 */
	public void bindBackgroundService() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			if (!isBind)
			{
				Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
				isBind = getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}
		else{
			if (!isBind)
			{
				Intent intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
				isBind = getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}

	}

	/**
	 * trackIndex is set before playing. Inside each try, the bar and buttons are updated only if
	 * play() returns without throwing, because the UI lines follow it.
	 */
	public void playMusicAtBottom(int index) {
		try {
			trackIndex = index;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				try
				{
					audioPlayerService.play(trackIndex, track_list_data);
					updateBottomUI(track_list_data.get(trackIndex));
					bottom_btn_play.setVisibility(View.GONE);
					bottom_btn_pause.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			else{
				try
				{
					audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
					updateBottomUI(track_list_data.get(trackIndex));
					bottom_btn_play.setVisibility(View.GONE);
					bottom_btn_pause.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by bind and unbind. Because the disconnect callback nulls the field, the null checks
	 * in onResume and the service-reading methods skip the service until the next connection.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				audioPlayerService = null;
			}
			else{
				audioPlayerServiceBelowLevel = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try
			{
				// The binder cast must match the service bound in bindBackgroundService. Both use
				// the same SDK_INT > KITKAT test, so API 20 and above always receive
				// AudioPlayerService.PlayerBinder and older releases
				// AudioPlayerServiceBelowLevel.PlayerBinder.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
				{
					audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
					try
					{
						if (audioPlayerService != null) {
							// Restores the bar from the service only when the preference says a
							// song is playing. An empty list or a bad index throws here and is
							// logged.
							if (pref.isPlay()) {
								track_list_data = audioPlayerService.getTrack();
								trackIndex = audioPlayerService.getTrackIndex();
								TrackListData obj = track_list_data.get(trackIndex);
								bottom_btn_play.setVisibility(View.GONE);
								bottom_btn_pause.setVisibility(View.VISIBLE);
								if (obj != null) {
									updateBottomUI(obj);
								}

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();

					if (audioPlayerServiceBelowLevel != null) {
						if (pref.isPlay()) {
							track_list_data = audioPlayerServiceBelowLevel.getTrack();
							trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
							TrackListData obj = track_list_data.get(trackIndex);
							bottom_btn_play.setVisibility(View.GONE);
							bottom_btn_pause.setVisibility(View.VISIBLE);
							if (obj != null) {
								updateBottomUI(obj);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;
		try {
			// Builds the art URI by appending album_id as the last path segment of the media
			// provider's albumart URI. An album with no art makes openInputStream throw, so the
			// method returns null and updateBottomUI shows the placeholder.
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

			ContentResolver res = this.getContentResolver();
			InputStream in = res.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = -20;
			artwork = BitmapFactory.decodeStream(in, null, options);
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return artwork;
	}

	/**
	 * Both branches register the same five player actions on the activity context. It is called
	 * from onResume's API 20+ path while a song is playing and from both setTrackListData
	 * overloads.
	 */
	private void registerAllReceiver() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			if (!isReceiverAlreadyRegistered)
			{
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");
				registerReceiver(playerStateReceiver, intentFilter);
				isReceiverAlreadyRegistered = true;
			}
		}
		else{
			if (!isReceiverAlreadyRegistered)
			{
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.ralbeza.maxaudioplayer.COMPLETE");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_PAUSE");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_PLAY");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_START");
				intentFilter.addAction("com.ralbeza.maxaudioplayer.ON_BUFFER_END");

				registerReceiver(playerStateReceiver, intentFilter);
				isReceiverAlreadyRegistered = true;
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.e("", "onPause() called====");
		super.onPause();
		try {
			if (playerStateReceiver != null) {
				// unregisterReceiver throws IllegalArgumentException if the receiver was not
				// registered, and that is swallowed. Clearing the flag lets the next
				// registerAllReceiver register it again.
				unregisterReceiver(playerStateReceiver);
				isReceiverAlreadyRegistered = false;
			}
		} catch (Exception e) {
		}

		isActivityIsVisible = false;
		// Drops the pending interstitial load posted in onCreate.
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("", "onDestroy called======");
		handler.removeCallbacksAndMessages(null);
		isActivityIsVisible = false;
	}

	/**
	 * Parses the string extra under "TRACK_INDEX_KEY" into an index into track_list_data. It
	 * returns -1 for a missing extra, a null list, text that is not a number, or an out-of-range
	 * value. With a list of 5, "3" gives 3, while "5" and "x" give -1.
	 */
	private int readTrackIndex(Intent serviceIntent) {
		String value = serviceIntent.getStringExtra("TRACK_INDEX_KEY");
		if (value == null || track_list_data == null) {
			return -1;
		}
		try {
			int index = Integer.parseInt(value);
			return (index >= 0 && index < track_list_data.size()) ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 *
	 * Receiver class to receive and handle receiver
	 *
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
		// COMPLETE moves the bar to the index carried by the broadcast: the old row is deselected
		// if its index is valid, and an invalid new index is ignored. ON_BUFFER_START creates the
		// progress dialog once and then shows it. ON_PLAY and ON_BUFFER_END dismiss it, and
		// ON_PAUSE does nothing.
		@Override
		public void onReceive(Context context, Intent serviceIntent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.COMPLETE")) {
					if(track_list_data!=null && track_list_data.size()>0) {
						int newIndex = readTrackIndex(serviceIntent);
						if (newIndex >= 0) {
							if (trackIndex >= 0 && trackIndex < track_list_data.size()) {
								track_list_data.get(trackIndex).setSelected(false);
							}
							trackIndex = newIndex;
							updateBottomUI(track_list_data.get(trackIndex));
						}
					}
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_PLAY")) {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_PAUSE")) {
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {
					if (dialog == null) {
						dialog = new ProgressDialog(PlayerLibraryMainActivity.this, R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					}
					// An already showing dialog is dismissed before show, so it is restarted
					// rather than shown twice.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					dialog.show();
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.COMPLETE")) {

					// readTrackIndex returns -1 when the list is null, so the size checks below
					// run only when a list exists.
					int newIndex = readTrackIndex(serviceIntent);
					if (newIndex >= 0) {
						if (trackIndex >= 0 && trackIndex < track_list_data.size()) {
							track_list_data.get(trackIndex).setSelected(false);
						}
						trackIndex = newIndex;
						updateBottomUI(track_list_data.get(trackIndex));
					}
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_PLAY")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_PAUSE")) {
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_BUFFER_START")) {
					if (dialog == null) {
						dialog = new ProgressDialog(PlayerLibraryMainActivity.this, R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					dialog.show();
				} else if (serviceIntent.getAction().equals(
						"com.ralbeza.maxaudioplayer.ON_BUFFER_END")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}


		}
	};


}
