/*
 * Adds one full-screen overlay view in onCreate and removes it in onDestroy, so starting and
 * stopping the service turns the tint on and off. Nothing else touches the view.
 */
package com.melnerix.inotification.notyios10.pro.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Night shift: while it runs, a warm see-through layer lies over the whole screen. The layer takes
 * no touches and no focus, so everything under it works as before.
 */
public class ServiceNightService extends Service {
    /**
     * ARGB: the top byte is alpha, so the orange is only partly opaque.
     */
    private static final int NIGHT_COLOR = 0x55FF8F00;
    private WindowManager manager;
    private View nightView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        nightView = new View(this);
        nightView.setBackgroundColor(NIGHT_COLOR);
        // NOT_TOUCHABLE lets every touch fall through to the windows below. LAYOUT_IN_SCREEN and
        // LAYOUT_NO_LIMITS let the layer spread over the whole screen, the status bar area
        // included.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        manager.addView(nightView, params);
    }

    @Override
    public void onDestroy() {
        manager.removeView(nightView);
        super.onDestroy();
    }
}
