/*
 * Tests DBHelper directly on the Robolectric application. setUp clears the helper's static
 * instance so getInstance builds one for this test's application. add() inserts a song with album
 * id 70 and fixed metadata into a playlist, and songIds() reads a playlist back as its song ids in
 * the order returned. The tests cover unique playlist names with Favorite as id 1, one copy of a
 * song per playlist, deleting from one playlist or from all, and the titles listed after a rename.
 */
package com.ralbeza.mxaudioplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The playlist database's rules, as its callers rely on them.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private DBHelper db;

	@Before
	public void setUp() throws Exception {
		// One helper per app: drop the one a previous test's app left behind.
		Field instance = DBHelper.class.getDeclaredField("instance");
		// The field is private and static, so it is opened by reflection and set to null with no
		// target object.
		instance.setAccessible(true);
		instance.set(null, null);
		db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private boolean add(int songId, int playlistId) {
		// Every song gets album id 70, which deleteSong(5, 70, 0) and updateSong(6, 70, ...) below
		// match on.
		return db.insertSongs(songId, 70, playlistId, "Song " + songId, "Album", "Artist",
				"/music/song" + songId + ".mp3", "03:20", ".mp3", "content://media/external/audio/albumart/70");
	}

	private int[] songIds(int playlistId) {
		ArrayList<TrackListData> songs = db.getPlaylistSongs(playlistId);
		int[] ids = new int[songs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = songs.get(i).getSong_id();
		}
		return ids;
	}

	@Test
	public void favoriteIsPlaylistOneOnceAndNamesAreNotRepeated() {
		// PlayerLibraryMainActivity inserts Favorite at every start.
		assertTrue(db.insertPlayList("Favorite"));
		assertTrue(db.insertPlayList("Road"));
		// A repeated name returns false and adds no row, as the count of two below confirms.
		assertFalse(db.insertPlayList("Favorite"));
		assertFalse(db.insertPlayList("Road"));

		ArrayList<PlaylistListData> all = db.getAllPlayList();
		assertEquals(2, all.size());
		// The first playlist inserted gets id 1, the id that getPlaylistSongs(1) uses for
		// Favorite.
		assertEquals(1, all.get(0).getId());
		assertEquals("Favorite", all.get(0).getName());
		assertEquals("Road", all.get(1).getName());
		assertEquals(all.get(1).getId(), db.getPlayListId("Road"));
		// An unknown name yields 0 rather than an error.
		assertEquals(0, db.getPlayListId("Nowhere"));
	}

	@Test
	public void aSongIsStoredOncePerPlaylist() {
		assertTrue(add(5, 1));
		// The same song in the same playlist is refused by both insert methods, while another
		// playlist or another song is accepted.
		assertFalse(add(5, 1));
		assertFalse(db.insertAlbumSongs(5, 70, 1, "Song 5", "Album", "Artist", "/music/song5.mp3", "03:20",
				".mp3", "uri"));
		assertTrue(add(5, 2));
		assertTrue(add(6, 1));

		assertTrue(Arrays.equals(new int[] { 5, 6 }, songIds(1)));
		TrackListData stored = db.getPlaylistSongs(1).get(0);
		assertEquals(70, stored.getAlbum_id());
		assertEquals("/music/song5.mp3", stored.getPath());
		// Playlist 3 never held a song, so the result is an empty list, not null.
		assertEquals(0, db.getPlaylistSongs(3).size());
	}

	@Test
	public void deleteFromOnePlaylistLeavesTheOthersButAfterTheFileGoesItLeavesAll() {
		add(5, 1);
		add(5, 2);
		add(6, 1);

		// Deleting by song and playlist id removes song 5 from playlist 1 only; playlist 2 keeps
		// it.
		assertTrue(db.deleteSong(5, 1));
		assertTrue(Arrays.equals(new int[] { 6 }, songIds(1)));
		assertTrue(Arrays.equals(new int[] { 5 }, songIds(2)));

		add(5, 1);
		// With album 70, the three-argument form removes song 5 from playlists 1 and 2 alike, so
		// the trailing 0 does not narrow it to one playlist.
		assertTrue(db.deleteSong(5, 70, 0));
		assertTrue(Arrays.equals(new int[] { 6 }, songIds(1)));
		assertEquals(0, songIds(2).length);
	}

	@Test
	public void songsIdsAreThePlaylistsTitlesAndFollowARename() {
		// AddSongActivity leaves out the device songs whose TITLE is among these.
		add(5, 1);
		add(5, 2);
		add(6, 1);
		// Song 6 sits only in playlist 1, so that is the one row renamed.
		assertTrue(db.updateSong(6, 70, "Renamed"));
		// A song that no playlist holds is renamed without a row to change.
		assertTrue(db.updateSong(6, 71, "Other album"));

		assertEquals(Arrays.asList("Song 5"), db.getSongsIDs(2));
		// Only membership is checked for playlist 1, not the order of titles.
		ArrayList<String> titles = db.getSongsIDs(1);
		assertEquals(2, titles.size());
		assertTrue(titles.contains("Song 5"));
		assertTrue(titles.contains("Renamed"));
		assertEquals("Renamed", db.getPlaylistSongs(1).get(1).getTitle());
	}
}
