/*
 * Static helpers that read or set Wi-Fi, Bluetooth, auto-rotation and ringer state through system
 * services and Settings.System. Brightness is an instance method that uses the Context given to
 * the constructor. Each getter reads the live state, so a control's image can be refreshed from it
 * after a switch.
 */
package com.melnerix.inotification.notyios10.pro.ultils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.melnerix.inotification.notyios10.pro.layouts.FunctionMelnerixLayout;

/**
 * Reads and switches the system settings behind the quick controls.
 */
public class UltilControl {
    private Context mContext;

    public UltilControl(Context context) {
        this.mContext = context;
    }

    public static boolean isWifiEnble(Context context) {
        // The application context is used to get the Wi-Fi service.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static void toggleWiFi(Context context, boolean enable) {
        ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enable);
    }

    /**
     * False also on a device without Bluetooth.
     */
    public static boolean isBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns without change on a device with no Bluetooth adapter. enable and disable only
        // start the switch and return before it completes.
        if (adapter == null) {
            return;
        }
        if (enable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static boolean isAutoOrientaitonEnable(Context context) {
        // A missing setting reads as 0, meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoOrientationEnabled(Context context, boolean enable) {
        // Writing Settings.System requires the write-settings permission.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
    }

    public static boolean isSilentEnable(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Turning silent off always picks normal ringing, never vibrate.
     */
    public static void setSilentEnable(Context context, boolean silent) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(silent ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Releases the camera that the control page holds for the torch, so that another app can open
     * it.
     */
    public static void stopCamera() {
        if (FunctionMelnerixLayout.camera != null) {
            FunctionMelnerixLayout.camera.release();
            // Clearing the shared field makes a second call do nothing.
            FunctionMelnerixLayout.camera = null;
        }
    }

    public void setBRIGHTNESS(int brightness) {
        // The value is written as given; SCREEN_BRIGHTNESS takes 0 to 255.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
