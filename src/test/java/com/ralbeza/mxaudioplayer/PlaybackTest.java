/*
 * Drives playback under Robolectric. Most tests go through play(), which starts the app on the
 * sample list, taps a library song and opens the player screen. They then work the player's
 * buttons, gestures and menu, the equalizer screen, the notification views and broadcasts, and
 * check the AudioPlayerService from Host.service. The DeviceEqualizer shadow supplies band and
 * preset levels, and ShadowMediaPlayer supplies track lengths and stream timing. Host.idle with a
 * duration moves the clock, so track ends, delays and buffering happen. The streaming tests run a
 * small local HTTP server and call the web view's page-finished callback with an audio address.
 */
package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.host.DeviceEqualizer;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.CircularSeekBarFX;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.Ultils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Playback: the player screen opened from the library, the service and its notification, the
 * service for old devices, the equalizer screen and a network stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class PlaybackTest {

	/**
	 * The sample media list every test starts from, as in the library tests.
	 */
	private static final String MEDIA = "stubs/media/media.tsv";

	/**
	 * The application context used for system services, broadcasts and PlayerPref.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Frames are drawn without a clock step each: the player screen redraws its elapsed time every
	 * 100 ms, so with a step per frame Host.idle() never comes to rest.
	 */
	@Before
	public void framesWithoutClockSteps() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	/** The library screen that play() started. */
	private Activity library;

	/** Starts the app, taps song row in the library, then its player bar; returns the player screen. */
	private PlayerMainActivity play(int row) {
		// Kept so tests can check that back returns to this same library instance.
		library = Host.start(MEDIA);
		Host.tap((GridView) library.findViewById(R.id.gridViewTracks), row);
		// The bottom title bar opens the player screen. Host.idle() hands back the screen in
		// front.
		library.findViewById(R.id.rl_bottom_title).performClick();
		return (PlayerMainActivity) Host.idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void touch(View v, int action, float x, float y) {
		// A new event with downtime 0 and the current uptime. x and y are relative to the view,
		// and metaState is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void songTappedInLibraryPlaysOnThePlayerScreen() {
		PlayerMainActivity player = play(1);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		// Row 1 was tapped, so the service plays index 1, and the player's title must be that
		// track's.
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isPlay());
		assertEquals(service.getTrack().get(1).getTitle(), text(player, R.id.text_song_title));

		// Play and pause switch the service's state at once, so no idle is needed between the
		// clicks.
		player.findViewById(R.id.btnPlayandPause).performClick();
		assertFalse(service.isPlay());
		player.findViewById(R.id.btnPlayandPause).performClick();
		assertTrue(service.isPlay());

		// Two nexts from index 1 give 3. 1100 ms of clock passes before the index is read, so any
		// delayed switch has run.
		player.findViewById(R.id.btnNext).performClick();
		player.findViewById(R.id.btnNext).performClick();
		Host.idle(1100);
		assertEquals(3, service.getTrackIndex());
		player.findViewById(R.id.btnPrev).performClick();
		Host.idle(1100);
		assertEquals(2, service.getTrackIndex());
		// A swipe to the left over the album art moves on as well.
		View art = player.findViewById(R.id.rlRoot);
		// A move from 80% to 20% of the width at mid-height is a leftward swipe. It acts like
		// next, taking index 2 to 3.
		touch(art, MotionEvent.ACTION_DOWN, art.getWidth() * 0.8f, art.getHeight() / 2f);
		touch(art, MotionEvent.ACTION_UP, art.getWidth() * 0.2f, art.getHeight() / 2f);
		Host.idle(1100);
		assertEquals(3, service.getTrackIndex());
		assertEquals(service.getTrack().get(3).getTitle(), text(player, R.id.text_song_title));

		player.findViewById(R.id.btnShuffle).performClick();
		player.findViewById(R.id.btnRepeat).performClick();
		assertTrue(service.getRepeat());
		assertFalse(service.getShuffle());

		// A touch at the dial's right edge is a quarter of the way round: a quarter of the song.
		View dial = player.findViewById(R.id.picker);
		touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth(), dial.getHeight() / 2f);
		touch(dial, MotionEvent.ACTION_UP, dial.getWidth(), dial.getHeight() / 2f);
		Host.idle();
		// The seek lands exactly on the integer quarter: a 4000 ms track would go to 1000 ms.
		assertEquals(service.getTotalTime() / 4, service.getElapsedTime());
		// After 100 ms the screen's updater has redrawn, so the text equals Ultils.Timer of the
		// elapsed time.
		Host.idle(100);
		assertEquals(Ultils.Timer(service.getElapsedTime()), text(player, R.id.txtElapsedTime));
	}

	@Test
	public void downArrowAndBackReturnToTheLibraryBelowAndLetThePlayerGo() {
		PlayerMainActivity player = play(0);
		// The down arrow closes the player, and the library must be the screen in front again.
		player.findViewById(R.id.imgDown).performClick();
		assertSame(library, Host.idle());
		// The closed player holds no binding, and its elapsed-time updater stopped.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		// The player's elapsed text stays the same over 2 s of clock, which shows its updater
		// stopped.
		String elapsed = text(player, R.id.txtElapsedTime);
		Host.idle(2000);
		assertEquals(elapsed, text(player, R.id.txtElapsedTime));

		// Reopening the player and pressing back must also return to the same library instance.
		library.findViewById(R.id.rl_bottom_title).performClick();
		Host.idle().onBackPressed();
		assertSame(library, Host.idle());
	}

	@Test
	public void playerMenuOpensWithOnePressAfterAnEntryWasChosen() {
		PlayerMainActivity player = play(0);
		// clickMenuItem runs the options item handler directly.
		shadowOf(player).clickMenuItem(R.id.menu_nav);
		ListView menu = (ListView) player.findViewById(R.id.lvMenu);
		// Share: its chooser is only recorded.
		menu.performItemClick(Host.row(menu, 1), 1, 1);
		// The entry chosen just before must not leave the menu needing two presses to show again.
		shadowOf(player).clickMenuItem(R.id.menu_nav);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void finishedTrackMovesOnAndNotificationButtonsActOnTheService() {
		PlayerMainActivity player = play(0);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		// Idling the whole track length lets the first song finish. Playback then moves to index
		// 1, and the screen shows that title.
		Host.idle(service.getTotalTime());
		assertEquals(1, service.getTrackIndex());
		assertEquals(service.getTrack().get(1).getTitle(), text(player, R.id.text_song_title));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 111's contentView is inflated into a throwaway parent so its buttons can be
		// clicked. Each click fires the intent that button holds.
		View shown = shadowOf(nm).getNotification(111).contentView.apply(app, new FrameLayout(app));
		assertEquals(service.getTrack().get(1).getTitle(), text(shown, R.id.notify_title));
		shown.findViewById(R.id.notify_btn_next).performClick();
		Host.idle();
		// Next goes from 1 to 2. The two backs that follow must then reach index 0.
		assertEquals(2, service.getTrackIndex());
		shown.findViewById(R.id.notify_btn_back).performClick();
		shown.findViewById(R.id.notify_btn_back).performClick();
		Host.idle();
		assertEquals(0, service.getTrackIndex());
		assertEquals(service.getTrack().get(0).getTitle(), text(player, R.id.text_song_title));
		shown.findViewById(R.id.notify_btn_pause).performClick();
		Host.idle();
		assertFalse(service.isPlay());
		shown.findViewById(R.id.notify_btn_pause).performClick();
		Host.idle();
		assertTrue(service.isPlay());

		// A ringing phone pauses, and the phone back at rest resumes.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// The idle lets the phone-state receiver run before the assert.
		Host.idle();
		assertFalse(service.isPlay());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		Host.idle();
		assertTrue(service.isPlay());
		// A prompt that lets others duck lowers the volume until focus comes back.
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// After a duck and then a gain, the left volume is back at full, 1.0.
		assertEquals(1f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0f);

		shown.findViewById(R.id.notify_btn_close).performClick();
		Host.idle();
		// Close must stop playback, save not-playing in PlayerPref and leave no screen in front.
		assertFalse(service.isPlay());
		assertFalse(new PlayerPref(app).isPlay());
		assertNull(Host.front());
	}

	@Test
	public void belowLevelServicePlaysShowsItsNotificationAndMovesOn() {
		// The two tracks are built by hand from files in the media folder. Their duration strings
		// are 4000 and 3000.
		File music = Host.media(MEDIA);
		ArrayList<TrackListData> tracks = new ArrayList<>();
		tracks.add(new TrackListData(1, 1, "Morning Light", "Clara Vance", "Open Skies",
				new File(music, "Music/morning_light.mp3").getPath(), "4000", ".mp3", "null"));
		tracks.add(new TrackListData(2, 1, "Harbour Walk", "Clara Vance", "Open Skies",
				new File(music, "Music/harbour_walk.mp3").getPath(), "3000", ".mp3", "null"));
		// The old-device service is created directly, without being started or bound, and play(0,
		// tracks) plays the first track.
		AudioPlayerServiceBelowLevel service = Robolectric.buildService(AudioPlayerServiceBelowLevel.class).create().get();

		service.play(0, tracks);
		Host.idle();
		assertTrue(service.isPlay());
		// This service puts the track in its foreground notification's expanded bigContentView.
		View shown = shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
		assertEquals("Morning Light", text(shown, R.id.notify_title));
		assertEquals("Clara Vance", text(shown, R.id.notify_artist));

		// The "next" action moves to index 1. Harbour Walk lasts 3000 ms, so 3000 ms later it ends
		// and playback wraps to index 0 and keeps playing.
		service.onStartCommand(new Intent("next"), 0, 1);
		Host.idle();
		assertEquals(1, service.getTrackIndex());
		Host.idle(3000);
		assertEquals(0, service.getTrackIndex());
		assertTrue(service.isPlay());
		// While playing, the "play" action pauses.
		service.onStartCommand(new Intent("play"), 0, 2);
		assertFalse(service.isPlay());

		// "Close" must save not-playing and stop the service itself.
		service.onStartCommand(new Intent("Close"), 0, 3);
		assertFalse(new PlayerPref(app).isPlay());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Opens the equalizer from the player screen's menu. */
	private AudioFxActivity equalizer(PlayerMainActivity player) {
		// The menu_equilizer item opens AudioFxActivity, which is the screen in front after
		// idling.
		shadowOf(player).clickMenuItem(R.id.menu_equilizer);
		return (AudioFxActivity) Host.idle();
	}

	@Test
	public void presetChosenOnTheEqualizerIsAppliedToTheNextTrack() {
		PlayerMainActivity player = play(0);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		AudioFxActivity fx = equalizer(player);

		// Five bands give five child rows. The spinner lists four entries, with Rock at index 2
		// and Custom at 3.
		assertEquals(5, ((ViewGroup) fx.findViewById(R.id.linearLayoutEqual)).getChildCount());
		Spinner presets = (Spinner) fx.findViewById(R.id.spinner);
		assertEquals(4, presets.getCount());
		assertEquals("Rock", presets.getItemAtPosition(2));
		assertEquals("Custom", presets.getItemAtPosition(3));
		presets.setSelection(2);
		Host.idle();

		// The preset takes effect on the next track, for which the service makes a new Equalizer.
		// That Equalizer must have preset 2 and band 2 at DeviceEqualizer.LEVELS[2][2].
		Equalizer before = service.getmEqualizer();
		Host.idle(service.getTotalTime());
		assertEquals(1, service.getTrackIndex());
		assertNotSame(before, service.getmEqualizer());
		assertEquals(2, service.getmEqualizer().getCurrentPreset());
		assertEquals(DeviceEqualizer.LEVELS[2][2], service.getmEqualizer().getBandLevel((short) 2));
	}

	@Test
	public void customBandLevelIsAppliedToTheNextTrack() {
		PlayerMainActivity player = play(0);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		AudioFxActivity fx = equalizer(player);
		((Spinner) fx.findViewById(R.id.spinner)).setSelection(3);
		Host.idle();

		// Band 910 Hz (id 2) from -1500 mB up by 1300 is -200 mB.
		((SeekBar) fx.findViewById(2)).setProgress(1300);
		// The band level is checked on the equalizer made for the next track, once the first song
		// has ended.
		Host.idle(service.getTotalTime());
		assertEquals(1, service.getTrackIndex());
		assertEquals(-200, service.getmEqualizer().getBandLevel((short) 2));
	}

	@Test
	public void openingTheEqualizerKeepsThePresetAndTheBassDialMovesBandZero() throws ReflectiveOperationException {
		PlayerMainActivity player = play(0);
		AudioFxActivity fx = equalizer(player);
		Equalizer eq = Host.service(AudioPlayerService.class).getmEqualizer();
		// Opening the screen must leave every band at preset 0's level.
		for (short band = 0; band < 5; band++) {
			assertEquals(DeviceEqualizer.LEVELS[0][band], eq.getBandLevel(band));
		}
		// The dial shows band 0 on its own scale, 60 mB a step: (300 + 1500) / 60.
		View bass = fx.findViewById(R.id.bassSetting);
		// progress is a private field of CircularSeekBarFX, so it is read by reflection.
		Field dial = CircularSeekBarFX.class.getDeclaredField("progress");
		dial.setAccessible(true);
		assertEquals(30, dial.getInt(bass));
		// The top of the dial is its middle, progress 50: 50 * 60 - 1500 mB.
		touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 0);
		touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, 0);
		Host.idle();
		// 50 * 60 - 1500 gives 1500 mB on band 0, while band 4 keeps preset 0's level.
		assertEquals(1500, eq.getBandLevel((short) 0));
		assertEquals(DeviceEqualizer.LEVELS[0][4], eq.getBandLevel((short) 4));
		// With Custom chosen, band 0's bar at -1500 + 600 mB puts the dial at 10.
		((Spinner) fx.findViewById(R.id.spinner)).setSelection(3);
		Host.idle();
		((SeekBar) fx.findViewById(0)).setProgress(600);
		assertEquals(10, dial.getInt(bass));
	}

	@Test
	public void backOnTheEqualizerReturnsToThePlayerAndLetsItsBindingGo() {
		PlayerMainActivity player = play(0);
		// Back must return to the player and leave a single bound connection.
		equalizer(player).onBackPressed();
		assertTrue(Host.idle() instanceof PlayerMainActivity);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		// Before its service connects, too (here it never does).
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
		Host.build(new Intent(app, AudioFxActivity.class)).onBackPressed();
		assertTrue(Host.idle() instanceof PlayerMainActivity);
	}

	/** A web server on this machine that answers every request with a song from the media folder. */
	private static ServerSocket audioServer() throws IOException {
		// The song is read once, and every request gets the same body.
		final byte[] audio = Files.readAllBytes(Paths.get("stubs/media/Music/night_drive.mp3"));
		// Port 0 picks a free port, with a backlog of 5, bound to loopback only. Tests read the
		// port through getLocalPort.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Serves one client at a time on its own thread. Closing the socket makes accept throw,
		// which ends the loop.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = server.accept();
						BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
						// Reads and drops request lines up to the blank line that ends the
						// headers.
						while (!request.readLine().isEmpty()) {
						}
						OutputStream out = client.getOutputStream();
						// Content-Length together with Connection: close tells the client where
						// the body ends.
						out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + audio.length
								+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
						out.write(audio);
						client.close();
					}
				} catch (IOException closed) {
				}
			}
		}).start();
		return server;
	}

	@Test
	public void audioAddressOpenedInTheStreamingScreenPlays() throws IOException {
		// The user allows the app's permissions (this also starts the host afresh for this test).
		Host.grantPermissions();
		ServerSocket server = audioServer();
		try {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/radio/night_drive.mp3";
			// The stream takes half a second to prepare and stalls for 300 ms one second in.
			ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(6000, 500);
			stream.scheduleBufferUnderrunAtOffset(1000, 300);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), stream);
			Activity streaming = Host.build(new Intent(app, StreamingActivity.class));
			WebView web = (WebView) streaming.findViewById(R.id.webView);
			// Calls the page-finished callback as if the web view had loaded the address. The
			// streaming screen then hands that address to the player.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);

			PlayerMainActivity player = (PlayerMainActivity) Host.idle();
			// The dialog shows while the stream prepares, is gone after 500 ms, and comes back for
			// the 300 ms stall one second in.
			assertTrue(player.dialog.isShowing());
			Host.idle(500);
			assertFalse(player.dialog.isShowing());
			AudioPlayerService service = Host.service(AudioPlayerService.class);
			assertTrue(service.isPlay());
			assertEquals(url, service.getTrack().get(0).getPath());
			// With no tags, the title is the file name at the end of the address.
			assertEquals("night_drive.mp3", text(player, R.id.text_song_title));
			Host.idle(1000);
			assertTrue(player.dialog.isShowing());
			Host.idle(300);
			assertFalse(player.dialog.isShowing());
		} finally {
			server.close();
		}
	}

	@Test
	public void secondAudioAddressOpenedInTheStreamingScreenPlaysItself() throws IOException {
		Host.grantPermissions();
		ServerSocket server = audioServer();
		try {
			StreamingActivity streaming = Host.build(new Intent(app, StreamingActivity.class));
			WebView web = (WebView) streaming.findViewById(R.id.webView);
			// Each address gets no prepare delay, so one idle is enough. The second one must play
			// itself, not the first.
			for (String name : new String[] { "a.mp3", "b.mp3" }) {
				String url = "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
				Host.idle();
				AudioPlayerService service = Host.service(AudioPlayerService.class);
				assertEquals(url, service.getTrack().get(service.getTrackIndex()).getPath());
				// Back leaves the player, so the next address loads in the same web view.
				Host.front().onBackPressed();
				Host.idle();
			}
		} finally {
			server.close();
		}
	}
}
