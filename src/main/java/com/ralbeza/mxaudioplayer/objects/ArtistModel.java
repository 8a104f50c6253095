/*
 * Holds one artist row for a list: id, name, song count kept as text, and a collapsed flag for
 * expandable display. Plain getters and setters expose each field, and the class is not
 * Parcelable.
 */
package com.ralbeza.mxaudioplayer.objects;

public class ArtistModel {

    String artistName, no_of_songs;
    int artistId;
    /**
     * Starts false until setIsCollasped changes it.
     */
    private boolean collasped = false;

    public ArtistModel(int _id, String artistName, String no_of_song) {
        this.artistId = _id;
        this.artistName = artistName;
        this.no_of_songs = no_of_song;
    }

    public String getArtistName() {
        return artistName;
    }

    public boolean isCollasped() {
        return collasped;
    }

    public void setIsCollasped(boolean collasped) {
        this.collasped = collasped;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getNo_of_songs() {
        return no_of_songs;
    }

    public void setNo_of_songs(String no_of_songs) {
        this.no_of_songs = no_of_songs;
    }
}
