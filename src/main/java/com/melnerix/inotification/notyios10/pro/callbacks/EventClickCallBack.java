/*
 * Receives an event click as a boolean flag and a string id.
 */
package com.melnerix.inotification.notyios10.pro.callbacks;

public interface EventClickCallBack {
    void eventClickListenner(boolean check, String id);
}
