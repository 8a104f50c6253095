/*
 * Drives the library screen under Robolectric. Each test but the splash one first calls start(),
 * which opens the app on the same sample media list. It then works the screen through tab
 * selection, options-menu actions, row taps and clicks. It checks list rows, the service that
 * plays, playlists in the database, dialogs, toasts and started intents. tab() reads the static
 * fragment fields of PlayerLibraryMainActivity, so it only works after start(). Host.idle()
 * follows each action that posts work, so lists and screens have settled before the asserts run.
 */
package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.fragments.AlbumsFragment;
import com.ralbeza.mxaudioplayer.fragments.ArtistFragment;
import com.ralbeza.mxaudioplayer.fragments.FolderFragment;
import com.ralbeza.mxaudioplayer.fragments.GenresFragment;
import com.ralbeza.mxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.mxaudioplayer.fragments.SongFragment;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.host.ShadowImagesMedia;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the library screen with its tabs, a tapped song, the bottom bar, search, the side
 * menu and its entries, a song's add and share actions, an album's panel, and the splash screen
 * stopping when network state is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class LibraryTest {

	/**
	 * The library screen of the current test. It stays null until start() runs and is set again
	 * after the player screen closes in sideMenuEntriesDoTheirJobs.
	 */
	private PlayerLibraryMainActivity library;

	/**
	 * Host.start returns the screen in front. The cast requires the sample list to bring the app
	 * to the library screen, or the test fails with a ClassCastException.
	 */
	private void start() {
		library = (PlayerLibraryMainActivity) Host.start("stubs/media/media.tsv");
	}

	/** The texts of the rows of the list with that id under root, one string per row. */
	private static List<String> rows(View root, int id) {
		// The cast fails if that id names a view that is not an AdapterView.
		return Host.rows((AdapterView<?>) root.findViewById(id));
	}

	/** Selects tab 1, 2 or 4 and returns the view of its fragment. */
	private View tab(int position) {
		// Any position other than 1 or 2 yields the genres fragment's view, so 0 or 3 would return
		// the wrong view here.
		library.getActionBar().setSelectedNavigationItem(position);
		// Idling lets the selected fragment create its view before getView() is read.
		Host.idle();
		return position == 1 ? PlayerLibraryMainActivity.artistFrag.getView()
				: position == 2 ? PlayerLibraryMainActivity.albumFrag.getView() : PlayerLibraryMainActivity.genresFragment.getView();
	}

	private void menu(int item) {
		// Runs the handler for that options item directly, as if it were chosen, without showing
		// the menu.
		library.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		Host.idle();
	}

	@Test
	public void songsTabListsTheSampleSongsByTitle() {
		start();
		List<String> songs = rows(library.findViewById(R.id.pager), R.id.gridViewTracks);
		// The sample list holds eight songs. Rows 0 and 6 check both the order by title and the
		// row format: title, artist, then mm:ss.
		assertEquals(8, songs.size());
		assertEquals("First Steps Radio Hour 00:02", songs.get(0));
		assertEquals("Paper Boats The Lanterns 00:05", songs.get(6));
	}

	@Test
	public void tabsListTheSampleArtistsAlbumsAndGenres() {
		start();
		// Four artists and four albums of two songs each account for all eight songs. Genre rows
		// carry the name only.
		assertEquals(Arrays.asList("Clara Vance 2 songs", "Milo Park 2 songs", "Radio Hour 2 songs", "The Lanterns 2 songs"),
				rows(tab(1), R.id.gridView));
		assertEquals(Arrays.asList("City Lights 2 songs", "Open Skies 2 songs", "Quiet Rooms 2 songs", "Talks 2 songs"),
				rows(tab(2), R.id.gridView));
		assertEquals(Arrays.asList("Electronic", "Folk", "Pop", "Speech"), rows(tab(4), R.id.genres_list));
		// No cursor that a tab's load opened is still open.
		assertEquals(new ArrayList<String>(), Host.unclosed(SongFragment.class, ArtistFragment.class,
				AlbumsFragment.class, GenresFragment.class));
	}

	@Test
	public void tappedSongPlaysAndTheBottomBarShowsItsTitle() {
		start();
		// Row 4 is "Night Drive". Tapping it must start it in the service and put its title in the
		// bottom bar.
		Host.tap((AdapterView<?>) library.findViewById(R.id.gridViewTracks), 4);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		assertTrue(service.isPlay());
		assertEquals("Night Drive", service.getTrack().get(service.getTrackIndex()).getTitle());
		assertEquals("Night Drive", ((TextView) library.findViewById(R.id.bottom_title)).getText().toString());
	}

	@Test
	public void bottomBarPlaysTheSongItShowsOnAFreshStartAndNextTheOneAfter() {
		start();
		// The title is captured before play. On a fresh start, the play button must play the song
		// the bar already shows, and one next must land on index 1.
		String shown = ((TextView) library.findViewById(R.id.bottom_title)).getText().toString();
		library.findViewById(R.id.bottom_btn_play).performClick();
		Host.idle();
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		assertTrue(service.isPlay());
		assertEquals(shown, service.getTrack().get(service.getTrackIndex()).getTitle());
		library.findViewById(R.id.bottom_btn_next).performClick();
		Host.idle();
		assertEquals(1, service.getTrackIndex());
	}

	@Test
	public void searchNarrowsTheSongsTabAndATabSwitchBringsAllBackToTap() {
		start();
		// The search field opens from the menu. "RAIN" in capitals still matches "Neon Rain", so
		// the filter ignores case.
		menu(R.id.search);
		((EditText) library.findViewById(R.id.txt_search)).setText("RAIN");
		Host.idle();
		assertEquals(Arrays.asList("Neon Rain Milo Park 00:04"), rows(library.findViewById(R.id.pager), R.id.gridViewTracks));

		// Switching to the artists tab and back must drop the filter. Row 0 must then be "First
		// Steps", the first of all eight songs, rather than the filtered row.
		tab(1);
		library.getActionBar().setSelectedNavigationItem(0);
		Host.idle();
		Host.tap((AdapterView<?>) library.findViewById(R.id.gridViewTracks), 0);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		assertEquals("First Steps", service.getTrack().get(service.getTrackIndex()).getTitle());
	}

	@Test
	public void sideMenuOpensWithItsEntries() {
		start();
		menu(R.id.menu_nav);
		ListView lvMenu = (ListView) library.findViewById(R.id.lvMenu);
		assertEquals(View.VISIBLE, lvMenu.getVisibility());
		// The rows are read from the whole window rather than from the pager.
		assertEquals(Arrays.asList("Now Playing", "Folder", "Share", "Rate", "More Apps", "Network Stream", "Exit"),
				rows(library.getWindow().getDecorView(), R.id.lvMenu));
	}

	@Test
	public void addOnASongRowPutsItInTheNextTappedPlaylist() {
		start();
		AdapterView<?> songs = (AdapterView<?>) library.findViewById(R.id.gridViewTracks);
		// The click goes to the add icon inside row 2, not to the row. The row's item must be kept
		// in PlayListFragment.addToPlayList, and the tabs must jump to index 3, the playlist tab.
		songs.getChildAt(2).findViewById(R.id.imgAddTo).performClick();
		Host.idle();
		assertSame(songs.getItemAtPosition(2), PlayListFragment.addToPlayList);
		assertEquals(3, library.getActionBar().getSelectedNavigationIndex());

		// Tapping the first playlist row adds the held song. The assert expects that row to be
		// "Favorite" and its first song to be row 2's "Morning Light".
		Host.tap((AdapterView<?>) PlayerLibraryMainActivity.playlistFrag.getView().findViewById(R.id.lvPlaylist), 0);
		DBHelper db = DBHelper.getInstance(library);
		assertEquals("Morning Light", db.getPlaylistSongs(db.getPlayListId("Favorite")).get(0).getTitle());
	}

	@Test
	public void splashStopsWhenNetworkStateIsRefused() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Unset entries are 0, which is PERMISSION_GRANTED, so index 3 of splash.perms is the only
		// refused permission.
		int[] answers = new int[12];
		answers[3] = PackageManager.PERMISSION_DENIED;
		splash.onRequestPermissionsResult(200, splash.perms, answers);
		// A second of clock lets any delayed work after the result run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("permission Denied please give the permission", ShadowToast.getTextOfLatestToast());
		// The first started activity is a fresh permission request. The null check that follows
		// shows nothing else was started, so the splash never goes on to the library.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Opens the panel of album row and taps its action with that id. */
	private static void albumAction(AdapterView<?> albums, int row, int id) {
		// The row view is fetched again after idling, so the action is clicked on the view now
		// shown for that row.
		Host.row(albums, row).findViewById(R.id.liMoreAlbum).performClick();
		Host.idle();
		Host.row(albums, row).findViewById(id).performClick();
		Host.idle();
	}

	/**
	 * Song titles in list order, so whole track lists can be compared with one assertEquals.
	 */
	private static List<String> titles(List<TrackListData> tracks) {
		List<String> titles = new ArrayList<>();
		for (TrackListData t : tracks) {
			titles.add(t.getTitle());
		}
		return titles;
	}

	@Test
	public void albumPanelPlaysAddsToPlaylistsAndDeletes() {
		start();
		// Album row 0 is "City Lights". Playing it makes its two songs the service's whole track
		// list.
		AdapterView<?> albums = (AdapterView<?>) tab(2).findViewById(R.id.gridView);
		albumAction(albums, 0, R.id.liPlayAlbum);
		AudioPlayerService service = Host.service(AudioPlayerService.class);
		assertTrue(service.isPlay());
		List<String> cityLights = Arrays.asList("Neon Rain", "Night Drive");
		assertEquals(cityLights, titles(service.getTrack()));

		albumAction(albums, 0, R.id.liAddSongsAlbum);
		// Adding to a playlist first shows a chooser dialog. tvNewPlayList opens a second dialog
		// for the name, and OK creates "Road trip" holding both album songs, which the toast
		// reports.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNewPlayList).performClick();
		Host.idle();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.etPlaylistName)).setText("Road trip");
		create.findViewById(R.id.btOk).performClick();
		Host.idle();
		assertEquals("2 song added to Road trip", ShadowToast.getTextOfLatestToast());
		// Row 1, "Open Skies", goes to the chooser's first row, which must now be "Road trip". Its
		// songs follow the City Lights songs, and the playing queue stays unchanged.
		albumAction(albums, 1, R.id.liAddSongsAlbum);
		Host.tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listDialog), 0);
		DBHelper db = DBHelper.getInstance(library);
		assertEquals(Arrays.asList("Neon Rain", "Night Drive", "Harbour Walk", "Morning Light"),
				titles(db.getPlaylistSongs(db.getPlayListId("Road trip"))));
		assertEquals(cityLights, titles(service.getTrack()));

		// Deleting "City Lights" removes its album row and both of its songs, so the songs tab
		// drops from eight rows to six.
		albumAction(albums, 0, R.id.liDeleteAlbum);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteSong).performClick();
		Host.idle();
		assertEquals(Arrays.asList("Open Skies 2 songs", "Quiet Rooms 2 songs", "Talks 2 songs"), rows(tab(2), R.id.gridView));
		library.getActionBar().setSelectedNavigationItem(0);
		Host.idle();
		assertEquals(6, rows(library.findViewById(R.id.pager), R.id.gridViewTracks).size());
	}

	@Test
	public void cancelledAlbumDeleteLeavesItsPanelClosed() {
		start();
		AdapterView<?> albums = (AdapterView<?>) tab(2).findViewById(R.id.gridView);
		albumAction(albums, 0, R.id.liDeleteAlbum);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteCancel).performClick();
		Host.idle();
		// getView with a null view builds a fresh row, so the check reads the adapter's state for
		// row 0 rather than an old view.
		assertEquals(View.GONE, albums.getAdapter().getView(0, null, albums).findViewById(R.id.liViewListAlbum).getVisibility());

		// The last album, deleted from its open panel: another row's panel still opens.
		albumAction(albums, 3, R.id.liDeleteAlbum);
		// Row 3, the last album, is deleted while its panel is open. Row 0's panel must still open
		// afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteSong).performClick();
		Host.idle();
		Host.row(albums, 0).findViewById(R.id.liMoreAlbum).performClick();
		assertEquals(View.VISIBLE, albums.getAdapter().getView(0, null, albums).findViewById(R.id.liViewListAlbum).getVisibility());
	}

	@Test
	public void longPressOnASongSharesItsFile() {
		start();
		AdapterView<?> songs = (AdapterView<?>) library.findViewById(R.id.gridViewTracks);
		// The long-press listener is called directly with row 4, "Night Drive", passing 4 as both
		// position and id.
		songs.getOnItemLongClickListener().onItemLongClick(songs, Host.row(songs, 4), 4, 4);
		Intent chooser = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared stream must be that song's own file under Music in the media folder, and the
		// file must exist.
		assertTrue(file.getPath().endsWith("Music/night_drive.mp3") && file.exists());
	}

	@Test
	public void sideMenuEntriesDoTheirJobs() {
		start();
		// Entries 2 to 4 only start outside intents, which are recorded here rather than run.
		// Share wraps ACTION_SEND in a chooser, rate opens a market link and more apps sends a
		// view intent.
		menuEntry(2);
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(library).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		menuEntry(3);
		assertEquals("market", shadowOf(library).getNextStartedActivity().getData().getScheme());
		menuEntry(4);
		assertEquals(Intent.ACTION_VIEW, shadowOf(library).getNextStartedActivity().getAction());

		// Folder swaps the container's fragment in place. Back then returns to the library before
		// the next entry.
		menuEntry(1);
		Host.idle();
		assertTrue(library.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FolderFragment);
		library.onBackPressed();
		// Network Stream opens StreamingActivity. After back, the screen in front must be this
		// same library instance.
		menuEntry(5);
		assertTrue(Host.idle() instanceof StreamingActivity);
		Host.front().onBackPressed();
		assertSame(library, Host.idle());

		// A song is tapped first, so Now Playing has something to show on the player screen.
		Host.tap((AdapterView<?>) library.findViewById(R.id.gridViewTracks), 4);
		menuEntry(0);
		Activity player = Host.idle();
		assertTrue(player instanceof PlayerMainActivity);
		player.onBackPressed();
		// The screen in front is read again after back from the player, for the Exit step that
		// follows.
		library = (PlayerLibraryMainActivity) Host.idle();
		// Exit must finish both the player and the library, leaving no screen in front.
		menuEntry(6);
		assertNull(Host.idle());
		assertTrue(player.isFinishing() && library.isFinishing());
	}

	/** Taps this side menu entry; the caller idles where it opens one of the app's screens. */
	private void menuEntry(int position) {
		// The menu is opened before every entry so that each call stands alone.
		menu(R.id.menu_nav);
		ListView menu = (ListView) library.findViewById(R.id.lvMenu);
		// The click goes through the list's own item-click path, with position and id equal.
		menu.performItemClick(Host.row(menu, position), position, position);
	}
}
