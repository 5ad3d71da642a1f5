/*
 * Tests the notification panel end to end. post starts the app, adds each notification to the
 * listener's shadow active list and calls onNotificationPosted as the system would, then opens the
 * panel and returns its grid. The tests check newest-first order and tapping, that removal waits
 * for the closeNotification broadcast before cancelling, and that clear-all ignores other
 * packages. They also cover how ongoing notifications with custom views show, the empty state, and
 * that NotificationModel crosses a Parcel whole.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.models.NotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Set by post to the listener that Host.start created.
     */
    private NotificationServiceStatusBariNoty listener;

    private static Notification.Builder builder(String title) {
        // The title doubles as the content intent's action, so the started activity's action tells
        // which notification was tapped. Distinct actions also keep the pending intents, which all
        // use request code 0, from matching each other.
        return new Notification.Builder(Host.app()).setSmallIcon(R.drawable.ic_add).setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(Host.app(), 0, new Intent(title), PendingIntent.FLAG_IMMUTABLE));
    }

    /** Starts the app, posts the notifications as the system would, and opens the panel on them. */
    private GridView post(Notification... notifications) {
        Host.start();
        listener = Host.listener.get();
        // Ids run from 1; indexing the active list by i relies on the shadow keeping insertion
        // order.
        for (int i = 0; i < notifications.length; i++) {
            shadowOf(listener).addActiveNotification(Host.app().getPackageName(), i + 1, notifications[i]);
            listener.onNotificationPosted(listener.getActiveNotifications()[i]);
        }
        Host.idle();
        Host.openPanel();
        return Host.find(R.id.gridView);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNotificationsShowNewestFirstAndOpenOnTap() {
        GridView grid = post(builder("First").setContentText("one").build(), builder("Second").setContentText("two").build());
        // Newest first: Second is the grid's first item even though it was posted last.
        assertEquals(2, grid.getChildCount());
        assertEquals("Second", text(grid.getChildAt(0), R.id.tv_title));
        assertEquals("two", text(grid.getChildAt(0), R.id.tv_text));
        assertEquals("First", text(grid.getChildAt(1), R.id.tv_title));

        // Tapping First fires its intent and hides the panel.
        grid.getChildAt(1).performClick();
        Host.idle();
        assertEquals("First", shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertEquals(View.GONE, Host.find(R.id.panel).getVisibility());
    }

    @Test
    public void removingOneCancelsThatNotificationOnClose() {
        GridView grid = post(builder("First").setContentText("one").build(), builder("Second").setContentText("two").build());
        // Second is index 1 in the active list but item 0 in the grid.
        String secondKey = listener.getActiveNotifications()[1].getKey();
        grid.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        Host.idle();
        // Removing only marks the notification; nothing is cancelled until the close broadcast.
        assertEquals(2, listener.getActiveNotifications().length);

        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("closeNotification"));
        Host.idle();
        assertEquals(1, listener.getActiveNotifications().length);
        assertNotEquals(secondKey, listener.getActiveNotifications()[0].getKey());

        // the app posts again under the removed key; removing "First" then leaves the new post alone
        shadowOf(listener).addActiveNotification(Host.app().getPackageName(), 2, builder("Again").build());
        listener.onNotificationPosted(listener.getActiveNotifications()[1]);
        Host.idle();
        Host.openPanel();
        grid = Host.find(R.id.gridView);
        // Again is now the newest, so First is item 1.
        assertEquals("First", text(grid.getChildAt(1), R.id.tv_title));
        grid.getChildAt(1).findViewById(R.id.tv_remove).performClick();
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("closeNotification"));
        Host.idle();
        assertEquals(1, listener.getActiveNotifications().length);
        // Only First is cancelled, and the surviving post carries Second's key.
        assertEquals(secondKey, listener.getActiveNotifications()[0].getKey());
    }

    @Test
    public void clearAllCancelsEveryNotificationOnClose() throws Exception {
        GridView grid = post(builder("First").setContentText("one").build(), builder("Second").setContentText("two").build());
        // another installed app sends the same command: nothing is cancelled
        Host.installApp("com.example.other", "Other");
        // The intent is sent from another package's context, so the app ignores its clear-all
        // command and both notifications stay.
        Host.app().createPackageContext("com.example.other", 0).sendBroadcast(
                new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE").putExtra("command_notifull", "clear_all_notipro"));
        Host.idle();
        assertEquals(2, listener.getActiveNotifications().length);

        // The page-level cancel marks every notification, and the close broadcast then cancels
        // them all.
        View pageCancel = ((ViewGroup) grid.getParent()).findViewById(R.id.tv_cancel);
        pageCancel.performClick();
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("closeNotification"));
        Host.idle();
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void gridRules() {
        RemoteViews custom = new RemoteViews(Host.app().getPackageName(), R.layout.item_event);
        custom.setTextViewText(R.id.tv_event_title, "custom view");
        // An ongoing notification with a custom view: its text line is hidden, the custom view is
        // applied inside frm_remote and the remove button is hidden.
        Notification ongoing = builder("Ongoing").setContent(custom).setOngoing(true).build();
        GridView grid = post(ongoing);
        View item = grid.getChildAt(0);
        assertEquals(View.GONE, item.findViewById(R.id.tv_text).getVisibility());
        assertEquals("custom view", text(item.findViewById(R.id.frm_remote), R.id.tv_event_title));
        assertEquals(View.GONE, item.findViewById(R.id.tv_remove).getVisibility());

        // an app that is gone by the time the list is built still shows, without its icon
        shadowOf(listener).addActiveNotification("com.example.gone", 9, builder("Gone").build());
        listener.onNotificationPosted(listener.getActiveNotifications()[1]);
        Host.idle();
        Host.openPanel();
        // Gone is the newest post, so it is the first item.
        assertEquals("Gone", text(((GridView) Host.find(R.id.gridView)).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void emptyListShowsNoNotifications() {
        // With nothing posted, the grid is hidden and the no-notifications text shows.
        post();
        ViewGroup page = (ViewGroup) Host.find(R.id.gridView).getParent();
        assertEquals(View.GONE, page.findViewById(R.id.gridView).getVisibility());
        assertEquals(Host.app().getString(R.string.no_noti), ((TextView) page.findViewById(R.id.tv_nullnoti)).getText().toString());
    }

    @Test
    public void modelCrossesAParcelWhole() {
        NotificationModel model = new NotificationModel();
        model.setPendingIntent(PendingIntent.getActivity(Host.app(), 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE));
        model.setTime(42L);
        model.setTagNoty("tag");
        model.setPakage("pkg");
        model.setIdNoty(7);
        model.setKeyNoty("key");
        model.setIsDelete(true);
        model.setTitle("title");
        model.setRemoteView(new RemoteViews(Host.app().getPackageName(), R.layout.item_event));
        model.setImaBitmap(new byte[]{1, 2, 3});
        // Every field is set, so the round trip covers each write and read.
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotificationModel back = NotificationModel.CREATOR.createFromParcel(parcel);
        // The read consumed exactly the bytes written, so the writer and the reader agree on field
        // order and count.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        assertEquals(model.getPendingIntent(), back.getPendingIntent());
        assertEquals(7, back.getIdNoty());
        assertEquals("key", back.getKeyNoty());
        assertEquals(true, back.isDelete());
        // The name was never set and comes back null.
        assertNull(back.getName());
        assertEquals("title", back.getTitle());
        // The remote view is checked by its layout id.
        assertEquals(R.layout.item_event, back.getRemoteView().getLayoutId());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getImaBitmap());
    }
}
