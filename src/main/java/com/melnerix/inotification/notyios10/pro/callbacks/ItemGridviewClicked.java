/*
 * Receives the package name and icon of the app picked in the grid.
 */
package com.melnerix.inotification.notyios10.pro.callbacks;

import android.graphics.drawable.Drawable;

public interface ItemGridviewClicked {
    void itemGridviewClickedListenner(String name_package, Drawable icon);
}
