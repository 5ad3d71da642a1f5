/*
 * Owns two overlay windows: a small handle added in onCreate and kept until onDestroy, and a
 * full-screen control window that exists only while it is open. controlView doubles as the open
 * flag, so openControl and closeControl each return early when already in that state and can be
 * called any number of times. Three local broadcast receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.melnerix.inotification.notyios10.pro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.view.WindowManager;

import com.melnerix.inotification.notyios10.pro.layouts.FunctionMelnerixLayout;

/**
 * The bottom control page. A handle lies at the screen's bottom edge; a swipe or tap on it opens
 * FunctionMelnerixLayout in a full-screen overlay, which the layout's arrow or a "closePanel"
 * broadcast closes again. "hide_smartcontrol" and "show_smartcontrol" hide and show the handle.
 */
public class ServiceSmartControlService extends Service {
    private WindowManager manager;
    private View handle;
    private FrameLayout controlView;
    private FunctionMelnerixLayout functionLayout;

    /**
     * Lets other parts of the app close the control page by sending "closePanel".
     */
    private BroadcastReceiver closePanelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeControl();
        }
    };

    /**
     * These only change visibility; the handle's window itself stays added.
     */
    private BroadcastReceiver showReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle.setVisibility(View.VISIBLE);
        }
    };

    private BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle.setVisibility(View.GONE);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        handle = new View(this);
        handle.setBackgroundColor(0xCCBDBDBD);
        // Returning true consumes the DOWN, so the handle keeps getting the gesture; the page
        // opens on release.
        handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openControl();
                }
                return true;
            }
        });
        // Sizes are in dp: at density 3 the handle is 360 by 36 pixels.
        float density = getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = overlayParams((int) (120 * density), (int) (12 * density));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        manager.addView(handle, params);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(closePanelReceiver, new IntentFilter("closePanel"));
        broadcastManager.registerReceiver(showReceiver, new IntentFilter("show_smartcontrol"));
        broadcastManager.registerReceiver(hideReceiver, new IntentFilter("hide_smartcontrol"));
    }

    /**
     * NOT_FOCUSABLE leaves key input with the app below while touches still reach these windows;
     * TYPE_SYSTEM_ERROR places them above ordinary app windows.
     */
    private WindowManager.LayoutParams overlayParams(int width, int height) {
        return new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    private void openControl() {
        if (controlView != null) {
            return;
        }
        controlView = new FrameLayout(this);
        functionLayout = new FunctionMelnerixLayout(this);
        controlView.addView(functionLayout);
        // The layout reaches its host window through this static field, which is overwritten on
        // each open.
        FunctionMelnerixLayout.mViewGroup = controlView;
        functionLayout.imgSlideUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeControl();
            }
        });
        manager.addView(controlView, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    private void closeControl() {
        if (controlView == null) {
            return;
        }
        // The layout is told to close before its window is removed; clearing controlView
        // afterwards marks the page as closed.
        functionLayout.closeLayout();
        manager.removeView(controlView);
        controlView = null;
    }

    @Override
    public void onDestroy() {
        // Receivers go first so no broadcast reaches the views while they are removed;
        // closeControl does nothing if the page is not open.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(closePanelReceiver);
        broadcastManager.unregisterReceiver(showReceiver);
        broadcastManager.unregisterReceiver(hideReceiver);
        closeControl();
        manager.removeView(handle);
        super.onDestroy();
    }
}
