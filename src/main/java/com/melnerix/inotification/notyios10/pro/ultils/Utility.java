/*
 * Static helpers for an Android app that share no state: each takes a Context and makes one call
 * to a system service, the content resolver, the package manager or the asset manager. The
 * calendar reads select events whose start falls within one local calendar day. The app listing
 * resolves launcher activities, and resize redraws any drawable into a fixed square bitmap. The
 * asset helpers turn a folder listing into paths that the bitmap loader can open.
 */
package com.melnerix.inotification.notyios10.pro.ultils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnerix.inotification.notyios10.pro.models.EventCalendarModel;
import com.melnerix.inotification.notyios10.pro.models.ItemApp;
import com.melnerix.inotification.notyios10.pro.models.ItemAppModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utility {
    /**
     * Width and height in pixels of the bitmap that resize draws every drawable into.
     */
    private static final int ICON_SIZE = 144;

    /**
     * Offset 0 covers events starting from local midnight today up to, but not including, the next
     * midnight.
     */
    public static List<EventCalendarModel> readCalendarEventToday(Context context) {
        return readCalendarEvents(context, 0);
    }

    /**
     * Offset 1 moves the same window one day later.
     */
    public static List<EventCalendarModel> readCalendarEventToMorow(Context context) {
        return readCalendarEvents(context, 1);
    }

    /**
     * The events that start on the day dayOffset days from today, earliest first. Without a
     * calendar provider the query gives no cursor, and without calendar access it throws; in
     * both cases the list is empty.
     */
    private static List<EventCalendarModel> readCalendarEvents(Context context, int dayOffset) {
        List<EventCalendarModel> events = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // The current time is cut to local midnight before the offset is added, so an event
        // earlier today is not missed; at 15:30, start becomes 00:00 of the same day.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Adding by DAY_OF_MONTH keeps the wall-clock time, so across a daylight-saving change the
        // window is still the whole local day, whether that day has 23 or 25 hours.
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        long start = day.getTimeInMillis();
        // The end bound is the next midnight after start and is exclusive, matching the < in the
        // selection.
        day.add(Calendar.DAY_OF_MONTH, 1);
        Cursor cursor;
        try {
            // The projection order _ID, TITLE, DTSTART fixes the column indexes 0, 1 and 2 read
            // below; both bounds go in as decimal strings of epoch milliseconds.
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                    CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTSTART + " < ?",
                    new String[]{String.valueOf(start), String.valueOf(day.getTimeInMillis())},
                    CalendarContract.Events.DTSTART + " ASC");
        } catch (SecurityException e) {
            return events;
        }
        if (cursor == null) {
            return events;
        }
        while (cursor.moveToNext()) {
            events.add(new EventCalendarModel(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return events;
    }

    /**
     * Copies the list into the wider element type; this compiles only because ItemAppModel is
     * assignable to ItemApp.
     */
    public static ArrayList<ItemApp> load(Context context) {
        return new ArrayList<ItemApp>(loadLaunchableApps(context));
    }

    /**
     * The launchable installed apps, with their labels and icons.
     */
    public static List<ItemAppModel> loadLaunchableApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MAIN plus LAUNCHER matches the activities a home screen lists; a package with two such
        // activities yields two entries with the same package name.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ItemAppModel> apps = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            apps.add(new ItemAppModel(info.activityInfo.packageName,
                    info.loadLabel(packageManager).toString(), info.loadIcon(packageManager)));
        }
        return apps;
    }

    /**
     * setBounds stretches the drawable to fill the square without keeping its aspect ratio, so a
     * 200x100 icon comes out 144x144; the bounds stay set on the passed drawable afterwards, and
     * the context's resources give the result its density.
     */
    public static Drawable resize(Drawable image, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        image.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The paths of the files in an asset folder, as AssetManager.open takes them.
     */
    public static List<String> getImageFromAssert(Context context, String folder) {
        List<String> paths = new ArrayList<>();
        try {
            // Asset names come back relative to the folder, so each one is prefixed with it; if
            // the listing fails, the error is printed and the list comes back empty.
            for (String name : context.getAssets().list(folder)) {
                paths.add(folder + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode its
     * bytes.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream stream = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the input method
        // may decline to show.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The name of the mobile network operator, "" when there is none.
     */
    public static String getGSMMobile(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
