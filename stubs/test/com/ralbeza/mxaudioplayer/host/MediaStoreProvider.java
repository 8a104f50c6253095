// Stands in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
package com.ralbeza.mxaudioplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * SQLite-backed media provider for the external volume: audio rows, with albums, artists, genres
 * and genre members derived from them under the column names MediaStore uses. Album art opens
 * nothing, as for tracks without embedded art.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5, MEMBERS = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", MEDIA);
		MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/artists", ARTISTS);
		MATCHER.addURI("media", "external/audio/genres", GENRES);
		MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
						+ " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
						+ " duration INTEGER)");
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, NULL AS album_art,"
						+ " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks"
						+ " FROM audio GROUP BY artist_id");
				db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
						+ " WHERE genre IS NOT NULL GROUP BY genre_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Serves audio media, albums, artists, genres and genre members. The selection is wrapped in
	 * parentheses after the URI's own condition, as SQLiteQueryBuilder does on the device.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] args = selectionArgs;
		switch (MATCHER.match(uri)) {
			case MEDIA:
				builder.setTables("audio");
				break;
			case ALBUMS:
				builder.setTables("albums");
				break;
			case ARTISTS:
				builder.setTables("artists");
				break;
			case GENRES:
				builder.setTables("genres");
				break;
			case MEMBERS:
				builder.setTables("audio");
				builder.appendWhere("genre_id = ?");
				args = withFirst(uri.getPathSegments().get(3), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
	}

	/**
	 * Adds an audio row from _data, title, artist, album, genre and duration; the album, artist
	 * and genre ids are those of earlier rows with the same name, or new ones.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != MEDIA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues(values);
		for (String column : new String[] { "album", "artist", "genre" }) {
			if (values.getAsString(column) != null) {
				row.put(column + "_id", idFor(db, column, values.getAsString(column)));
			}
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, row));
	}

	/** Updates one audio row, named by the id the URI ends with. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != MEDIA_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return helper.getWritableDatabase().update("audio", values,
				selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")",
				withFirst(uri.getLastPathSegment(), selectionArgs));
	}

	/** Deletes the audio rows the selection names. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != MEDIA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return helper.getWritableDatabase().delete("audio", selection, selectionArgs);
	}

	/** Album art (content://media/external/audio/albumart/ID) and every other file: none. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		throw new FileNotFoundException("No file at " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The id of the first row whose column holds name, or one past the largest id so far. */
	private static long idFor(SQLiteDatabase db, String column, String name) {
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + column + "_id FROM audio WHERE " + column
				+ " = ? LIMIT 1), (SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio))", new String[] { name });
	}

	private static String[] withFirst(String first, String[] rest) {
		int n = rest == null ? 0 : rest.length;
		String[] all = new String[n + 1];
		all[0] = first;
		if (n > 0) {
			System.arraycopy(rest, 0, all, 1, n);
		}
		return all;
	}
}
