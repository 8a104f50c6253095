package com.ralbeza.mxaudioplayer.objects;

/**
 * Folder row for the folder list: the folder's path, its name and its song count as the text the
 * folder map holds for it.
 */
public class FolderModal {

    private String path, folderName, map;

    /**
     * Row collapse state, false until setIsCollasped changes it.
     */
    private boolean collasped = false;

    public FolderModal(String path, String folderName, String map) {
        this.path = path;
        this.folderName = folderName;
        this.map = map;
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getMap() {
        return map;
    }

    public boolean isCollasped() {
        return collasped;
    }

    public void setIsCollasped(boolean collasped) {
        this.collasped = collasped;
    }
}
