/*
 * Robolectric tests of the control page. Each test starts the app through Host, creates the
 * control service from the intent the app started, and swipes its handle upward to open the page.
 * It then clicks the page's views and checks system settings, started intents, toasts and saved
 * slot preferences. The preferences written before each test put the control at the bottom, and
 * page() doubles as the check that the page has closed. Static state survives between tests, so
 * the shake flag and the camera fields are reset where a test depends on them.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.customviews.ShakeAnim;
import com.melnerix.inotification.notyios10.pro.layouts.FunctionMelnerixLayout;
import com.melnerix.inotification.notyios10.pro.service.ServiceNightService;
import com.melnerix.inotification.notyios10.pro.service.ServiceSmartControlService;
import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControlPageTest {
    /**
     * The control service's newest window, kept after the swipe so a test can later check that the
     * hide broadcast hid it.
     */
    private View handle;

    @Before
    public void startWithTheControlAtTheBottom() {
        // This is a static flag, so a value left by an earlier test would otherwise carry over.
        ShakeAnim.startAnim = false;
        // commit writes synchronously, so the values are stored before the app starts.
        Host.save().edit().putBoolean("CONTROL_NOW", true).putString("position_smartcontrol", "bottom").commit();
    }

    /** Starts the app and the bottom control service, as the host does, and taps its handle. */
    private FunctionMelnerixLayout openPage() {
        Host.start();
        // The control service must be the next service the app started after the strip; it is
        // created here from that exact intent.
        Intent control = shadowOf(Host.app()).getNextStartedService();
        assertEquals(ServiceSmartControlService.class.getName(), control.getComponent().getClassName());
        Robolectric.buildService(ServiceSmartControlService.class, control).create();
        // The handle is the last window the service added.
        handle = Host.windows().get(Host.windows().size() - 1);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down at y 5 and up at y -80 make an 85-pixel upward drag; idling then runs what the
        // release posted.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, -80, 0));
        Host.idle();
        return page();
    }

    /**
     * Finds the page through the arrow's grandparent; this is null once no window holds the arrow,
     * which the tests treat as the page being closed.
     */
    private static FunctionMelnerixLayout page() {
        View arrow = Host.find(R.id.img_layout_slideup_arrow);
        return arrow == null ? null : (FunctionMelnerixLayout) arrow.getParent().getParent();
    }

    private static void click(int id) {
        // Idling after the click lets posted work finish before the caller asserts.
        Host.find(id).performClick();
        Host.idle();
    }

    @Test
    public void controlPageSwitchesSettingsAndStartsShortcuts() {
        FunctionMelnerixLayout page = openPage();
        assertNotNull(page);
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        CheckBox wifiBox = Host.find(R.id.ckb_layout_slideup_wifi);
        // The box starts out mirroring the Wi-Fi state, and a click switches the radio to match
        // the box's new state.
        assertEquals(wifi.isWifiEnabled(), wifiBox.isChecked());
        wifiBox.performClick();
        assertEquals(wifiBox.isChecked(), wifi.isWifiEnabled());
        ((CheckBox) Host.find(R.id.ckb_layout_slideup_orientation)).performClick();
        // The orientation click turns accelerometer rotation on, stored as 1.
        assertEquals(1, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        SeekBar brightness = Host.find(R.id.skb_layout_slideup_brightness);
        brightness.setProgress(120);
        // The second change, to 5, leaves the stored brightness at 120, so a progress of 5 is not
        // written to the setting.
        brightness.setProgress(5);
        assertEquals(120, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // Night shift toggles its label between " ON" and " OFF" and starts the night service on
        // the first tap.
        click(R.id.ll_night_shift);
        assertEquals(" ON", ((TextView) Host.find(R.id.txt_night_shift)).getText().toString());
        assertEquals(ServiceNightService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        click(R.id.ll_night_shift);
        assertEquals(" OFF", ((TextView) Host.find(R.id.txt_night_shift)).getText().toString());

        // No flash feature is declared in this test, so the torch only shows the toast.
        click(R.id.imv_layout_slideup_flash);
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());

        // The timer shortcut opens the set-alarm screen and closes the page.
        click(R.id.imv_layout_slideup_timmer);
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(page());

        openPage();
        // The hide broadcast goes through the local broadcast manager and hides the handle; the
        // arrow still closes the open page.
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("hide_smartcontrol"));
        Host.idle();
        assertEquals(View.GONE, handle.getVisibility());
        click(R.id.img_layout_slideup_arrow);
        assertNull(page());
    }

    @Test
    public void calculatorFallsBackToAnInstalledCalculator() throws Exception {
        // With checkActivities(true), starting an intent that no activity resolves throws instead
        // of being recorded, and the page then starts the installed calculator app.
        Host.installApp("com.example.calculator", "Calc");
        openPage();
        shadowOf(Host.app()).checkActivities(true);
        click(R.id.imv_layout_slideup_calculator);
        assertEquals("com.example.calculator", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
        assertNull(page());
    }

    @Test
    public void cameraShortcutFirstReleasesTheTorch() {
        // Declaring a flash lets the torch open the camera, which is kept in
        // FunctionMelnerixLayout's static field.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        openPage();
        click(R.id.imv_layout_slideup_flash);
        Camera torch = FunctionMelnerixLayout.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        // turned off, the torch lets the camera go; the next tap opens it again
        click(R.id.imv_layout_slideup_flash);
        assertTrue(shadowOf(torch).isReleased());
        click(R.id.imv_layout_slideup_flash);
        torch = FunctionMelnerixLayout.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        // The camera shortcut releases the torch's camera before asking for the still-image
        // camera, then closes the page.
        click(R.id.imv_layout_slideup_camera);
        assertTrue(shadowOf(torch).isReleased());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(page());
    }

    /**
     * The package saved for slot n in the iControl preferences; an empty string means the slot is
     * empty.
     */
    static String slot(int n) {
        return Host.app().getSharedPreferences("iControl", Context.MODE_PRIVATE).getString("PACKAGE_APP_" + n, "");
    }

    @Test
    public void appSlotsFillLaunchAndEmpty() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        openPage();
        click(R.id.img_app1);
        GridView picker = Host.find(R.id.gr_showApp);
        // Tapping an empty slot shows the app picker and starts the other slots shaking.
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertTrue(ShakeAnim.startAnim);
        assertNotNull(Host.find(R.id.img_app2).getAnimation());

        // The picker's first item is Mail; picking it saves the package to slot 1, hides the
        // picker and stops the shaking.
        picker.getAdapter().getView(0, null, picker).performClick();
        assertEquals("com.example.mail", slot(1));
        assertEquals(View.GONE, picker.getVisibility());
        assertTrue(!ShakeAnim.startAnim);

        // A filled slot launches its saved package.
        click(R.id.img_app1);
        assertEquals("com.example.mail", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());

        openPage();
        // A long click shows every slot's delete button, checked here on slot 3; deleting slot 1
        // clears its preference and puts the add icon back.
        assertTrue(Host.find(R.id.img_app1).performLongClick());
        assertEquals(View.VISIBLE, Host.find(R.id.img_deleteApp3).getVisibility());
        click(R.id.img_deleteApp1);
        assertEquals("", slot(1));
        assertEquals(R.drawable.ic_add, shadowOf(((ImageView) Host.find(R.id.img_app1)).getDrawable()).getCreatedFromResId());

        // the page closed while the slots shake: on the next page an empty slot shakes them again
        click(R.id.img_app1);
        click(R.id.img_layout_slideup_arrow);
        openPage();
        click(R.id.img_app1);
        assertNotNull(Host.find(R.id.img_app2).getAnimation());
    }

    @Test
    public void slotThreeFillsTheFirstEmptySlotAndSavedSlotsComeBack() throws Exception {
        Host.installApp("com.example.mail", "Mail");
        // Slot 1 names an installed app, and slot 2 names one that is not installed.
        Host.app().getSharedPreferences("iControl", Context.MODE_PRIVATE).edit()
                .putString("PACKAGE_APP_1", "com.example.mail").putString("PACKAGE_APP_2", "com.example.gone").commit();
        openPage();
        assertNotNull(((ImageView) Host.find(R.id.img_app1)).getDrawable());
        // an app that is no longer installed leaves its slot shown, without an image
        assertNull(((ImageView) Host.find(R.id.img_app2)).getDrawable());
        // Slot 4's container stays hidden while slot 4 is empty.
        assertEquals(View.INVISIBLE, Host.find(R.id.rlt_app4).getVisibility());

        // Picking an app after a tap on slot 3 writes it to slot 4, leaves slot 3 empty and
        // reveals slot 4's container.
        click(R.id.img_app3);
        GridView picker = Host.find(R.id.gr_showApp);
        picker.getAdapter().getView(0, null, picker).performClick();
        assertEquals("com.example.mail", slot(4));
        assertEquals("", slot(3));
        assertEquals(View.VISIBLE, Host.find(R.id.rlt_app4).getVisibility());

        // the slot of the app that is gone launches nothing and closes the page
        click(R.id.img_app2);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertNull(page());
    }

    /** Another app holds the camera. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Throwing from open is how a failed connection to the camera service reaches callers.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void torchWhileTheCameraIsBusyOnlySaysSo() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Both static camera fields are cleared, so a camera left by an earlier test cannot take
        // the place of the failing open.
        FunctionMelnerixLayout.camera = null;
        ReflectionHelpers.setStaticField(StatusBarNotificationService.class, "camera", null);
        openPage();
        click(R.id.imv_layout_slideup_flash);
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        // The failed open leaves the flash icon showing flash_off.
        assertEquals(R.drawable.flash_off, shadowOf(((ImageView) Host.find(R.id.imv_layout_slideup_flash)).getDrawable()).getCreatedFromResId());
        // the same on the strip's quick-control row
        ShadowToast.reset();
        // The strip's quick-control row, reached through PanelTest's helpers, reports the same
        // failure with its own off image.
        PanelTest.control(5).performClick();
        Host.idle();
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flast_off, PanelTest.controlImage(5));
    }

    @Test
    public void nightShiftLaysAWarmOverlayThatLetsTouchesThrough() {
        // Created alone, the night service's overlay is the only window, at index 0.
        ServiceController<ServiceNightService> night = Robolectric.buildService(ServiceNightService.class).create();
        View overlay = Host.windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // FLAG_NOT_TOUCHABLE lets touches pass through to the windows below.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        int color = ((ColorDrawable) overlay.getBackground()).getColor();
        // The unsigned shift gives the alpha as 0 to 255, where a signed shift would make alphas
        // of 128 and above negative. The checks need a partly transparent colour with more red
        // than blue, such as 0x80FF8000: alpha 128, red 255, blue 0.
        assertTrue(color >>> 24 < 255 && color >>> 24 > 0);
        assertTrue(((color >> 16) & 0xff) > (color & 0xff));
        // Destroying the service removes its overlay and leaves no window.
        night.destroy();
        assertEquals(0, Host.windows().size());
    }
}
