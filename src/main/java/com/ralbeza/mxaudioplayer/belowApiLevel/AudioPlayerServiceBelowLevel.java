/*
 * Plays entries from a static track list on one MediaPlayer kept in a service that screens both
 * bind to and start, and reports state through broadcasts and PlayerPref. A screen binds through
 * PlayerBinder and calls play with a list and index. play resets the player and prepares it,
 * blocking for local paths and asynchronously for URL-like paths; the prepared listener then
 * requests audio focus, starts playback, stores the song, posts the foreground notification and
 * sets up the equalizer. Notification buttons come back as start intents that onStartCommand
 * dispatches by their "prev", "play", "next" and "Close" actions. Completion moves the index by
 * the repeat and shuffle flags, while the phone-state and headset-plug receivers pause playback.
 */
package com.ralbeza.mxaudioplayer.belowApiLevel;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.PlayerMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AppManager;
import com.ralbeza.mxaudioplayer.util.EquilizerPref;
import com.ralbeza.mxaudioplayer.util.PlayerPref;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service that plays the track list with a {@link MediaPlayer}.
 * Various methods are available to get instance and to play songs
 * from different activities.
 */

@SuppressWarnings("deprecation")
public class AudioPlayerServiceBelowLevel extends Service implements MediaPlayer.OnCompletionListener,
		AudioManager.OnAudioFocusChangeListener {
	/**
	 * The one player reused for every track; play resets it rather than creating a new one, so the
	 * listeners set in onCreate stay attached.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Equalizer bound to the player's audio session; setupEqualizer releases it and creates a new
	 * one after each prepared track starts.
	 */
	private Equalizer mEqualizer;
	private PlayerPref playerPref;
	/**
	 * Set by play when the path matches the URL pattern; onCompletion does nothing for such
	 * tracks, so a finished stream does not advance to the next entry.
	 */
	boolean isStreaming;

	/** Intent data */
	Intent intent;

	/** Broadcast actions sent by the service. */
	public final static String ON_PLAY = "com.ralbeza.maxaudioplayer.ON_PLAY";
	/**
	 * Sent after prev, next or completion has changed the index, with the new index as a decimal
	 * string under TRACK_INDEX_KEY.
	 */
	public final static String ON_COMPLETE = "com.ralbeza.maxaudioplayer.COMPLETE";
	/**
	 * Sent by play before a URL-like path is prepared, and by the info listener when the player
	 * reports buffering start.
	 */
	public final static String ON_BUFFER_START = "com.ralbeza.maxaudioplayer.ON_BUFFER_START";
	public final static String ON_BUFFER_END = "com.ralbeza.maxaudioplayer.ON_BUFFER_END";
	public final static String ON_COMPLETE_BROADCAST_ACTION = "com.ralbeza.maxaudioplayer.audioplayerService";
	public final static String ON_PAUSE = "com.ralbeza.maxaudioplayer.ON_PAUSE";

	ImageButton btnplaypause;
	private AppManager appManager;
	/**
	 * Custom expanded layout built by showNotification on JELLY_BEAN or later; pause, the "play"
	 * action and the headset receiver change only its play/pause image and re-post it, so it is
	 * null until showNotification has run.
	 */
	RemoteViews expandedView;

	/** Audio Manager instance to get audio focus */
	private AudioManager audioManager;

	/** List of available Player tracks */
	public static ArrayList<TrackListData> tracks;

	/** The index of the current audio track from the list */
	public static int trackIndex = -1;

	/** Set when playback was paused by a phone call, to resume once the call is idle */
	public static boolean MEDIAPLAYER_STATE = false;

	/** Flag to play repeat */
	boolean isRepeat;

	/** Flag to play shuffle */
	boolean isShuffle;

	boolean isLooping;

	/**
	 * Connects MediaPlayer(Service) to Player(Activity)
	 */
	private final IBinder mBinder = new PlayerBinder();

	/**
	 * Pauses playback on headset unplug; registered in onCreate and unregistered in onDestroy.
	 */
	NoisyAudioStreamReceiver headsetReceiver = null;
	/**
	 * Every notify and startForeground call uses this id, so each update replaces the single
	 * player notification.
	 */
	private int NOTIFICATION_ID = 111;
	/**
	 * Replaced by each showNotification; the pause paths call build() on it again with the changed
	 * expanded view.
	 */
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	PlayerMainActivity player;
	/**
	 * Any call state other than idle, such as ringing or off hook, pauses a playing track and sets
	 * MEDIAPLAYER_STATE. Idle resumes only when that flag is set, so a track the user paused
	 * before the call stays paused afterwards.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (MEDIAPLAYER_STATE) {
					resume();
					MEDIAPLAYER_STATE = false;
				}
			} else {
				if ((mediaPlayer != null)
						&& (mediaPlayer.isPlaying())) {
					MEDIAPLAYER_STATE = true;
					pause();
				}
			}
		}

	};

	PlayerLibraryMainActivity activity = new PlayerLibraryMainActivity();

	/**
	 * Requests lasting music-stream focus with this service as listener, and stores the
	 * AudioManager that removeAudioFocus relies on. Returns true only when focus is granted;
	 * onPrepared starts nothing otherwise.
	 */
	private boolean requestAudioFocus() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Abandons focus held by this listener and returns whether the system reports the request as
	 * granted.
	 */
	private boolean removeAudioFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Gain starts playback and loss, permanent or transient, pauses it, while ducking leaves it
		// unchanged. Exceptions are ignored so an unprepared or released player does not end
		// the callback with an error.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			try {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			} catch (Exception e) {

			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (Exception e) {

			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Transient loss pauses too; the gain above starts playback again.
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (Exception e) {

			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		default:
			break;
		}
	}

	/**
	 * A screen binding removes the foreground notification, since that screen shows the player
	 * itself; the next showNotification brings it back.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		cancelNotification();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Creates the player and attaches its listeners once, and registers both receivers, which
	 * onDestroy unregisters.
	 */
	@Override
	public void onCreate() {
		playerPref = new PlayerPref(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);

		IntentFilter filter = new IntentFilter();
		// PHONE_STATE broadcasts carry the call state in the "state" extra that the receiver
		// reads.
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(receiver, filter);

		headsetReceiver = new NoisyAudioStreamReceiver();

		registerReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		appManager = AppManager.getInstance();
		// Turns buffering start and end info into ON_BUFFER_START and ON_BUFFER_END broadcasts;
		// returning false leaves the info marked as not handled.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					Intent intent = new Intent();
					intent.setAction(ON_BUFFER_START);
					sendBroadcast(intent);
					break;

				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					Intent intent1 = new Intent();
					intent1.setAction(ON_BUFFER_END);
					sendBroadcast(intent1);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Playback starts here once the player is prepared, not in play; when focus is refused the
		// track stays prepared but silent and no ON_PLAY is sent.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (requestAudioFocus()) {

					mediaPlayer.start();
					// Started as well as bound, so playback goes on when the screens unbind.
					startService(new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class));

					// Reads the static tracks and trackIndex set by play, so they must still point
					// at the prepared track.
					playerPref.setPlaySongId(tracks.get(trackIndex)
							.getSong_id());

					playerPref.setIsPlay(true);
					playerPref.setSongObject(tracks.get(trackIndex));
					showNotification();
					// The equalizer is created after start, on the player's current audio session
					// id.
					setupEqualizer();

					Intent intent = new Intent();
					intent.setAction(ON_PLAY);
					sendBroadcast(intent);

				}
			}
		});

		// On a player error only the notification is removed; returning false lets the player go
		// on to call onCompletion.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				cancelNotification();
				return false;
			}
		});

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent start_intent, int flags, int startId) {
		// An exception from any action is swallowed, and START_STICKY is returned in every case.
		try {
			if (start_intent != null) {
				// A start intent without an action, such as onPrepared's own start, shows the
				// notification. A START_STICKY restart delivers a null intent, which is skipped.
				if ("Close".equals(start_intent.getAction())) {
					try {
						if ((mediaPlayer != null)
								&& (mediaPlayer.isPlaying())) {
							mediaPlayer.stop();
						}
						cancelNotification();
						// Close stops playback, clears the stored song id and play flag, finishes
						// activities tracked by AppManager, abandons focus and stops the service.
						playerPref.setPlaySongId(0);
						playerPref.setIsPlay(false);
						appManager.finishAllActivity();
						removeAudioFocus();
						stopSelf();

					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println("closing");
				} else if ("prev".equals(start_intent.getAction())) {
					// Wraps backwards: with 5 tracks, index 0 becomes 4, any other index drops by
					// one. Repeat and shuffle are not applied to button presses.
					if (trackIndex == 0) {
						trackIndex = tracks.size() - 1;
					} else {
						trackIndex -= 1;
					}
					// play prepares the new track; onPrepared then starts it and rebuilds the
					// notification.
					play(trackIndex, tracks);

					Intent intent = new Intent();
					intent.setAction(ON_COMPLETE);
					intent.putExtra("TRACK_INDEX_KEY", ("" + trackIndex));
					sendBroadcast(intent);
				} else if ("play".equals(start_intent.getAction())) {
					// On JELLY_BEAN or later the existing expanded view is changed in place and
					// re-posted through the same builder instead of calling showNotification. The
					// button shows the next action: play4 once paused, pause4 once resumed.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						try {
							if (mediaPlayer.isPlaying()) {
								Bitmap icon = BitmapFactory.decodeResource(
										getBaseContext().getResources(),
										(R.drawable.play4));
								expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
								mediaPlayer.pause();
								playerPref.setIsPlay(false);
								removeAudioFocus();
							} else {
								Bitmap icon = BitmapFactory.decodeResource(
										getBaseContext().getResources(),
										(R.drawable.pause4));
								expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
								resume();
								// Focus is requested after resume has already started the player,
								// and its result is not checked.
								requestAudioFocus();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Notification notification=notificationBuilder.build();
						notification.bigContentView = expandedView;
						notificationManager.notify(NOTIFICATION_ID,
								notification);
						startForeground(NOTIFICATION_ID, notification);
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							playerPref.setIsPlay(false);
						} else {
							resume();
						}
					}
					// ON_PLAY is sent after both pause and resume, so receivers must ask isPlay
					// for the actual state.
					Intent playIntent = new Intent();
					playIntent.setAction(ON_PLAY);
					sendBroadcast(playIntent);
				} else if ("next".equals(start_intent.getAction())) {
					// Wraps forwards: the last index goes to 0, e.g. with 5 tracks index 4 becomes
					// 0.
					if (trackIndex == tracks.size() - 1) {
						trackIndex = 0;
					} else {
						trackIndex += 1;
					}
					play(trackIndex, tracks);
					Intent intent = new Intent();
					intent.setAction(ON_COMPLETE);
					intent.putExtra("TRACK_INDEX_KEY", ("" + trackIndex));
					sendBroadcast(intent);
				} else {
					showNotification();
				}
			}

		} catch (Exception e) {
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops and releases the player and equalizer; a failure inside this block skips its
		// remaining steps, but the receivers below are still unregistered.
		try {
			playerPref.clearSongObject();
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			}
			if (mEqualizer != null) {
				mEqualizer.release();
			}
			// Last, since audioManager is null when focus was never requested.
			removeAudioFocus();
		} catch (Exception e) {
		}
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Gives bound screens the shared player; calls made on it directly do not update PlayerPref or
	 * the notification.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Playing Player Track according track Index position from Player tracks
	 * list starts
	 * 
	 * @param trackIndex
	 * @param tracks
	 */
	public void play(int trackIndex, ArrayList<TrackListData> tracks) {

		// Stores the list and index in the static fields, so getTrack, getTrackIndex, the
		// notification and onCompletion all see this call's values.
		try {
			if (mediaPlayer != null) {
				this.tracks = tracks;
				this.trackIndex = trackIndex;
				// reset returns the player to its idle state so that a new data source can be set
				// whatever track came before.
				mediaPlayer.reset();

				try {
					// A failure here is only printed; the method still goes on to the URL check
					// and prepare.
					mediaPlayer.setDataSource(this.tracks.get(this.trackIndex)
							.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					
				}

				String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+(:[0-9]+)?([/?].*)?$";
				Pattern p = Pattern.compile(URL_REGEX);
				Matcher m = p.matcher(this.tracks.get(this.trackIndex).getPath());
				if (m.find()) {
					System.out.println("String contains URL");
					Intent intent = new Intent();
					intent.setAction(ON_BUFFER_START);
					sendBroadcast(intent);
					isStreaming = true;

					try {
						// prepareAsync returns at once and onPrepared runs when the stream is
						// ready; the ON_BUFFER_START above lets screens show waiting until then.
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				// file path of internal storage
				else {
					isStreaming = false;
					// Blocks until the local file is ready to play.
					mediaPlayer.prepare();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initial Equalizer
	 */
	public void setupEqualizer() {
		try {
			/* To re-initial equalizer */
			if (mEqualizer != null) {
				mEqualizer.release();
			}
			// Priority 10 on the player's current session, so it must run after the player has a
			// prepared source.
			mEqualizer = new Equalizer(10, mediaPlayer.getAudioSessionId());
			mEqualizer.setEnabled(true);
			EquilizerPref pref = new EquilizerPref(this);
			// A stored position of -1 selects preset 0. A position below the device's preset count
			// uses that preset; a position at or past it is treated as custom and loads the five
			// stored band levels into bands 0 to 4, e.g. with 10 presets a stored 10 means custom.
			if (pref.getPresetPosition() != -1) {
				int noOfPreset = mEqualizer.getNumberOfPresets();
				if (pref.getPresetPosition() < noOfPreset) {
					mEqualizer.usePreset((short) pref.getPresetPosition());
				} else {
					mEqualizer.setBandLevel((short) 0,
							(short) (pref.getProg_60()));
					mEqualizer.setBandLevel((short) 1,
							(short) (pref.getProg_230()));
					mEqualizer.setBandLevel((short) 2,
							(short) pref.getProg_910());
					mEqualizer.setBandLevel((short) 3,
							(short) pref.getProg_3600());
					mEqualizer.setBandLevel((short) 4,
							(short) pref.getProg_14000());
				}
			} else {
				mEqualizer.usePreset((short) 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Return the instance of Equalizer
	 * 
	 * @return
	 */
	public Equalizer getmEqualizer() {
		return mEqualizer;
	}

	/**
	 * Replaces the reference without releasing the previous equalizer; the next setupEqualizer
	 * releases whichever one is held then.
	 */
	public void setEquilizer(Equalizer equilizer) {
		this.mEqualizer = equilizer;
	}

	/* Pause Media Player. */
	public void pause() {
		// Acts only while playing. The foreground notification is removed, then re-posted with the
		// play image using the builder and expanded view from the last showNotification; if those
		// do not exist yet, the failure is caught and printed.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playerPref.setIsPlay(false);
					cancelNotification();
					try {
						Bitmap icon = BitmapFactory.decodeResource(
								getBaseContext().getResources(),
								(R.drawable.play4));
						expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Notification notification=notificationBuilder.build();
					notification.bigContentView = expandedView;
					notificationManager.notify(NOTIFICATION_ID,
							notification);
					startForeground(NOTIFICATION_ID, notification);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts without requesting focus, then stores the song and reposts the notification; if
	 * tracks or trackIndex are unusable, the exception is printed after the player has already
	 * started.
	 */
	public void resume() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
				playerPref.setIsPlay(true);
				showNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Return the media file duration
	 * 
	 * @return
	 */
	public int getTotalTime() {
		// Milliseconds, or 0 when there is no player.
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0; // Milisecond
	}

	/**
	 * Return the current play time
	 * 
	 * @return
	 */
	public int getElapsedTime() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Seek at current point of the track
	 * 
	 * @param pos
	 */
	public void seek(int pos) {
		// Position in milliseconds from the start of the track.
		mediaPlayer.seekTo(pos);
	}

	/**
	 * Binder class to return service instance
	 */
	public class PlayerBinder extends Binder {
		/**
		 * Hands bound clients the running service so they can call play, pause, seek and the
		 * getters directly.
		 */
		public AudioPlayerServiceBelowLevel getService() {
			return AudioPlayerServiceBelowLevel.this;
		}
	}

	/**
	 * Check whether the media player is playing to not.
	 * 
	 * @return
	 */
	public boolean isPlay() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * Set repeat
	 */
	public void setRepeat(boolean flag) {
		isRepeat = flag;
	}

	/**
	 * Set shuffle
	 */
	public void setShuffle(boolean flag) {
		isShuffle = flag;
	}

	/**
	 * Gets repeat status
	 * 
	 * @return
	 */
	public boolean getRepeat() {
		return isRepeat;
	}

	/**
	 * Gets shuffle status
	 * 
	 * @return
	 */
	public boolean getShuffle() {
		return isShuffle;
	}

	/**
	 * Return the list of Player tracks
	 * 
	 * @return
	 */
	public ArrayList<TrackListData> getTrack() {
		return tracks;
	}

	/**
	 * Return the index of the current track
	 * 
	 * @return
	 */
	public int getTrackIndex() {
		return trackIndex;
	}

	/**
	 * Builds a fresh notification for the current track on each call. Its buttons are
	 * PendingIntents that send start intents back to onStartCommand by action, with request codes
	 * 0 to 4 keeping each one separate.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification() {
		try {
			notificationBuilder = new NotificationCompat.Builder(
	    	        getApplicationContext());
			Intent intent = new Intent(getApplicationContext(),
					PlayerMainActivity.class);
			 intent.putParcelableArrayListExtra(
					"songListData", tracks);
			 intent.putExtra("index", trackIndex);
			 intent.putExtra("from_service", true);
			// Tapping the notification reopens PlayerMainActivity with the list, index and
			// from_service flag; SINGLE_TOP and CLEAR_TOP reuse an existing instance rather than
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 
			Intent prev_intent = new Intent(getApplicationContext(),
					AudioPlayerServiceBelowLevel.class);
			prev_intent.setAction("prev");

			Intent play_pause_intent = new Intent(getApplicationContext(),
					AudioPlayerServiceBelowLevel.class);
			play_pause_intent.setAction("play");

			Intent next_intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
			next_intent.setAction("next");

			Intent close_intent = new Intent(getApplicationContext(),
					AudioPlayerServiceBelowLevel.class);
			close_intent.setAction("Close");

			// FLAG_UPDATE_CURRENT replaces the extras of an existing content PendingIntent so it
			// carries the current list and index.
			PendingIntent pContentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pPrevIntent = PendingIntent.getService(this, 1,
					prev_intent, 0);
			PendingIntent pPlayPauseIntent = PendingIntent.getService(this, 2,
					play_pause_intent, 0);
			PendingIntent pNextIntent = PendingIntent.getService(this, 3,
					next_intent, 0);
			PendingIntent pCloseIntent = PendingIntent.getService(this, 4,
					close_intent, 0);

			// JELLY_BEAN and later get the custom expanded layout; older versions get a plain
			// notification with four actions.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notificationBuilder.setSmallIcon(R.drawable.notification_icon)
						.setOngoing(true)
						.setColor(getResources().getColor(R.color.black))
						.setContentIntent(pContentIntent)
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(tracks
								.get(trackIndex).getTitle()))
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setContentTitle(tracks.get(trackIndex).getTitle()).build();
		        expandedView = new RemoteViews(getPackageName(), R.layout.notification);
		        try {
					// Art is fetched from the media store by album id, once to test and once to
					// set; a null result falls back to no_album_art.
					if (getTrackImage(tracks.get(trackIndex).getAlbum_id()) != null) {
						expandedView.setImageViewBitmap(R.id.notify_album_art, getTrackImage(tracks.get(trackIndex).getAlbum_id()));
					} else {
						Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
								.getResources(), (R.drawable.no_album_art));
						expandedView.setImageViewBitmap(R.id.notify_album_art, icon);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
		        expandedView.setTextColor(R.id.notify_title, Color.RED);
		        expandedView.setTextViewText(R.id.notify_title, tracks.get(trackIndex).getTitle());
		        expandedView.setTextColor(R.id.notify_artist, Color.RED);
		        expandedView.setTextViewText(R.id.notify_artist, tracks.get(trackIndex).getArtist());
		        expandedView.setOnClickPendingIntent(R.id.notify_btn_back, pPrevIntent);
		        expandedView.setOnClickPendingIntent(R.id.notify_btn_pause, pPlayPauseIntent);
		        expandedView.setOnClickPendingIntent(R.id.notify_btn_next, pNextIntent);
		        expandedView.setOnClickPendingIntent(R.id.notify_btn_close, pCloseIntent);
		        try {
					// The button image follows the state right now: pause4 while playing, play4
					// otherwise.
					if (mediaPlayer.isPlaying()) {
						Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
								.getResources(), (R.drawable.pause4));
						expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
					} else {
						Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
								.getResources(), (R.drawable.play4));
						expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Notification notification = notificationBuilder.build();
				notification.bigContentView = expandedView;
				notificationManager.notify(NOTIFICATION_ID,
						notification);
				// startForeground keeps the service in the foreground for as long as the
				// notification is shown.
				startForeground(NOTIFICATION_ID, notification);
			} else {
				// setDeleteIntent sends the Close action when the notification is dismissed.
				notificationBuilder
						.setContentTitle(tracks.get(trackIndex).getTitle())
						.setContentText(tracks.get(trackIndex).getArtist())
						.setSmallIcon(R.drawable.notification_icon)
						.setOngoing(true)

						.addAction(R.drawable.back4, "", pPrevIntent)
						.addAction(R.drawable.pause4, "",
								pPlayPauseIntent)
						.addAction(R.drawable.forward2, "", pNextIntent)
						.addAction(R.drawable.close2, "", pCloseIntent)
						.setContentIntent(pContentIntent)
						.setDeleteIntent(pCloseIntent);

				Notification notification = notificationBuilder.build();
				// This assignment replaces the flags the builder set; FLAG_NO_CLEAR keeps the
				// notification when the user clears all.
				notification.flags = Notification.FLAG_NO_CLEAR
						| Notification.FLAG_SHOW_LIGHTS;
				notificationManager.notify(NOTIFICATION_ID,
						notification);
				startForeground(NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
		}
	}

	public void cancelNotification() {
		// Drops the foreground state and removes its notification; the service itself keeps
		// running while bound or started.
		stopForeground(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Streams end here. A local track is deselected, then repeat keeps the index, shuffle
		// picks any index including the same one, and otherwise the index steps forward and wraps,
		// e.g. 4 of 5 becomes 0. The new entry is selected and played, and ON_COMPLETE carries its
		// index.
		try {
			if (!isStreaming) {
				tracks.get(trackIndex).setSelected(false);
				if (!isRepeat) {
					if (!isShuffle) {
						if (trackIndex == tracks.size() - 1) {

							trackIndex = 0;
						} else {
							trackIndex += 1;
						}
					} else {
						Random rand = new Random();
						int min = 0;
						int max = tracks.size() - 1;

						// With min 0 this is nextInt(size): for 5 tracks max is 4, giving 0 to 4.
						int randomNum = rand.nextInt((max - min) + 1) + min;
						trackIndex = randomNum;
					}
				}

				tracks.get(trackIndex).setSelected(true);
				play(trackIndex, tracks);
				Intent intent = new Intent();
				intent.setAction(ON_COMPLETE);
				intent.putExtra("TRACK_INDEX_KEY", ("" + trackIndex));
				sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the media-store album art for album_id and decodes it; returns null when the stream
	 * cannot be opened or decoded, so callers provide a fallback image.
	 */
	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;

		try {
			final Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");

			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

			ContentResolver res = getBaseContext().getContentResolver();

			InputStream in = res.openInputStream(uri);

			artwork = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return artwork;

	}
	
	/**
	 * Headset plug state 0 means unplugged, and every other state is ignored. Unplugging pauses a
	 * playing track, clears the stored song id and play flag, and sends ON_PLAY; on JELLY_BEAN or
	 * later the notification button switches to the play image and is re-posted.
	 */
	public class NoisyAudioStreamReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playerPref.setPlaySongId(0);
						playerPref.setIsPlay(false);
						Intent playIntent = new Intent();
						playIntent.setAction(ON_PLAY);
						sendBroadcast(playIntent);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							try {
								Bitmap icon = BitmapFactory.decodeResource(
										getBaseContext().getResources(),
										(R.drawable.play4));
								expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mediaPlayer.pause();
							playerPref.setPlaySongId(0);
							Notification notification=notificationBuilder.build();
							notification.bigContentView = expandedView;
							notificationManager.notify(NOTIFICATION_ID,
									notification);
							startForeground(NOTIFICATION_ID, notification);
						}
					}

					break;
				}
			}
		}
	}
	
}
