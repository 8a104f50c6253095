package com.ralbeza.mxaudioplayer.objects;

/**
 * A playlist as the playlist dialogs and screens list it: its database id and its name.
 */
public class PlaylistListData {

    private int id;

    private String name;

    public PlaylistListData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
