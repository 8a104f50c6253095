/*
 * Holds the media fields of a song, fixed at construction except the title, plus three row flags
 * that only their setters change. Parcel writing and the Parcel constructor walk the nine media
 * fields in one fixed order, and CREATOR rebuilds instances through that constructor. Equality and
 * the hash both come from song_id alone, so the two agree.
 */
package com.ralbeza.mxaudioplayer.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of a track list. Lists of it travel between screens and services in a Parcel; two
 * tracks are equal when their song ids are equal, so a freshly built track finds its match in a
 * list. The row flags (selected, visible, collapsed) stay with this object and are not parcelled.
 */
public class TrackListData implements Parcelable {

    /**
     * In AlbumDetailsActivity song_id comes from the media _ID column and album_id from ALBUM_ID,
     * which keys the album-art URI.
     */
    private int song_id, album_id;

    /**
     * As AlbumDetailsActivity fills them, duration is text such as "04:05", extension starts with
     * the dot, and albumArt is a content URI string.
     */
    private String title, artist, album, path, duration, extension, albumArt;

    private boolean selected = false;

    private boolean visible = false;

    private boolean collasped = false;

    public TrackListData(int song_id, int album_id, String title, String artist, String album, String path,
                         String duration, String extension, String albumArt) {
        this.song_id = song_id;
        this.album_id = album_id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.extension = extension;
        this.albumArt = albumArt;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public TrackListData(Parcel in) {
        // Each read takes the next value in the parcel, so swapping two reads would swap those
        // fields silently, with no error.
        this.song_id = in.readInt();
        this.album_id = in.readInt();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.path = in.readString();
        this.duration = in.readString();
        this.extension = in.readString();
        this.albumArt = in.readString();
    }

    public int getSong_id() {
        return song_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCollasped() {
        return collasped;
    }

    public void setIsCollasped(boolean collasped) {
        this.collasped = collasped;
    }

    @Override
    public boolean equals(Object o) {
        // Only song_id is compared, so the title and the row flags never affect equality;
        // instanceof also makes null give false.
        return o instanceof TrackListData && ((TrackListData) o).song_id == song_id;
    }

    @Override
    public int hashCode() {
        // Returning song_id keeps equal tracks in the same hash bucket, as equals requires.
        return song_id;
    }

    @Override
    public int describeContents() {
        // 0 marks that no file descriptors are parcelled.
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(song_id);
        dest.writeInt(album_id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(extension);
        dest.writeString(albumArt);
    }

    /**
     * Parcelable needs this public static field named CREATOR; unparcelling a list uses it to
     * rebuild each element.
     */
    public static final Creator<TrackListData> CREATOR = new Creator<TrackListData>() {

        @Override
        public TrackListData createFromParcel(Parcel in) {
            return new TrackListData(in);
        }

        @Override
        public TrackListData[] newArray(int size) {
            return new TrackListData[size];
        }

    };
}
