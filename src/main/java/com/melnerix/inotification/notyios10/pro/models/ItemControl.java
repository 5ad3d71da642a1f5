/*
 * Holds a flag and two image resource ids, and getImage returns the one for the current state,
 * which ListControlAdapter draws. Nothing here changes the flag after construction.
 */
package com.melnerix.inotification.notyios10.pro.models;

/**
 * One quick-control item: its state and the images for off and on. The id is the item's number
 * in the row as its callers count it; the row itself is addressed by position.
 */
public class ItemControl {
    private boolean on;
    private int offImage;
    private int onImage;

    public ItemControl(boolean on, int offImage, int onImage, int id) {
        this.on = on;
        this.offImage = offImage;
        this.onImage = onImage;
    }

    public int getImage() {
        return on ? onImage : offImage;
    }
}
