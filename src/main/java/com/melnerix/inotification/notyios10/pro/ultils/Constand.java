/*
 * Holds public static final String constants that other code can use as shared keys, action names
 * and flags instead of repeating literals. As compile-time constants, their values are copied into
 * every class that reads them, so changing a value means recompiling those classes too.
 */
package com.melnerix.inotification.notyios10.pro.ultils;

public class Constand {
    /**
     * Unlike the short upper-case keys that follow, this value is a full package-qualified string.
     */
    public static final String BIND_RC = "com.melnerix.inotification.notyios10.pro.BIND_RC_CONTROL_SERVICE";
    public static final String SIGNAL = "SIGNAL";
    public static final String BATTERY = "BATTERY";
    public static final String ACCESS = "ACCESS";
    public static final String MOBINAME = "MOBINAME";
    public static final String CONTROL = "CONTROL";
    /**
     * The value is lower case although the name is upper case; string keys are case-sensitive, so
     * a lookup must use "setbackground" exactly.
     */
    public static final String SETBACKGROUND = "setbackground";
    public static final String CONTROL_NOW = "CONTROL_NOW";
    public static final String FULL_SCREEN_WIDTH = "FULL_SCREEN_WIDTH";
    public static final String FULL_SCREEN_HEIGHT = "FULL_SCREEN_HEIGHT";
    public static final String FORMATTIME = "FORMATTIME";
    public static final String SAVE = "SAVE";

    public static final String SETSTATUSBAR = "SETSTATUSBAR";
    public static final String SET_COLOR_TEXT_STATUSBAR = "SET_COLOR_TEXT_STATUSBAR";
    public static final String SET_FONT_TEXT_STATUSBAR = "SET_FONT_TEXT_STATUSBAR";

    public static final String BACKGROUND = "BACKGROUND";
    /**
     * From here on most values are lower-case words that differ from their constant names, for
     * example CLEAR_All_NOTY holds "clear_all_notipro".
     */
    public static final String CLEAR_All_NOTY = "clear_all_notipro";
    public static final String CLEAR_NOTY = "clear_notipro";
    public static final String ID_NOTY_REMOVE = "idNotyRemove";
    public static final String TAG_NOTY = "tagNotipro";
    public static final String LIST_NOTY = "list_notipro";

    public static final String POSITION_SMARTCONTROL = "position_smartcontrol";

    public static final String SHOW_SMARTCONTROL = "show_smartcontrol";
    public static final String HIDE_SMARTCONTROL = "hide_smartcontrol";

    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    public static final String NOTIFICATION_LISTENER_SERVICE = "com.noti.NOTIFICATION_LISTENER_SERVICE";
    public static final String PACKAGE_NOTYFULL = "packager_notipro";
    public static final String SERI_NOTYFULL = "seri_notipro";

    public static final String FONT_SIZE = "font_size";
    public static final String BLUR_RADIUS = "blur_radius";
    public static final String LINK_BACKGROUND = "link_background";
    public static final String SET_BACKGROUND_GALLERY = "set_background_gallery";
    public static final String COMMAND_NOTIFULL = "command_notifull";
}
