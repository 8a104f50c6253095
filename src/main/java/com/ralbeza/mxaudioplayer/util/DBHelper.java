package com.ralbeza.mxaudioplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;

import java.util.ArrayList;

/**
 * The app's one SQLite database: the playlists and the songs each of them holds. Favorite is
 * the first playlist, id 1, because PlayerLibraryMainActivity inserts it at every start and a
 * name is stored only once. A song is stored once per playlist; trackId holds its album id.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mxaudioplayer.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PLAYLIST = "playlist";
	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "name";

	private static final String TABLE_SONGS = "songs";
	private static final String KEY_SONG_ID = "song_id";
	private static final String KEY_TRACK_ID = "track_id";
	private static final String KEY_PLAYLIST_ID = "playlist_id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_ALBUM = "album";
	private static final String KEY_ARTIST = "artist";
	private static final String KEY_PATH = "path";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_EXTENSION = "extension";
	private static final String KEY_URI = "uri";

	private static DBHelper instance;

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_NAME + " TEXT NOT NULL UNIQUE)");
		db.execSQL("CREATE TABLE " + TABLE_SONGS + " (" + KEY_SONG_ID + " INTEGER, " + KEY_TRACK_ID + " INTEGER, "
				+ KEY_PLAYLIST_ID + " INTEGER, " + KEY_TITLE + " TEXT, " + KEY_ALBUM + " TEXT, " + KEY_ARTIST + " TEXT, "
				+ KEY_PATH + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_EXTENSION + " TEXT, " + KEY_URI + " TEXT, "
				+ "UNIQUE (" + KEY_SONG_ID + ", " + KEY_PLAYLIST_ID + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/**
	 * Returns false when a playlist of that name exists already.
	 */
	public boolean insertPlayList(String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		return getWritableDatabase().insertWithOnConflict(TABLE_PLAYLIST, null, values,
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/**
	 * Returns 0 when no playlist has that name.
	 */
	public int getPlayListId(String name) {
		Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[] { KEY_ID }, KEY_NAME + " = ?",
				new String[] { name }, null, null, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * Every playlist in the order they were created, Favorite first.
	 */
	public ArrayList<PlaylistListData> getAllPlayList() {
		ArrayList<PlaylistListData> list = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[] { KEY_ID, KEY_NAME }, null, null,
				null, null, KEY_ID);
		while (cursor.moveToNext()) {
			list.add(new PlaylistListData(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns false when the song is already in that playlist.
	 */
	public boolean insertSongs(int songId, int trackId, int playlistId, String title, String album, String artist,
			String path, String duration, String extension, String uri) {
		ContentValues values = new ContentValues();
		values.put(KEY_SONG_ID, songId);
		values.put(KEY_TRACK_ID, trackId);
		values.put(KEY_PLAYLIST_ID, playlistId);
		values.put(KEY_TITLE, title);
		values.put(KEY_ALBUM, album);
		values.put(KEY_ARTIST, artist);
		values.put(KEY_PATH, path);
		values.put(KEY_DURATION, duration);
		values.put(KEY_EXTENSION, extension);
		values.put(KEY_URI, uri);
		return getWritableDatabase().insertWithOnConflict(TABLE_SONGS, null, values,
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/**
	 * One song of an album added to a playlist; the same rule as insertSongs.
	 */
	public boolean insertAlbumSongs(int songId, int trackId, int playlistId, String title, String album,
			String artist, String path, String duration, String extension, String uri) {
		return insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
	}

	/**
	 * The songs of one playlist in the order they were added; empty when it holds none.
	 */
	public ArrayList<TrackListData> getPlaylistSongs(int playlistId) {
		ArrayList<TrackListData> list = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query(TABLE_SONGS, null, KEY_PLAYLIST_ID + " = ?",
				new String[] { String.valueOf(playlistId) }, null, null, "rowid");
		while (cursor.moveToNext()) {
			list.add(new TrackListData(cursor.getInt(cursor.getColumnIndex(KEY_SONG_ID)),
					cursor.getInt(cursor.getColumnIndex(KEY_TRACK_ID)),
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
					cursor.getString(cursor.getColumnIndex(KEY_ARTIST)),
					cursor.getString(cursor.getColumnIndex(KEY_ALBUM)),
					cursor.getString(cursor.getColumnIndex(KEY_PATH)),
					cursor.getString(cursor.getColumnIndex(KEY_DURATION)),
					cursor.getString(cursor.getColumnIndex(KEY_EXTENSION)),
					cursor.getString(cursor.getColumnIndex(KEY_URI))));
		}
		cursor.close();
		return list;
	}

	/**
	 * The titles of the songs in one playlist. AddSongActivity leaves out the device songs whose
	 * TITLE is among them.
	 */
	public ArrayList<String> getSongsIDs(int playlistId) {
		ArrayList<String> list = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query(TABLE_SONGS, new String[] { KEY_TITLE }, KEY_PLAYLIST_ID + " = ?",
				new String[] { String.valueOf(playlistId) }, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * Renames the song in every playlist that holds it; true also when none holds it.
	 */
	public boolean updateSong(int songId, int trackId, String title) {
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, title);
		return getWritableDatabase().update(TABLE_SONGS, values, KEY_SONG_ID + " = ? AND " + KEY_TRACK_ID + " = ?",
				new String[] { String.valueOf(songId), String.valueOf(trackId) }) >= 0;
	}

	/**
	 * Removes the song from one playlist.
	 */
	public boolean deleteSong(int songId, int playlistId) {
		return getWritableDatabase().delete(TABLE_SONGS, KEY_SONG_ID + " = ? AND " + KEY_PLAYLIST_ID + " = ?",
				new String[] { String.valueOf(songId), String.valueOf(playlistId) }) > 0;
	}

	/**
	 * Removes the song from the given playlist, or from every playlist when playlistId is 0, as
	 * after its file has been deleted; with 0, true also when no playlist held it.
	 */
	public boolean deleteSong(int songId, int trackId, int playlistId) {
		if (playlistId != 0) {
			return deleteSong(songId, playlistId);
		}
		return getWritableDatabase().delete(TABLE_SONGS, KEY_SONG_ID + " = ? AND " + KEY_TRACK_ID + " = ?",
				new String[] { String.valueOf(songId), String.valueOf(trackId) }) >= 0;
	}
}
