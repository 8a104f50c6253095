/*
 * Carries one album's display data: id, title, art string, song count text, an optional Bitmap and
 * a collapsed flag. It is Parcelable, but only the id, title and art string are written and read,
 * in that order. After a parcel round trip the count and bitmap are null and collapsed is false.
 * Plain getters and setters cover every field.
 */
package com.ralbeza.mxaudioplayer.objects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AlbumListData implements Parcelable {

    private int id;

    private String albumArt;

    private String album_title, no_of_songs;

    Bitmap bitmap;
    /**
     * Starts false and changes only through setIsCollasped; it is not carried across a parcel.
     */
    private boolean collasped = false;

    public AlbumListData() {
    }

    public AlbumListData(int id, String album_title, String albumArt, Bitmap bitmap, String noofsongs) {

        this.id = id;
        this.album_title = album_title;
        this.albumArt = albumArt;
        this.no_of_songs = noofsongs;
        this.bitmap = bitmap;
    }

    /**
     * Reads must follow the write order in writeToParcel: int id, then title, then art string.
     */
    public AlbumListData(Parcel in) {
        this.id = in.readInt();
        this.album_title = in.readString();
        this.albumArt = in.readString();
    }

    public String getNo_of_songs() {
        return no_of_songs;
    }

    public void setNo_of_songs(String no_of_songs) {
        this.no_of_songs = no_of_songs;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCollasped() {
        return collasped;
    }

    public void setIsCollasped(boolean collasped) {
        this.collasped = collasped;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(album_title);
        dest.writeString(albumArt);
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<AlbumListData> CREATOR = new Creator<AlbumListData>() {

        @Override
        public AlbumListData createFromParcel(Parcel in) {
            return new AlbumListData(in);
        }

        @Override
        public AlbumListData[] newArray(int size) {
            return new AlbumListData[size];
        }

    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

}
