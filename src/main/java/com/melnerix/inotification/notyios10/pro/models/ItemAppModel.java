/*
 * Adds nothing to ItemApp; ShowAppToSeclectAdapter copies lists of these into lists of ItemApp.
 */
package com.melnerix.inotification.notyios10.pro.models;

import android.graphics.drawable.Drawable;

/**
 * An app offered in the slot picker of the control page; the same data as the search's ItemApp.
 */
public class ItemAppModel extends ItemApp {
    public ItemAppModel(String packageName, String name, Drawable icon) {
        super(packageName, name, icon);
    }
}
