/*
 * Runs audio playback as an Android service that screens both bind to and start, and that plays
 * from a shared static track list and index. A client gets the service through PlayerBinder and
 * calls play(), which resets the MediaPlayer and prepares the path. The prepared listener starts
 * the audio once focus is granted, saves the song in PlayerPref and posts the media notification.
 * The notification's buttons send "prev", "play", "next" and "Close" intents back to
 * onStartCommand. Track changes, playback changes and buffering are announced as ON_COMPLETE,
 * ON_PLAY and ON_BUFFER_START/ON_BUFFER_END broadcasts, and phone-state broadcasts pause and
 * resume playback around calls.
 */
package com.ralbeza.mxaudioplayer.util;

import android.annotation.TargetApi;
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
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.PlayerMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.subactivity.AlbumDetailsActivity;
import com.ralbeza.mxaudioplayer.subactivity.ArtistDetailsActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as its own completion listener in initMediaPlayer and as the focus listener in
 * requestAudioFocus, so both callbacks arrive on this instance.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
	private final IBinder mBinder = new PlayerBinder();
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private MediaSessionManager mediaSessionManager;
	private MediaSessionCompat mediaSession;
	private MediaControllerCompat.TransportControls transportControls;
	private AppManager appManager;
	private Equalizer mEqualizer;
	/**
	 * Set to true only by the phone-state receiver when it paused audio that was playing, so an
	 * idle phone resumes only playback that a call interrupted.
	 */
	public  static boolean MEDIAPLAYER_STATE=false;
	public static final String ON_COMPLETE_BROADCAST_ACTION = "com.ralbeza.maxaudioplayer.audioplayerService";
	/**
	 * Broadcast after each track change from completion, "prev" or "next", with extra
	 * "TRACK_INDEX_KEY" holding the new index as a String, for example "3".
	 */
	public static final String ON_COMPLETE = "com.ralbeza.maxaudioplayer.COMPLETE";
	/**
	 * Sent by play() for URL paths and by the info listener, so screens can show a buffering state
	 * until ON_BUFFER_END or ON_PLAY arrives.
	 */
	public static final String ON_BUFFER_START = "com.ralbeza.maxaudioplayer.ON_BUFFER_START";
	public static final String ON_BUFFER_END = "com.ralbeza.maxaudioplayer.ON_BUFFER_END";
	public static final String ON_PLAY = "com.ralbeza.maxaudioplayer.ON_PLAY";
	public static final String ON_PAUSE = "com.ralbeza.maxaudioplayer.ON_PAUSE";

	NoisyAudioStreamReceiver headsetReceiver = null;
	/**
	 * Written by play() from its URL test; while true, onCompletion leaves the index alone, so a
	 * streamed track does not advance to the next one.
	 */
	boolean isStreaming;
	/**
	 * Shared static, -1 until the first play(); written by play(), onCompletion and the prev/next
	 * actions, and set to 0 by "Close".
	 */
	public static int trackIndex = -1;
	/**
	 * Shared static; play() assigns the caller's list to it, and "Close" empties it.
	 */
	public static ArrayList<TrackListData> tracks = new ArrayList<TrackListData>();
	private PlayerPref playerPref;
	private RemoteViews expandedView;
	boolean isShuffle, isRepeat = false;
	private Intent intent;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * showNotification and cancelNotification use the same id, so each new notification replaces
	 * the previous one.
	 */
	private int NOTIFICATION_ID = 111;
	
	
	
	@Override
	public void onAudioFocusChange(int focusChange) {

		switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            try {
                Log.e("FromService =====>>", "AUDIOFOCUS_GAIN  !!!!");
                // Undoes the ducking below.
                mediaPlayer.setVolume(1.0f, 1.0f);
                resume();
                       
		} catch (Exception e) {

		}
            break;

        // Permanent and transient losses both pause through pause(), which also swaps the
        // notification to the play icon; focus is not abandoned here.
        case AudioManager.AUDIOFOCUS_LOSS:
            if (mediaPlayer.isPlaying())
                pause();
            Log.e("FromService =====>>", "AUDIOFOCUS_LOSS  !!!!");
                break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            
                if (mediaPlayer.isPlaying())
                    pause();
            Log.e("FromService =====>>", "AUDIOFOCUS_LOSS_TRANSIENT  !!!!");
                    break;
                    // Ducking only lowers volume to half, until the gain above; the other losses pause.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            if (mediaPlayer.isPlaying())
                mediaPlayer.setVolume(0.5f, 0.5f);
            Log.e("FromService =====>>", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK  !!!!");
                 break;

        }
	}
	
    /**
     * Returns the running service itself, so a bound client in the same process calls play, seek
     * and the other methods directly.
     */
    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Android calls this once every client has unbound; the notification goes away, while the
	 * player keeps running because onPrepared also started the service.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		cancelNotification();
		return super.onUnbind(intent);
	}

	/**
	 * Each setup step has its own try, so a failure in one still lets the other run;
	 * showNotification reads the session token, so without a session no notification is posted.
	 */
	@Override
	public void onCreate() {
		try {
			initMediaPlayer();
		} catch (Exception e) {
		}
		try {
			initMediaSession();
		} catch (RemoteException e) {
		}

		super.onCreate();
	}

	/**
	 * When the app's task is swiped away, stopSelf leads to onDestroy, which stops and releases
	 * the player.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopSelf();
	}

	/**
	 * Builds the player and its listeners, and registers the phone-state and headset receivers
	 * that onDestroy unregisters, so this belongs to a single service lifetime.
	 */
	public void initMediaPlayer() {
		playerPref = new PlayerPref(AudioPlayerService.this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(receiver, filter);
		headsetReceiver = new NoisyAudioStreamReceiver();
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));


		
		appManager = AppManager.getInstance();

		// Turns buffering info events into broadcasts; returning false marks the event as not
		// handled here.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Intent intent = null;
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					intent = new Intent();
					intent.setAction(ON_BUFFER_START);
					sendBroadcast(intent);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					intent = new Intent();
					intent.setAction(ON_BUFFER_END);
					sendBroadcast(intent);
					break;
				}
				return false;
			}
		});
		

		

		// play() never calls start(); playback of each prepared track begins here, and only when
		// focus is granted, otherwise nothing is saved, shown or broadcast.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer player) {
				if(requestAudioFocus())
				{
					mediaPlayer.start();
					// Started as well as bound, so playback goes on when the screens unbind.
					startService(new Intent(getApplicationContext(), AudioPlayerService.class));
			int current_play = R.drawable.pause4;
			playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
			playerPref.setIsPlay(true);
			playerPref.setSongObject(tracks.get(trackIndex));
			showNotification(current_play);
			// The equalizer is rebuilt for every prepared track, attached to the player's audio
			// session id.
			setupEqualizer();
			Intent intent = new Intent();
			intent.setAction(ON_PLAY);
			sendBroadcast(intent);
				}

			}
		});
		
		// Clears the saved song and the notification; returning false makes MediaPlayer call
		// onCompletion next, which for a local track moves on to the following one.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					playerPref.setPlaySongId(0);
					playerPref.setIsPlay(false);
		
					cancelNotification();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * The null check on mediaSessionManager makes this run once; of the session callbacks only
	 * onStop acts, by dropping focus, the notification and the service.
	 */
	private void initMediaSession() throws RemoteException {
		try {
			if (mediaSessionManager == null) {

				mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
				// Create a new MediaSession
				mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
				transportControls = mediaSession.getController().getTransportControls();

				mediaSession.setActive(true);
				mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
				mediaSession.setCallback(new MediaSessionCompat.Callback() {
					@Override
					public void onPlay() {
						super.onPlay();
					}
					@Override
					public void onPause() {
						super.onPause();
					}
					@Override
					public void onSkipToNext() {
						super.onSkipToNext();
					}
					@Override
					public void onSkipToPrevious() {
						super.onSkipToPrevious();
					}
					@Override
					public void onStop() {
						super.onStop();
						removeAudioFocus();
						cancelNotification();
						stopSelf();
					}
					@Override
					public void onSeekTo(long position) {
						super.onSeekTo(position);
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also stores audioManager, which removeAudioFocus needs, so focus is requested before it can
	 * be abandoned.
	 */
	private boolean requestAudioFocus() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	private boolean removeAudioFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent start_intent, int flags, int startId) {
		// START_STICKY below means the system may restart the service with a null intent, which
		// this check skips. An intent with no action, such as onPrepared's own start, shows the
		// notification.
		if (start_intent != null) {
			try {

				// "Close" stops playback, clears the saved song, finishes the activities held by
				// AppManager, empties the shared list and resets the index to 0 before stopping
				// the service.
				if ("Close".equals(start_intent.getAction())) {
					try {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						cancelNotification();
						playerPref.setPlaySongId(0);
						playerPref.setIsPlay(false);
						appManager.finishAllActivity();
						removeAudioFocus();
						tracks.clear();
						AudioPlayerService.trackIndex=0;

						stopSelf();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("prev".equals(start_intent.getAction())) {
					
	            // Wraps backward: with 5 tracks, index 0 becomes 4 and index 3 becomes 2.
	            if (AudioPlayerService.trackIndex == 0){
	            	AudioPlayerService.trackIndex = tracks.size() - 1;
	            	
	            }
	            else{
	            	AudioPlayerService.trackIndex--;
	            }
	            play( AudioPlayerService.trackIndex, tracks);
	            Intent intent = new Intent();
				intent.setAction(ON_COMPLETE); 
				intent.putExtra("TRACK_INDEX_KEY", "" + AudioPlayerService.trackIndex);
	            sendBroadcast(intent);
					

				} 

				else if ("play".equals(start_intent.getAction())) {
					// From JELLY_BEAN on the toggle also updates focus and reposts the
					// notification; on older versions it only toggles the player and the saved
					// play flag.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						int current_play = 0;
						if (mediaPlayer.isPlaying()) {
							current_play = R.drawable.play4;
							mediaPlayer.pause();
							playerPref.setIsPlay(false);
							removeAudioFocus();
						} else {
							current_play = R.drawable.pause4;
							resume();
							requestAudioFocus();
						}

						showNotification(current_play);
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							playerPref.setIsPlay(false);
						} else {

							resume();
						}

					}
					
					// ON_PLAY is sent after both pause and resume, so receivers have to ask
					// isPlay() for the actual state.
					Intent playIntent = new Intent();
					playIntent.setAction(ON_PLAY);
					sendBroadcast(playIntent);

				} else if ("next".equals(start_intent.getAction())) {

				
					 // Wraps forward: with 5 tracks, index 4 becomes 0 and index 2 becomes 3.
					 if (AudioPlayerService.trackIndex == (tracks.size() - 1))
					        AudioPlayerService.trackIndex = 0;
					       else
					    	   AudioPlayerService.trackIndex++;
					 play( AudioPlayerService.trackIndex, tracks);
			         // intent to broadcast receiver
					 Intent intent = new Intent();
					 intent.setAction(ON_COMPLETE);
					 intent.putExtra("TRACK_INDEX_KEY", "" + AudioPlayerService.trackIndex);
					 sendBroadcast(intent);
				
			             
				} else {
					showNotification(R.drawable.pause4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Asks the system to recreate the service after it is killed; the recreated service gets a
		// null intent.
		return START_STICKY;
	}

	public void keepPlaying() {
		if (mediaPlayer.isPlaying()) {
		}
	}

	/**
	 * release() frees the native player, after which this MediaPlayer object cannot be used again.
	 */
	public void stopSong() {
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	/**
	 * Picks the next index: repeat keeps it, so the same track plays again; shuffle draws any
	 * index from 0 to size-1, possibly the current one; otherwise it steps forward. Any exception
	 * only removes the notification.
	 */
	public void onCompletion(MediaPlayer _mediaPlayer) {
		try {

			if (!isStreaming) {
				tracks.get(trackIndex).setSelected(false);
				Log.e("value==================", "" + tracks);
				if (isRepeat) {

				} else {
					if(isShuffle){						
						Random rand = new Random();
						int randomNum =  rand.nextInt(tracks.size());
					trackIndex = randomNum;
					} else {
						// no repeat and no shuffle
						if (trackIndex >= (tracks.size() - 1)) {
							trackIndex = 0;
						} else {
							trackIndex = trackIndex + 1;
						}
					}
				}
								
				// Moves the selected flag to the new track, since the flag on the old one was
				// cleared above, before the track is played and announced.
				tracks.get(trackIndex).setSelected(true);
				play(trackIndex, tracks);
				Log.e("trackIndex value ==================", "" + trackIndex);

				Intent intent = new Intent();
				intent.setAction(ON_COMPLETE);
				intent.putExtra("TRACK_INDEX_KEY", "" + trackIndex);
				sendBroadcast(intent);
			}

		} catch (Exception e) {
			cancelNotification();
		}
	}

	/**
	 * Stops the player before releasing it, then frees the equalizer and session; any exception
	 * skips the rest of the try block, but the receivers below are still unregistered.
	 */
	@Override
	public void onDestroy() {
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

			cancelNotification();
			mediaSession.release();
			// Last, since audioManager is null when focus was never requested.
			removeAudioFocus();

		} catch (Exception e) {
		}

		unregisterReceiver(headsetReceiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Writes the given list and index into the shared statics and resets the player to idle so a
	 * new data source can be set; a local path is prepared synchronously and a URL asynchronously,
	 * and onPrepared starts either one.
	 */
	public void play(int trackIndex, ArrayList<TrackListData> tracks) {
		try {
			if (mediaPlayer != null) {
				this.tracks = tracks;
				this.trackIndex = trackIndex;
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(this.tracks.get(this.trackIndex).getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Case-sensitive: a path that begins with a slash never matches, because the host
				// part must start with a lowercase letter, digit or hyphen, while a string of the
				// form scheme, dotted host and path does match; uppercase in the scheme or host
				// fails and goes to prepare().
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
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					isStreaming = false;
					// Blocks the calling thread until the file is ready.
					mediaPlayer.prepare();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void setupEqualizer() {
		try {
			if (mEqualizer != null)
				mEqualizer.release();

			// Priority 10 on the player's current audio session; an equalizer left from the
			// previous track is released first.
			mEqualizer = new Equalizer(10, mediaPlayer.getAudioSessionId());
			mEqualizer.setEnabled(true);
			EquilizerPref pref = new EquilizerPref(AudioPlayerService.this);
			if (pref.getPresetPosition() != -1) {
				int noOfPreset = mEqualizer.getNumberOfPresets();
				if (pref.getPresetPosition() < noOfPreset)
					mEqualizer.usePreset((short) pref.getPresetPosition());
				else {
					mEqualizer.setBandLevel((short) 0, (short) pref.getProg_60());
					mEqualizer.setBandLevel((short) 1, (short) pref.getProg_230());
					mEqualizer.setBandLevel((short) 2, (short) pref.getProg_910());
					mEqualizer.setBandLevel((short) 3, (short) pref.getProg_3600());
					mEqualizer.setBandLevel((short) 4, (short) pref.getProg_14000());
				}
			} else {
				mEqualizer.usePreset((short) 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Equalizer getmEqualizer() {
		return mEqualizer;
	}

	public void setEquilizer(Equalizer equilizer) {
		mEqualizer = equilizer;
	}

	/**
	 * Only acts while playing; the notification is removed and posted again, which also takes the
	 * service out of the foreground.
	 */
	public void pause() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playerPref.setIsPlay(false);
				cancelNotification();
				showNotification(R.drawable.play4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls start() without checking the player state, so it needs a prepared or paused player and
	 * a valid shared index, which it uses to save the song id.
	 */
	public void resume() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
				playerPref.setIsPlay(true);

				showNotification(R.drawable.play4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when there is no player; otherwise the current track's duration in milliseconds,
	 * as MediaPlayer reports it.
	 */
	public int getTotalTime() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	public int getElapsedTime() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void seek(int pos) {
		mediaPlayer.seekTo(pos);
	}

	public boolean isPlay() {

		return mediaPlayer.isPlaying();
	}

	/*
	 * Function to set repeat mode ON/OFF
	 */
	public void setRepeat(boolean flag) {
		isRepeat = flag;
	}

	/*
	 * Function to set shuffle mode ON/OFF
	 */
	public void setShuffle(boolean flag) {
		isShuffle = flag;
	}

	public boolean getRepeat() {
		return isRepeat;
	}

	public boolean getShuffle() {
		return isShuffle;
	}

	/* Function to get Track */
	public ArrayList<TrackListData> getTrack() {
		return tracks;
	}

	/* Function to get Track index */
	public int getTrackIndex() {
		return trackIndex;
	}

	/**
	 * stopForeground(true) drops any foreground notification, and cancel() removes the one posted
	 * under NOTIFICATION_ID; exceptions are ignored.
	 */
	public void cancelNotification() {
		try {
			stopForeground(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		} catch (Exception e) {
		}

	}

	// Pauses playback during a call and resumes it once the phone is idle again
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any state other than idle, such as ringing or off-hook, pauses playback.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			Log.e("MEDIAPLAYER_STATE---", "state--"+state);
			if((state.equals(TelephonyManager.EXTRA_STATE_IDLE))){

				// Resumes only when this receiver did the pausing, then clears the flag so a later
				// idle state does nothing.
				if(MEDIAPLAYER_STATE)
				{
					resume();
					MEDIAPLAYER_STATE=false;
					Log.e("MEDIAPLAYER_STATE---", "resume--"+state);
				}}
			else{
				if(mediaPlayer!=null){
					
					if(mediaPlayer.isPlaying()){
				MEDIAPLAYER_STATE=true;
			pause();
			Log.e("MEDIAPLAYER_STATE---", "pause--"+state);

				}}

			}
		}
	};

	/**
	 * The content intent reopens PlayerMainActivity with the current list and index; each button
	 * gets its own request code from 1 to 4, so the four service PendingIntents stay separate. The
	 * play/pause image comes from getBigContentView, which reads the player's current state.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(int playpausedrawable) {

		try {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

			Intent intent = new Intent(getApplicationContext(), PlayerMainActivity.class);

			intent.putParcelableArrayListExtra("songListData", tracks);
			intent.putExtra("index", trackIndex);
			intent.putExtra("from_service", true);
			Log.e("service", "show notification==");

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent prev_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
			prev_intent.setAction("prev");

			Intent play_pause_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
			play_pause_intent.setAction("play");

			Intent next_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
			next_intent.setAction("next");

			Intent close_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
			close_intent.setAction("Close");

			PendingIntent pContentIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent pPrevIntent = PendingIntent.getService(this, 1, prev_intent, 0);
			PendingIntent pPlayPauseIntent = PendingIntent.getService(this, 2, play_pause_intent, 0);
			PendingIntent pNextIntent = PendingIntent.getService(this, 3, next_intent, 0);
			PendingIntent pCloseIntent = PendingIntent.getService(this, 4, close_intent, 0);

			
			
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
			
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.notification_icon)
					.setShowWhen(false)
					.setUsesChronometer(true)
					.setColor(getResources().getColor(R.color.tab_bg_color))
					.setOngoing(true)
					.setContentIntent(pContentIntent)
					.setStyle(
							new android.support.v7.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()))
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
					.setCustomContentView(getBigContentView(pPrevIntent,pPlayPauseIntent, pNextIntent, pCloseIntent))
					.setCustomHeadsUpContentView(getBigContentView(pPrevIntent,pPlayPauseIntent, pNextIntent, pCloseIntent));
					

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	 /**
	  * Needs a valid shared trackIndex: it reads album art, falling back to a bundled image when
	  * getTrackImage returns null, and the title from that track. It wires the four buttons and
	  * sets the pause image while playing or the play image otherwise, on both the notification
	  * and the library screen's static bottom button.
	  */
	 public RemoteViews getBigContentView(PendingIntent pPrevIntent, PendingIntent pPlayPauseIntent,
             PendingIntent pNextIntent,PendingIntent pCloseIntent) {
// Using RemoteViews to bind custom layouts into Notification

RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notify_v77);

// Change Album Art of Notification according to Album selected by User

if (getTrackImage(tracks.get(AudioPlayerService.trackIndex).getAlbum_id()) != null) {
	expandedView.setImageViewBitmap(R.id.notify_album_art,
			getTrackImage(tracks.get(AudioPlayerService.trackIndex).getAlbum_id()));
} else {
Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
.getResources(), R.drawable.no_album_art);

expandedView.setImageViewBitmap(R.id.notify_album_art, icon);
}
// Change song name
expandedView.setTextColor(R.id.notify_title, Color.WHITE);
expandedView.setTextViewText(R.id.notify_title, tracks.get(AudioPlayerService.trackIndex).getTitle());

expandedView.setOnClickPendingIntent(R.id.notify_btn_back, pPrevIntent);
expandedView.setOnClickPendingIntent(R.id.notify_btn_pause, pPlayPauseIntent);

expandedView.setOnClickPendingIntent(R.id.notify_btn_next, pNextIntent);


expandedView.setOnClickPendingIntent(R.id.notify_btn_close, pCloseIntent);


PlayerLibraryMainActivity playerlibraryactivity = new PlayerLibraryMainActivity();
AlbumDetailsActivity albumDetailsActivity = new AlbumDetailsActivity();
ArtistDetailsActivity artistDetailsActivity = new ArtistDetailsActivity();
//Change play/pause button according to playing state
if (mediaPlayer.isPlaying()) {
	Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.pause3);

	expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
	// bottom play button change icon
	PlayerLibraryMainActivity.bottom_btn_pause.setImageResource(R.drawable.pause3);
} else {
	Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.play3);
	expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
	// bottom play button change icon
	PlayerLibraryMainActivity.bottom_btn_pause.setImageResource(R.drawable.play3);
}

return expandedView;

}


	public class NoisyAudioStreamReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				default:
					break;
				}
			}
		}

	}

	/**
	 * Appends the album id to the media store's album-art URI; any failure, such as an album with
	 * no art, leaves the result null, and the caller then uses the bundled image.
	 */
	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;
		try {
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

			ContentResolver res = this.getBaseContext().getContentResolver();
			InputStream in = res.openInputStream(uri);
			artwork = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artwork;
	}
}
