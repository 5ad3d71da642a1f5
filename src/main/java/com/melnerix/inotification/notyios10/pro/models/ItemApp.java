/*
 * Immutable. The search grid launches by package name and shows the label and icon; the slot
 * picker passes the package name and icon to its callback.
 */
package com.melnerix.inotification.notyios10.pro.models;

import android.graphics.drawable.Drawable;

/**
 * A launchable installed app: its package name, label and icon.
 */
public class ItemApp {
    private String packageName;
    private String name;
    private Drawable icon;

    public ItemApp(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
