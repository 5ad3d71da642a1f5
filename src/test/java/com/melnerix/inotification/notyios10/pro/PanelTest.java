/*
 * Drives the status strip's pull-down panel under Robolectric. Each test starts the strip with
 * Host.start and opens the panel with Host.openPanel. It then acts on one part of the panel (a
 * drag, the calendar lists, the app search or the quick-control row) and checks whether that
 * action closed the panel. A closed panel needs three things at once: the panel hidden, the grab
 * bar hidden, and the strip's window back to its collapsed height. Host.idle follows every
 * broadcast or click whose effect is posted, so assertions see the settled state. System
 * broadcasts and visibility reads reuse StripTest's helpers.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.melnerix.inotification.notyios10.pro.service.ServiceNightService;
import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;
import com.melnerix.inotification.notyios10.pro.ultils.PreferencespManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Collapsed window height in pixels is 25dp scaled by density and rounded up, so at density
     * 1.5 it is ceil(37.5) = 38; StartTest repeats the same formula.
     */
    static int stripHeight() {
        return (int) Math.ceil(25 * Host.app().getResources().getDisplayMetrics().density);
    }

    static int windowHeight() {
        // Reads the height from the layout params of the root view holding rltStatus, which is the
        // strip's window; the test expects MATCH_PARENT here while the panel is open.
        return Host.find(R.id.rltStatus).getRootView().getLayoutParams().height;
    }

    static void touch(View view, int action, float y) {
        // Builds a single-pointer event at x 50 and the given y, with down time 0, and hands it
        // straight to the view without going through a window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    static void closeNotification() {
        // The close request goes through LocalBroadcastManager, not the system; the idle lets the
        // receiver's work finish before the caller asserts.
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("closeNotification"));
        Host.idle();
    }

    /**
     * All three checks matter: hiding the views without shrinking the window would leave the
     * window at MATCH_PARENT height.
     */
    static void assertClosed() {
        assertEquals(View.GONE, Host.find(R.id.panel).getVisibility());
        assertEquals(View.GONE, Host.find(R.id.imgSlide).getVisibility());
        assertEquals(stripHeight(), windowHeight());
    }

    @Test
    public void stripTouchOpensPanelAndDragUpOrCloseShutsIt() {
        // A freshly started strip is collapsed before anything is touched.
        Host.start();
        assertEquals(stripHeight(), windowHeight());
        Host.openPanel();
        assertEquals(View.VISIBLE, Host.find(R.id.panel).getVisibility());
        assertEquals(View.VISIBLE, Host.find(R.id.imgSlide).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight());

        View layout = Host.find(R.id.sliding_down_toolbar_layout);
        // Dragging up 200px on the toolbar layout, from y 300 to 100, and releasing there closes
        // the panel once the posted work has run.
        touch(layout, MotionEvent.ACTION_DOWN, 300);
        touch(layout, MotionEvent.ACTION_MOVE, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 100);
        touch(layout, MotionEvent.ACTION_UP, 100);
        Host.idle();
        assertClosed();

        Host.openPanel();
        // The local close broadcast is the second way to shut the panel.
        closeNotification();
        assertClosed();

        // from the grab bar, which takes no touches: a nudge within the slop leaves it open, a drag closes it
        Host.openPanel();
        View bar = Host.find(R.id.imgSlide);
        int[] barAt = new int[2];
        int[] layoutAt = new int[2];
        bar.getLocationInWindow(barAt);
        layout.getLocationInWindow(layoutAt);
        // Bar coordinates are made relative to the layout because dispatchTouchEvent takes
        // layout-local positions; the +1 puts the press just inside the bar's top-left corner.
        float y = barAt[1] - layoutAt[1] + 1;
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, barAt[0] - layoutAt[0] + 1, y, 0);
        // The same down event is dispatched again below, so both gestures start at exactly the
        // same point.
        layout.dispatchTouchEvent(down);
        // Releasing 1px above the press stays within the touch slop, so the window keeps
        // MATCH_PARENT.
        touch(layout, MotionEvent.ACTION_UP, y - 1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight());
        layout.dispatchTouchEvent(down);
        // A 250px move and a release 500px above the press both go well past the slop, so the
        // panel closes.
        touch(layout, MotionEvent.ACTION_MOVE, y - 250);
        touch(layout, MotionEvent.ACTION_UP, y - 500);
        Host.idle();
        assertClosed();
    }

    /**
     * Returns epoch millis on the day dayOffset days from today, at the given hour; minutes and
     * seconds keep their present values, so at(0, 0) falls early today and at(2, 0) falls after
     * tomorrow.
     */
    static long at(int dayOffset, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day.getTimeInMillis();
    }

    @Test
    public void calendarPageListsTodayAndTomorrowAndOpensEvents() {
        // The event list is static, so it is cleared before adding three rows of id, title and
        // start time; the third row falls outside both the today and the tomorrow lists.
        CalendarProvider.events.clear();
        CalendarProvider.events.add(new Object[]{11L, "Today", at(0, 0)});
        CalendarProvider.events.add(new Object[]{12L, "Tomorrow", at(1, 23)});
        CalendarProvider.events.add(new Object[]{13L, "Later", at(2, 0)});
        // The provider is registered under the calendar authority before the strip starts, so the
        // strip's queries reach these rows.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Host.start();
        Host.openPanel();
        ListView today = Host.find(R.id.lv_event_today);
        ListView tomorrow = Host.find(R.id.lv_event_tomorrow);
        assertEquals(View.VISIBLE, today.getVisibility());
        // With one event today the list shows and lnl_today is hidden; the tests below with no
        // readable events show lnl_today and lnl_tomorrow instead.
        assertEquals(View.GONE, Host.find(R.id.lnl_today).getVisibility());
        assertEquals(1, today.getAdapter().getCount());
        assertEquals(1, tomorrow.getAdapter().getCount());
        // The adapter's item id is the event id, which is 12 for the tomorrow row.
        assertEquals(12L, tomorrow.getAdapter().getItemId(0));

        // Clicking row 0 with id 11 opens that event's content URI and closes the panel.
        today.performItemClick(null, 0, 11L);
        Host.idle();
        assertEquals("content://com.android.calendar/events/11", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertClosed();

        Host.openPanel();
        // btn_calendar starts an ACTION_EDIT intent typed as a single calendar event, then closes
        // the panel.
        Host.find(R.id.btn_calendar).performClick();
        Host.idle();
        Intent edit = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        assertClosed();
    }

    @Test
    public void calendarWithoutProviderOffersANewEvent() {
        // No provider is registered here, so the today list stays hidden and the tomorrow
        // placeholder shows.
        Host.start();
        Host.openPanel();
        assertEquals(View.GONE, Host.find(R.id.lv_event_today).getVisibility());
        assertEquals(View.VISIBLE, Host.find(R.id.lnl_tomorrow).getVisibility());
        // Tapping the no-event text starts an insert on the Events content URI.
        Host.find(R.id.tv_noEventTomorrow).performClick();
        Host.idle();
        Intent insert = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertClosed();
    }

    @Test
    public void refusedCalendarReadShowsNoEvents() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // With a provider present but READ_CALENDAR denied, both placeholders show, the same as
        // when there are no events.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_CALENDAR);
        Host.start();
        Host.openPanel();
        assertEquals(View.VISIBLE, Host.find(R.id.lnl_today).getVisibility());
        assertEquals(View.VISIBLE, Host.find(R.id.lnl_tomorrow).getVisibility());
    }

    @Test
    public void appSearchFiltersLaunchesAndCancels() throws Exception {
        // Two packages are installed, so the search works over a known set of two apps.
        Host.installApp("com.example.calc", "Calculator");
        Host.installApp("com.example.mail", "Mail");
        Host.start();
        Host.openPanel();
        SearchView search = Host.find(R.id.searchView_apps);
        GridView results = Host.find(R.id.gr_search_app);
        // A touch on the search view comes before the query; "CALC" finding one of the two apps
        // shows that matching ignores case.
        touch(search, MotionEvent.ACTION_DOWN, 5);
        search.setQuery("CALC", false);
        Host.idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        // The grid cell is built from the adapter and clicked directly; it launches the matched
        // package and closes the panel.
        results.getAdapter().getView(0, null, results).performClick();
        Host.idle();
        assertEquals("com.example.calc", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
        assertClosed();

        Host.openPanel();
        touch(search, MotionEvent.ACTION_DOWN, 5);
        // An empty query lists both apps and an unmatched query lists none, and the counts update
        // without an idle.
        search.setQuery("", false);
        assertEquals(2, results.getAdapter().getCount());
        search.setQuery("zzz", false);
        assertEquals(0, results.getAdapter().getCount());
        // Cancel hides the results grid and brings the page view back.
        Host.find(R.id.tv_cancel).performClick();
        Host.idle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, Host.find(R.id.viewPager).getVisibility());
    }

    static View control(int position) {
        // Returns the child at that position inside lvControl's first child. Positions 1 to 7 are
        // used below for Wi-Fi, Bluetooth, sound, rotation, torch, night mode and settings.
        return ((ViewGroup) ((ViewGroup) Host.find(R.id.lvControl)).getChildAt(0)).getChildAt(position);
    }

    static int controlImage(int position) {
        // The tests read an on/off icon as the resource id the image's drawable was created from.
        return shadowOf(((ImageView) control(position)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void quickControlRowTogglesAndFollowsTheSystem() {
        // CONTROL_NOW with position top leads to the control row being visible once the strip
        // starts.
        Host.save().edit().putBoolean("CONTROL_NOW", true).putString("position_smartcontrol", "top").commit();
        // Wi-Fi is on, and its sticky state broadcast reaches the strip before the row is built
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        // The broadcast is sent sticky before Host.start, so the Wi-Fi receiver gets it as soon as
        // it registers, and icon 1 starts as wifi_on.
        Host.app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        Host.start();
        assertEquals(View.VISIBLE, Host.find(R.id.lvControl).getVisibility());
        assertEquals(R.drawable.wifi_on, controlImage(1));
        // the receivers registered after the Wi-Fi one are live
        Settings.Global.putInt(Host.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        StripTest.system(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(View.VISIBLE, StripTest.visibility(R.id.img_plane));

        // Wi-Fi is toggled against whatever state it had, so the check holds in either direction.
        boolean wifiWas = wifi.isWifiEnabled();
        control(1).performClick();
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        // Enabling Bluetooth is posted, hence the idle before the adapter is read.
        control(2).performClick();
        Host.idle();
        assertEquals(true, android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        control(3).performClick();
        // One click on the sound control switches its icon to sound_off.
        assertEquals(R.drawable.sound_off, controlImage(3));
        control(4).performClick();
        // The rotation control writes ACCELEROMETER_ROTATION = 1 to system settings.
        assertEquals(1, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        // Night mode turns on by starting ServiceNightService and saving the night flag; the
        // second click stops that service.
        control(6).performClick();
        assertEquals(ServiceNightService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(true, new PreferencespManager(Host.app()).getNightMode());
        assertEquals(R.drawable.nightmode_on, controlImage(6));
        control(6).performClick();
        assertEquals(ServiceNightService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());

        // Declaring the flash feature lets the torch open a camera, which
        // StatusBarNotificationService holds in a static field read here by reflection.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        control(5).performClick();
        Host.idle();
        Camera camera = ReflectionHelpers.getStaticField(StatusBarNotificationService.class, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flast_on, controlImage(5));
        // turned off, the torch lets the camera go
        control(5).performClick();
        Host.idle();
        assertEquals(true, shadowOf(camera).isReleased());
        // After the release the static camera field is null again.
        assertEquals(null, ReflectionHelpers.getStaticField(StatusBarNotificationService.class, "camera"));

        Host.openPanel();
        // Position 7 opens system Settings and closes the panel, which is why the panel is opened
        // first.
        control(7).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertClosed();
    }

    @Test
    public void torchWithoutFlashOnlySaysSo() {
        // Without the flash feature the torch only shows the "no flash!" toast, and its icon stays
        // flast_off.
        Host.save().edit().putBoolean("CONTROL_NOW", true).commit();
        Host.start();
        control(5).performClick();
        Host.idle();
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flast_off, controlImage(5));
    }
}
