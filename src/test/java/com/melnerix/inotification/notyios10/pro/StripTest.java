/*
 * Checks what the collapsed strip shows from system state: clock, carrier name, battery level and
 * charging, Wi-Fi, mobile generation, airplane mode, Bluetooth and signal bars. Each test sets
 * shadow state and starts the strip with Host.start. It then sends broadcasts through system,
 * which idles so the strip's receivers have run before the views are read. The helpers read a
 * view's text, its visibility or the resource id its image came from; PanelTest reuses system and
 * visibility.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StripTest {
    static String text(int id) {
        return ((TextView) Host.find(id)).getText().toString();
    }

    static int visibility(int id) {
        return Host.find(id).getVisibility();
    }

    static int imageRes(int id) {
        // The resource id the drawable was created from identifies which icon is showing.
        return shadowOf(((ImageView) Host.find(id)).getDrawable()).getCreatedFromResId();
    }

    static void system(Intent intent) {
        // This is an ordinary app-context broadcast, unlike the LocalBroadcastManager intents the
        // settings tests send.
        Host.app().sendBroadcast(intent);
        Host.idle();
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The strip's clock against the pattern now (or a moment ago, across a minute's turn). */
    static void assertClock(String pattern, int markView, String markPattern) {
        // Rebuilds the displayed time as hour:minute mark; with an empty mark pattern both strings
        // end in a space, which trim removes.
        String shown = text(R.id.txv_layout_timeHour) + ":" + text(R.id.txv_layout_timeMinuts) + " " + text(markView);
        Date now = new Date();
        String expected = new SimpleDateFormat(pattern + " " + markPattern).format(now).trim();
        // Accepting the previous minute covers the minute turning between the strip's update and
        // this check.
        String before = new SimpleDateFormat(pattern + " " + markPattern).format(new Date(now.getTime() - 60000)).trim();
        assertTrue(shown, shown.trim().equals(expected) || shown.trim().equals(before));
        assertEquals(View.VISIBLE, visibility(markView));
    }

    @Test
    public void stripShowsClockBatteryAndRadios() {
        shadowOf(telephony()).setNetworkOperatorName("Carrier");
        shadowOf(telephony()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        StatusBarNotificationService strip = Host.start();
        // The default format is 24-hour, with the right-hand mark view empty but visible.
        assertClock("HH:mm", R.id.txv_layout_unlock_am, "");
        assertEquals("Carrier", text(R.id.tv_mobi));

        // Level 55 shows "55%" with the pin_60percent icon; batteryIconBucketsAtTheirEdges covers
        // the bucket ends.
        system(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 55));
        assertEquals("55%", text(R.id.tv_batter));
        assertEquals(R.drawable.pin_60percent, imageRes(R.id.img_batter));
        system(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(View.VISIBLE, visibility(R.id.img_charging));
        system(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Unplugging makes the charging icon INVISIBLE rather than GONE, so it still takes up its
        // space.
        assertEquals(View.INVISIBLE, visibility(R.id.img_charging));

        WifiManager wifi = (WifiManager) strip.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        wifi.setWifiEnabled(false);
        // With Wi-Fi off the mobile generation shows, "4G" for the LTE type set above; turning
        // Wi-Fi on swaps it for the Wi-Fi icon.
        system(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.GONE, visibility(R.id.img_wifi));
        assertEquals("4G", text(R.id.tv3G));
        wifi.setWifiEnabled(true);
        system(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.VISIBLE, visibility(R.id.img_wifi));
        assertEquals(View.GONE, visibility(R.id.tv3G));

        // The broadcast carries no extras, so the airplane flag is written to global settings
        // first; the carrier name then hides.
        Settings.Global.putInt(Host.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        system(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(View.VISIBLE, visibility(R.id.img_plane));
        assertEquals(View.GONE, visibility(R.id.tv_mobi));

        system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, visibility(R.id.img_bluetooth));

        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        // rssi -93 dBm is 10 asu: two bars
        shadowOf(telephony()).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-93, 0, 0), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // The idle lets the signal update run; two bars means img_batt2 shows and img_batt3 does
        // not.
        Host.idle();
        assertEquals(View.VISIBLE, visibility(R.id.img_batt2));
        assertEquals(View.GONE, visibility(R.id.img_batt3));
    }

    @Test
    public void clockFollowsTheSavedFormat() {
        Host.start();
        // Each pair is a saved FORMATTIME value and the expected mark pattern: Time_12 shows no
        // AM/PM, Time_12a and Time_12AM show it on the right, and the left mark stays hidden.
        String[][] formats = {{"Time_12", ""}, {"Time_12a", "a"}, {"Time_12AM", "a"}};
        for (String[] format : formats) {
            Host.save().edit().putString("FORMATTIME", format[0]).commit();
            LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("setFormatTime"));
            Host.idle();
            assertClock("hh:mm", R.id.txv_layout_unlock_am, format[1]);
            assertEquals(View.GONE, visibility(R.id.txv_layout_unlock_amleft));
        }
        // AMTime_12 moves the mark to the left view and is picked up here on ACTION_TIME_TICK
        // rather than setFormatTime.
        Host.save().edit().putString("FORMATTIME", "AMTime_12").commit();
        system(new Intent(Intent.ACTION_TIME_TICK));
        assertClock("hh:mm", R.id.txv_layout_unlock_amleft, "a");
        assertEquals(View.GONE, visibility(R.id.txv_layout_unlock_am));

        // half past midnight on the 24-hour clock
        TimeZone zone = TimeZone.getDefault();
        // The offset is 30 minutes minus the milliseconds elapsed today in UTC, so local time
        // becomes 00:30; for example, at 14:00 UTC it is 1800000 - 50400000 = -48600000, which is
        // UTC-13:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (1800000 - System.currentTimeMillis() % 86400000), "00:30"));
        try {
            Host.save().edit().putString("FORMATTIME", "Time_24").commit();
            system(new Intent(Intent.ACTION_TIME_TICK));
            assertEquals("00", text(R.id.txv_layout_timeHour));
        } finally {
            // The default zone is restored in finally so no later test runs in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void batteryIconBucketsAtTheirEdges() {
        Host.start();
        // Pairs of level and expected icon at the bucket ends: 4 is still pin_5percent, 5 moves to
        // pin_10percent, 99 is pin_90percent and only 100 gives battery_fill.
        int[][] levels = {{4, R.drawable.pin_5percent}, {5, R.drawable.pin_10percent},
                {99, R.drawable.pin_90percent}, {100, R.drawable.battery_fill}};
        for (int[] level : levels) {
            system(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level[0]));
            assertEquals(level[0] + "%", text(R.id.tv_batter));
            assertEquals(level[1], imageRes(R.id.img_batter));
        }
    }

    @Test
    public void carrierNameWithoutSimAndSavedName() {
        // a Wi-Fi-only tablet with Wi-Fi unavailable: no mobile network at all
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info and Wi-Fi disconnected, the generation label hides and the
        // carrier shows the no_sim string.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Host.start();
        assertEquals(View.GONE, visibility(R.id.tv3G));
        assertEquals(Host.app().getString(R.string.no_sim), text(R.id.tv_mobi));
        // The operator name set later does not win over the saved MOBINAME, which custom_name
        // applies.
        shadowOf(telephony()).setNetworkOperatorName("Carrier");
        Host.save().edit().putString("MOBINAME", "Mine").commit();
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("custom_name"));
        Host.idle();
        assertEquals("Mine", text(R.id.tv_mobi));
    }
}
