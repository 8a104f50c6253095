/*
 * Holds the playback state in a private preferences file. The song id and the playing flag each
 * have their own getter and setter. The current song's nine fields are written together by
 * setSongObject and removed together by clearSongObject, and these two methods never touch the id
 * or the flag. Every write goes through apply, so it is visible at once and saved later.
 */
package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbeza.mxaudioplayer.objects.TrackListData;

/**
 * Saved playback state: the id of the song playing, whether it plays, and that song's fields.
 */
public class PlayerPref {

    private static final String PREF_NAME = "player_pref";
    private static final String PLAY_SONG_ID = "play_song_id";
    private static final String IS_PLAY = "is_play";
    private static final String SONG_ID = "song_id";
    private static final String SONG_ALBUM_ID = "song_album_id";
    private static final String SONG_TITLE = "song_title";
    private static final String SONG_ARTIST = "song_artist";
    private static final String SONG_ALBUM = "song_album";
    private static final String SONG_PATH = "song_path";
    private static final String SONG_DURATION = "song_duration";
    private static final String SONG_EXTENSION = "song_extension";
    private static final String SONG_ALBUM_ART = "song_album_art";

    private SharedPreferences pref;

    public PlayerPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getPlaySongId() {
        // Returns 0 when no id has been saved yet.
        return pref.getInt(PLAY_SONG_ID, 0);
    }

    public void setPlaySongId(int songId) {
        pref.edit().putInt(PLAY_SONG_ID, songId).apply();
    }

    /**
     * Returns false until a value has been saved, so a fresh install reads as not playing.
     */
    public boolean isPlay() {
        return pref.getBoolean(IS_PLAY, false);
    }

    public void setIsPlay(boolean isPlay) {
        pref.edit().putBoolean(IS_PLAY, isPlay).apply();
    }

    /**
     * Saves the fields of the song now playing, one key each.
     */
    public void setSongObject(TrackListData song) {
        // All nine fields go through one editor and one apply, so a reader never sees a mix of two
        // songs. A null string passed to putString removes that key instead of storing it.
        pref.edit()
                .putInt(SONG_ID, song.getSong_id())
                .putInt(SONG_ALBUM_ID, song.getAlbum_id())
                .putString(SONG_TITLE, song.getTitle())
                .putString(SONG_ARTIST, song.getArtist())
                .putString(SONG_ALBUM, song.getAlbum())
                .putString(SONG_PATH, song.getPath())
                .putString(SONG_DURATION, song.getDuration())
                .putString(SONG_EXTENSION, song.getExtension())
                .putString(SONG_ALBUM_ART, song.getAlbumArt())
                .apply();
    }

    /**
     * Removes the same nine keys that setSongObject writes. PLAY_SONG_ID and IS_PLAY keep their
     * values, so they have to be reset on their own.
     */
    public void clearSongObject() {
        pref.edit()
                .remove(SONG_ID)
                .remove(SONG_ALBUM_ID)
                .remove(SONG_TITLE)
                .remove(SONG_ARTIST)
                .remove(SONG_ALBUM)
                .remove(SONG_PATH)
                .remove(SONG_DURATION)
                .remove(SONG_EXTENSION)
                .remove(SONG_ALBUM_ART)
                .apply();
    }
}
