package com.ralbeza.mxaudioplayer;

/**
 * One row of the drop-down menu: its title and the drawable id of its icon.
 */
public class MenuData {

    private String title;

    private int imageId;

    public MenuData(String title, int imageId) {
        this.title = title;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }
}
