/*
 * Receives the position of the quick-control item that was tapped.
 */
package com.melnerix.inotification.notyios10.pro.callbacks;

public interface ItemControlClickCallback {
    void itemControlListenner(int position);
}
