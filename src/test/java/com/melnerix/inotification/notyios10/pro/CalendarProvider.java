/*
 * Query filters the static list itself and ignores the uri, the selection text and the sort order,
 * so rows come back in the order they were added rather than by start. The write operations change
 * nothing, and onCreate always succeeds.
 */
package com.melnerix.inotification.notyios10.pro;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The host's calendar: events as rows of id, title and start, selected by a start range; a caller without READ_CALENDAR is refused. */
public class CalendarProvider extends ContentProvider {
    /**
     * Each row holds three values in projection order, with the start as a Long at index 2. The
     * list is static, so every instance and every test in the same process sees the same rows.
     */
    static final List<Object[]> events = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The permission is checked before any row is read, so a caller without it gets a
        // SecurityException and no cursor.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: READ_CALENDAR");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] event : events) {
            long start = (Long) event[2];
            // The range is half-open: with the arguments "100" and "200", a start of 100 is kept
            // and one of 200 is not; args must hold both bounds.
            if (start >= Long.parseLong(args[0]) && start < Long.parseLong(args[1])) {
                cursor.addRow(event);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
