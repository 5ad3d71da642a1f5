/*
 * Static helpers every test shares. They give access to the application and its SAVE preferences,
 * run the main looper, and provide a start sequence: grant notification access, create the
 * listener, then create the strip service from the intent the listener started. They also install
 * launcher apps in the shadow package manager and find views across the windows added to the
 * shadow window manager. start must run before openPanel or find can see any window, and listener
 * keeps the controller it made for tests to read.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Executor;

/** Plays Android's part: grants notification access, creates the listener and the services it starts. */
class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences save() {
        return app().getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    }

    /**
     * Set by start; null until the first start in a test.
     */
    static ServiceController<NotificationServiceStatusBariNoty> listener;

    /** The user grants the listener notification access. */
    static void grantAccess() {
        // Stored as package/class, the flattened component form Android keeps in this setting.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + NotificationServiceStatusBariNoty.class.getName());
    }

    /** Grants access and creates the listener; returns the strip service made from the intent it started. */
    static StatusBarNotificationService start() {
        // AsyncTask work runs on the calling thread, so that idle() sees every result
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        grantAccess();
        // Access is granted first, so the listener is created with it in place; the strip intent
        // is whatever service the listener started next.
        listener = Robolectric.buildService(NotificationServiceStatusBariNoty.class).create();
        Intent strip = shadowOf(app()).getNextStartedService();
        // The service is created and then started with flags 0 and start id 1, as the system
        // delivers a first start.
        StatusBarNotificationService service = Robolectric.buildService(StatusBarNotificationService.class, strip)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** A touch on the strip, which opens the panel. */
    static void openPanel() {
        View strip = find(R.id.rltStatus);
        // Only a down event is sent, with the current uptime as its event time.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
    }

    /** Installs an app with a launcher activity under this label. */
    static void installApp(String pkg, String label) throws Exception {
        // The launcher activity is named pkg.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        packages.installPackage(info);
        packages.setApplicationIcon(pkg, new ColorDrawable(Color.CYAN));
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes the activity visible to launcher queries such as
        // Utility.loadLaunchableApps.
        packages.addIntentFilterForActivity(main, launcher);
    }

    static void idle() {
        // Runs every task queued on the main looper now, including tasks posted during the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The views come in the order they were added, so the newest window is last.
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    /** The view with this id in the newest window that has one. */
    static <T extends View> T find(int id) {
        List<View> windows = windows();
        // Searches from the newest window down; because the cast is unchecked, a wrong expected
        // type fails at the caller's assignment.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }
}
