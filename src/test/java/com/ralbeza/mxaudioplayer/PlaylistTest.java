/*
 * Drives the library screen under Robolectric through its playlist features, checking the rows,
 * dialogs, toasts, database and player service that result. Each test starts the app afresh over
 * the same media table and opens the playlists tab or Favorite through the helpers below. The
 * helpers chain: favorite() goes through playlistTab(), addSongs() opens AddSongActivity from a
 * playlist's menu and returns the latest dialog, and rowAction() and rename() act on row 0 of a
 * playlist's song list. Nearly every click is followed by Host.idle(), because the clicks open
 * activities and dialogs that only appear once pending work has run.
 */
package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbeza.mxaudioplayer.host.ShadowImagesMedia;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.subactivity.AddSongActivity;
import com.ralbeza.mxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Playlists from the start: the playlists tab, a playlist's screen, adding songs to it from
 * AddSongActivity and from the songs tab, removing one, and Favorite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class PlaylistTest {

	/**
	 * Media table that every test starts the app with; the titles, artists and durations asserted
	 * below depend on its contents.
	 */
	private static final String MEDIA = "stubs/media/media.tsv";

	/**
	 * Reassigned by favoriteExistsOnceHoweverOftenTheAppStarts, so the helpers reach the current
	 * library activity through this field.
	 */
	private PlayerLibraryMainActivity library;

	@Before
	public void start() throws Exception {
		library = (PlayerLibraryMainActivity) Host.start(MEDIA);
	}

	private ListView playlistTab() {
		// Navigation item 3 is the playlists tab; idling after selecting it lets the tab build
		// lvPlaylist before the lookup.
		library.getActionBar().setSelectedNavigationItem(3);
		Host.idle();
		return (ListView) library.findViewById(R.id.lvPlaylist);
	}

	private static Dialog dialog(Activity activity, String tag) {
		// Fails with a cast or null error if no DialogFragment holds this tag, so call it only
		// after the click that shows the dialog has been idled.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Opens Favorite from the playlists tab. */
	private FavouriteActivity favorite() {
		// Row 0 of the playlists tab is Favorite, which is listed first as
		// newPlaylistIsCreatedAndListed shows.
		Host.tap(playlistTab(), 0);
		return (FavouriteActivity) Host.front();
	}

	/** From the playlist's menu, selects these rows of AddSongActivity and taps Add; returns the report. */
	private static Dialog addSongs(FavouriteActivity playlist, int... rows) {
		// The menu item opens AddSongActivity, which Host.idle() hands back once it is in front.
		shadowOf(playlist).clickMenuItem(R.id.menu_create_playlist);
		AddSongActivity add = (AddSongActivity) Host.idle();
		ListView list = (ListView) add.findViewById(R.id.listview_add_songs);
		for (int row : rows) {
			// Rows are positions in AddSongActivity's list, which leaves out songs the playlist
			// already holds, so the same row numbers can pick different songs on a later call.
			Host.row(list, row).findViewById(R.id.imgCircleSelect).performClick();
		}
		// liAddingSongs confirms the selection; the report is then the latest dialog shown after
		// idling.
		add.findViewById(R.id.liAddingSongs).performClick();
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ListView songs(Activity playlist) {
		return (ListView) playlist.findViewById(R.id.listview_favourite);
	}

	/** Opens row 0's option panel and taps one of its actions. */
	private static void rowAction(Activity playlist, int action) {
		// The panel is opened first because its actions are found inside the same row; the row is
		// looked up again after idling rather than reusing the first view.
		Host.row(songs(playlist), 0).findViewById(R.id.liMore).performClick();
		Host.idle();
		Host.row(songs(playlist), 0).findViewById(action).performClick();
		Host.idle();
	}

	/** Renames row 0 through its option panel. */
	private static void rename(Activity playlist, String title) {
		rowAction(playlist, R.id.liRename);
		// The rename action shows its dialog as the latest one, so it is fetched from ShadowDialog
		// rather than by tag.
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.etRenameSong)).setText(title);
		rename.findViewById(R.id.btnRename).performClick();
		Host.idle();
	}

	@Test
	public void newPlaylistIsCreatedAndListed() {
		ListView playlists = playlistTab();
		// liAddplaylist shows the create dialog as a DialogFragment tagged "Dialog".
		library.findViewById(R.id.liAddplaylist).performClick();
		Host.idle();
		Dialog create = dialog(library, "Dialog");
		((EditText) create.findViewById(R.id.etPlaylistName)).setText("Road trip");
		create.findViewById(R.id.btOk).performClick();
		Host.idle();
		// Favorite stays first and the new playlist is appended after it.
		assertEquals(Arrays.asList("Favorite", "Road trip"), Host.rows(playlists));
	}

	@Test
	public void songFromTheSongsTabIsAddedAndPlaysFromThePlaylist() {
		AdapterView<?> songsTab = (AdapterView<?>) library.findViewById(R.id.gridViewTracks);
		// Row 4 of the songs grid is Night Drive; after idling it is in Favorite, as the rows
		// checked below show.
		Host.row(songsTab, 4).findViewById(R.id.imgAddTo).performClick();
		Host.idle();
		// The list of the playlists tab is tapped directly, without selecting that tab first.
		Host.tap((ListView) library.findViewById(R.id.lvPlaylist), 0);
		FavouriteActivity favorite = (FavouriteActivity) Host.front();
		assertEquals(Arrays.asList("Night Drive Milo Park 00:06"), Host.rows(songs(favorite)));

		// On a fresh start, the bottom bar's play button plays the song the bar shows.
		favorite.findViewById(R.id.bottom_btn_play).performClick();
		Host.idle();
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		assertTrue(service.isPlay());
		// Index 0 is the position of the playlist's only song.
		assertEquals(0, service.getTrackIndex());

		// Tapping the row while the song already plays must leave the service playing that same
		// title.
		Host.tap(songs(favorite), 0);
		assertTrue(service.isPlay());
		assertEquals("Night Drive", service.getTrack().get(service.getTrackIndex()).getTitle());

		// Pause while the screen has lost its service connection (its latest binding).
		List<ServiceConnection> bound = shadowOf(favorite.getApplication()).getBoundServiceConnections();
		// Disconnecting the most recently bound connection cuts this screen's link to the service;
		// the pause button must still reach the running service, which then reports it is not
		// playing.
		bound.get(bound.size() - 1).onServiceDisconnected(new ComponentName(favorite, AudioPlayerService.class));
		favorite.findViewById(R.id.bottom_btn_pause).performClick();
		Host.idle();
		assertFalse(service.isPlay());
	}

	@Test
	public void addSongsAddsWhatThePlaylistLacksAndReportsHowMany() {
		FavouriteActivity favorite = favorite();
		// Favorite is still empty, so rows 0 and 4 of the full offer are Morning Light and Night
		// Drive, and the report counts both.
		Dialog report = addSongs(favorite, 0, 4);
		assertEquals("2 song(s) has been added to Favorite playlist.", Host.texts(report.findViewById(R.id.text_msg)).get(0));
		report.findViewById(R.id.btnOK).performClick();
		Host.idle();
		assertEquals(Arrays.asList("Morning Light Clara Vance 00:04", "Night Drive Milo Park 00:06"), Host.rows(songs(favorite)));

		// The songs already there are left out the next time.
		shadowOf(favorite).clickMenuItem(R.id.menu_create_playlist);
		AddSongActivity add = (AddSongActivity) Host.idle();
		List<String> offered = Host.rows((ListView) add.findViewById(R.id.listview_add_songs));
		// Six remain: the eight songs offered to a playlist that holds none, less the two just
		// added.
		assertEquals(6, offered.size());
		assertTrue(!offered.contains("Morning Light Clara Vance") && !offered.contains("Night Drive Milo Park"));
	}

	@Test
	public void cancelInTheReportRemovesTheAddedSongsAgain() {
		FavouriteActivity favorite = favorite();
		// Cancel undoes the add that Add made, so after picking rows 1 and 2 Favorite is empty
		// again.
		addSongs(favorite, 1, 2).findViewById(R.id.btnCancelSong).performClick();
		Host.idle();
		assertEquals(0, songs(favorite).getCount());
	}

	@Test
	public void removedSongLeavesThePlaylist() {
		FavouriteActivity favorite = favorite();
		addSongs(favorite, 0, 4).findViewById(R.id.btnOK).performClick();
		Host.idle();
		// Row 0 is Morning Light; removing it through the "Remove Song" dialog leaves only Night
		// Drive.
		rowAction(favorite, R.id.liRemoveSongs);
		dialog(favorite, "Remove Song").findViewById(R.id.btnDeleteSong).performClick();
		Host.idle();
		assertEquals(Arrays.asList("Night Drive Milo Park 00:06"), Host.rows(songs(favorite)));
	}

	@Test
	public void favoriteExistsOnceHoweverOftenTheAppStarts() {
		// A second start over the same data inserts Favorite again, yet the tab must still list it
		// once.
		library = (PlayerLibraryMainActivity) Host.start(MEDIA);
		assertEquals(Arrays.asList("Favorite"), Host.rows(playlistTab()));
	}

	@Test
	public void addingAnAlbumTwiceReportsAlreadyBeenAdded() {
		library.getActionBar().setSelectedNavigationItem(2);
		Host.idle();
		// Navigation item 2 is the albums tab, whose grid is reached through the static albumFrag
		// field.
		AdapterView<?> albums = (AdapterView<?>) PlayerLibraryMainActivity.albumFrag.getView().findViewById(R.id.gridView);
		// The same steps run twice: the first adds the album's two songs to Favorite, the second
		// finds them already there and says so in the toast.
		for (String expected : new String[] { "2 song added to Favorite", "Already been added Favorite" }) {
			Host.row(albums, 0).findViewById(R.id.liMoreAlbum).performClick();
			Host.idle();
			Host.row(albums, 0).findViewById(R.id.liAddSongsAlbum).performClick();
			Host.idle();
			// tvfavList picks Favorite in the dialog that lists the playlists.
			ShadowDialog.getLatestDialog().findViewById(R.id.tvfavList).performClick();
			Host.idle();
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void rowRenamesSetsAsRingtoneAndLongPressShares() {
		FavouriteActivity favorite = favorite();
		addSongs(favorite, 0, 4).findViewById(R.id.btnOK).performClick();
		Host.idle();
		rename(favorite, "Dawn");
		// Finishing and reopening Favorite reloads its rows, so the new title is read back rather
		// than taken from the edited row.
		favorite.finish();
		favorite = favorite();
		assertEquals(Arrays.asList("Dawn Clara Vance 00:04", "Night Drive Milo Park 00:06"), Host.rows(songs(favorite)));

		// Playlist 1 is Favorite; its row 0 is the renamed Morning Light, whose path and song id
		// the checks below compare against.
		TrackListData song = DBHelper.getInstance(favorite).getPlaylistSongs(1).get(0);
		String path = song.getPath();
		rowAction(favorite, R.id.liRingtone);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSetRingtone).performClick();
		// The ringtone setting must hold the external audio URI built from the song id, not the
		// file path.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSong_id()).toString(),
				Settings.System.getString(favorite.getContentResolver(), Settings.System.RINGTONE));

		// The chooser is only recorded: Host.idle() would try to build it.
		songs(favorite).getOnItemLongClickListener().onItemLongClick(songs(favorite), Host.row(songs(favorite), 0), 0, 0);
		// The started chooser wraps the share intent in EXTRA_INTENT; its stream must be a file
		// URI of the path read before the rename dialog closed.
		Intent share = shadowOf(favorite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void songWhoseTitleHoldsAColonIsRenamedAgain() {
		FavouriteActivity favorite = favorite();
		addSongs(favorite, 0).findViewById(R.id.btnOK).performClick();
		Host.idle();
		// A title holding a colon is stored first, then renamed again; the second rename must
		// still find the row and replace the title.
		rename(favorite, "Dawn: Live");
		rename(favorite, "Dawn");
		assertEquals("Dawn", DBHelper.getInstance(favorite).getPlaylistSongs(1).get(0).getTitle());
	}

	@Test
	public void anotherPlaylistIsOfferedTheSongsItLacks() {
		FavouriteActivity favorite = favorite();
		addSongs(favorite, 0, 4).findViewById(R.id.btnOK).performClick();
		Host.idle();
		favorite.finish();
		Host.idle();

		// Road trip is inserted straight into the database, so the tab's list is refreshed by hand
		// before its row 1 is tapped.
		DBHelper.getInstance(library).insertPlayList("Road trip");
		PlayerLibraryMainActivity.playlistFrag.refreshList();
		Host.tap(playlistTab(), 1);
		shadowOf(Host.front()).clickMenuItem(R.id.menu_create_playlist);
		// All eight songs are offered, so what Favorite holds is not left out of another
		// playlist's offer.
		assertEquals(8, ((ListView) Host.idle().findViewById(R.id.listview_add_songs)).getCount());
	}
}
