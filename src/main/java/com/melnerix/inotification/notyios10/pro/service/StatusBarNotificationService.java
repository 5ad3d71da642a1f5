/*
 * Draws its own status bar as a full-width overlay window of status-bar height and fills it with
 * clock, battery, signal, Wi-Fi, Bluetooth, airplane and carrier indicators, which system
 * broadcasts keep current. Pressing the strip stretches the window to full screen and opens a
 * slide-down panel holding a notification pager, an app search grid and a row of quick toggles.
 * The window shrinks back once the panel slides fully shut. A second overlay, one pixel wide,
 * tells whether the system status bar is showing, and the strip content is hidden when it is not.
 * Local broadcasts from settings screens restyle the strip, and a permission-protected broadcast
 * action carries notification lists and delete commands to and from a notification listener in the
 * same package.
 */
package com.melnerix.inotification.notyios10.pro.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.adapters.ListControlAdapter;
import com.melnerix.inotification.notyios10.pro.adapters.SearchAppInstallAdapter;
import com.melnerix.inotification.notyios10.pro.adapters.ViewPagerAdapterSevice;
import com.melnerix.inotification.notyios10.pro.callbacks.EventClickCallBack;
import com.melnerix.inotification.notyios10.pro.callbacks.ItemControlClickCallback;
import com.melnerix.inotification.notyios10.pro.customviews.BlurBackground;
import com.melnerix.inotification.notyios10.pro.libs.ToolbarPanelLayout;
import com.melnerix.inotification.notyios10.pro.libs.ToolbarPanelListener;
import com.melnerix.inotification.notyios10.pro.models.ItemApp;
import com.melnerix.inotification.notyios10.pro.models.ItemControl;
import com.melnerix.inotification.notyios10.pro.models.NotificationModel;
import com.melnerix.inotification.notyios10.pro.ultils.PreferencespManager;
import com.melnerix.inotification.notyios10.pro.ultils.UltilControl;
import com.melnerix.inotification.notyios10.pro.ultils.Utility;
import com.melnerix.inotification.notyios10.pro.view.FontsanTextViewCustom;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The service is its own touch listener for the strip and its own gesture listener. onTouch
 * handles the press directly and also hands every event to mDetector, which can call back into
 * onFling on this same object.
 */
public class StatusBarNotificationService extends Service implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Root of the strip window that createNoti adds. Every findViewById runs against it, and each
     * updateViewLayout call passes it together with params to grow or shrink the window.
     */
    private RelativeLayout view;
    private WindowManager manager;
    /**
     * A single params object is mutated in place by onTouch, the panel slide listener and the
     * search focus listener, each of which then calls updateViewLayout. A change made by one of
     * them therefore persists into the next update made by another.
     */
    private WindowManager.LayoutParams params;
    /**
     * Twenty-five density-independent pixels rounded up to whole pixels. For example, a density of
     * 2.75 gives 68.75, which becomes 69. The window, rltContent, rltStatus and the top padding of
     * the panel all use this value.
     */
    int statusBarHeight;
    int screenHeight;
    /**
     * Tel and MyListener are set together in getSignalStrengths, and onDestroy hands the same
     * listener back with LISTEN_NONE to stop updates.
     */
    private TelephonyManager Tel;
    private MyPhoneStateListener MyListener;
    private TextView txv_layout_timeHour, txv_layout_timeSpace, txv_layout_timeMinuts, txv_layout_unlock_am;
    private TextView txv_layout_unlock_amleft;
    private ImageView img_batter, img_wifi, img_bluetooth, img_plane, img_charging,
            img_batt1, img_batt2, img_batt3, img_batt4, img_blur
            , imgSlide;
    private TextView tv_mobi, tv_batter, tv3G;
    private LinearLayout ln_battery;
    private RelativeLayout rltStatus, rltContent, panel;
    private ViewPager viewPager;
    /**
     * Written by InitDataTask on a background thread and read by the Runnable that its
     * onPostExecute posts to the main thread. formatTime stays empty until the first task has read
     * the FORMATTIME preference.
     */
    private String strHour, strMinuts, strAM, strDAY_OF_MONTH, HourShow, DayShow,
            MonthShow, formatTime = "";
    private SharedPreferences sharedPreferences;
    private List<String> listBg;
    private BlurBackground blurringView;
    /**
     * Becomes true once the panel slides past 80 percent open and false when the panel is fully
     * closed.
     */
    private boolean panelShow;
    /**
     * This flag and the two fields after it form a queue of pending deletions. eventClickCallBack
     * fills the queue while the panel is open, and hideMoreLayout sends and resets it.
     */
    private boolean isDeleteNoty;
    /**
     * Holds "clear_all_notipro" while a clear-all is pending and the empty string otherwise.
     */
    private String clearNoti = "";
    private ArrayList<String> listNotiDelete = new ArrayList<>();
    private GestureDetectorCompat mDetector;
    private ToolbarPanelLayout sliding_down_toolbar_layout;
    private WindowManager.LayoutParams paramsStatus;
    private TextView tv_cancel;
    /**
     * arrAppInstall is the list the search adapter displays, and each query rewrites it in place.
     * arrAppInstallAttach comes from a second call to Utility.load and is the source that every
     * query filters from.
     */
    private SearchView searchView_apps;
    private ArrayList<ItemApp> arrAppInstall;
    private ArrayList<ItemApp> arrAppInstallAttach;
    private SearchAppInstallAdapter searchAppInstallAdapter;
    private GridView gr_search_app;
    /**
     * Stays null until the onPostExecute of ListControlTask creates it, which is why the Wi-Fi
     * receiver checks it before touching listControl.
     */
    private ListControlAdapter listControlAdapter;
    private RelativeLayout layoutStatusbar;
    /**
     * Created and registered in onStartCommand, and only when this package is an enabled
     * notification listener; otherwise it stays null.
     */
    private NotificationReceiver nReceiver;
    private HListView hlControl;
    private UltilControl ultilControl;
    /**
     * Torch state as last set from the control row. It is not read back from the camera, so it
     * reflects only toggles made here.
     */
    private boolean isFlashOn;
    /**
     * Eight items at fixed indices, filled by ListControlTask. Receivers and the click callback
     * replace single entries by index and then push the whole list to the adapter.
     */
    private List<ItemControl> listControl;
    /**
     * Static, so an opened camera is shared by every instance of this class in the process and
     * stays open between taps until startFlashLight releases it.
     */
    private static Camera camera;
    /**
     * Filled by openCamera; startFlashLight reads fresh parameters from the camera each time
     * instead of using this copy.
     */
    static Camera.Parameters paramsCamera;
    private boolean hasFlash;
    private PreferencespManager preferencespMng;
    private ViewPagerAdapterSevice viewPagerAdapterSevice;
    private ArrayList<NotificationModel> modelList;
    /**
     * Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the current value
     * straight away, so the percentage shows at start without waiting for a change. The level
     * extra is shown as a percentage and mapped to an icon in bands of ten. For example, 47 falls
     * in the 40 to 49 band and shows pin_50percent, while 3 shows pin_5percent. A level outside 0
     * to 100 matches no branch and keeps the previous image.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            tv_batter.setText((level) + "%");

            if (level >= 0 && level < 5) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_5percent));
            } else if (level >= 5 && level < 10) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_10percent));
            } else if (level >= 10 && level < 20) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_20percent));
            } else if (level >= 20 && level < 30) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_30percent));
            } else if (level >= 30 && level < 40) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_40percent));
            } else if (level >= 40 && level < 50) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_50percent));
            } else if (level >= 50 && level < 60) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_60percent));
            } else if (level >= 60 && level < 70) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_70percent));
            } else if (level >= 70 && level < 80) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_70percent));
            } else if (level >= 80 && level < 90) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_80percent));
            } else if (level >= 90 && level < 100) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.pin_90percent));
            } else if (level == 100) {
                img_batter.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill));
            }
        }
    };
    /**
     * Only plug and unplug events change the charging icon, so until the first such event it keeps
     * the visibility the layout gives it.
     */
    private BroadcastReceiver ChargingOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.VISIBLE);
        }
    };

    private BroadcastReceiver ChargingOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The color extra is an ARGB int. When it is missing, the default 0 is fully transparent, and
     * whatever lies under rltContent shows through.
     */
    private BroadcastReceiver setStatusColor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rltContent.setBackgroundColor(intent.getIntExtra("color", 0));
        }
    };

    /**
     * Starts a fresh InitDataTask, which rereads the FORMATTIME preference, so the sender has to
     * save the new format before broadcasting.
     */
    private BroadcastReceiver setFormatTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTime();
        }
    };

    /**
     * Applies one colour from the colorText extra, white when absent, to every text in the strip
     * and tints every icon with it. At start, setClorFontText colours the same views from the
     * saved preference.
     */
    private BroadcastReceiver setColorTextStatusBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tv_mobi.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            tv_batter.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            img_wifi.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_batter.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_charging.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_bluetooth.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_batt1.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_batt2.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_batt3.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_batt4.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            img_plane.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            tv3G.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            txv_layout_timeHour.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            txv_layout_unlock_amleft.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            txv_layout_timeMinuts.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            txv_layout_timeSpace.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            txv_layout_unlock_am.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
        }
    };

    /**
     * The nameFont extra is a file name resolved under the fonts folder of the app assets. The
     * same typeface goes to all eight text views of the strip.
     */
    private BroadcastReceiver setFontTextStatusBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + intent.getStringExtra("nameFont"));
            tv_mobi.setTypeface(type);
            txv_layout_timeHour.setTypeface(type);
            txv_layout_timeMinuts.setTypeface(type);
            txv_layout_timeSpace.setTypeface(type);
            txv_layout_unlock_amleft.setTypeface(type);
            txv_layout_unlock_am.setTypeface(type);
            tv_batter.setTypeface(type);
            tv3G.setTypeface(type);
        }
    };

    /**
     * Sizes are in scaled pixels. A missing extra gives 10 here, whereas the startup default read
     * by setSizeText is 13.
     */
    private BroadcastReceiver setFontSize = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int size = intent.getIntExtra("fontSize", 10);
            tv_mobi.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            txv_layout_timeHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            txv_layout_timeMinuts.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            txv_layout_timeSpace.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            txv_layout_unlock_amleft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            txv_layout_unlock_am.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv_batter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv3G.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    };

    /**
     * Runs on connectivity changes and on Wi-Fi state changes. With Wi-Fi enabled, it shows the
     * Wi-Fi icon instead of the network label and picks the icon from the scan result whose BSSID
     * matches the current connection. With Wi-Fi in any other state, it hides the icon and shows
     * the generation label from getNetworkType.
     */
    private BroadcastReceiver StrengthWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                img_wifi.setVisibility(View.VISIBLE);
                tv3G.setVisibility(View.GONE);
                // The list holds the results of the latest scan. If the connected access point is
                // not among them, the loop matches nothing and the icon keeps its previous image.
                List<ScanResult> results = wifiManager.getScanResults();
                for (ScanResult result : results) {
                    if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                        int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), result.level);
                        int difference = 0;
                        try {
                            // The percentage uses integer division: a level of 3 with result.level
                            // 4 gives 300 / 4 = 75, which selects wifi_black_2. A result below 25
                            // matches no branch and keeps the previous image. The catch covers
                            // division by zero when result.level is 0.
                            difference = level * 100 / result.level;
                            if (difference >= 100) {
                                img_wifi.setImageResource(R.drawable.wifi_black_3);
                            } else if (difference >= 75) {
                                img_wifi.setImageResource(R.drawable.wifi_black_2);
                            } else if (difference >= 50) {
                                img_wifi.setImageResource(R.drawable.wifi_black_1);
                            } else if (difference >= 25) {
                                img_wifi.setImageResource(R.drawable.wifi_black_0);
                            }
                        } catch (ArithmeticException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Index 1 is the Wi-Fi item. This receiver can run before the ListControlTask has
                // built the list; that task then reads the Wi-Fi state itself.
                if (listControlAdapter != null) {
                    listControl.set(1, new ItemControl(true, R.drawable.wifi_off, R.drawable.wifi_on, 2));
                    listControlAdapter.dataChange(listControl);
                }
            } else {
                img_wifi.setVisibility(View.GONE);
                tv3G.setVisibility(View.VISIBLE);
                // getNetworkType can return an empty string, which leaves the label visible but
                // blank.
                tv3G.setText(getNetworkType(StatusBarNotificationService.this));
                if (listControlAdapter != null) {
                    listControl.set(1, new ItemControl(false, R.drawable.wifi_off, R.drawable.wifi_on, 2));
                    listControlAdapter.dataChange(listControl);
                }
            }
        }
    };
    /**
     * The airplane setting moved from Settings.System to Settings.Global in API 17
     * (JELLY_BEAN_MR1), so the lookup picks the table by SDK level. While airplane mode is on, the
     * plane icon takes the place of the carrier name.
     */
    private BroadcastReceiver ActionAirPlane = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                    img_plane.setVisibility(View.VISIBLE);
                    tv_mobi.setVisibility(View.GONE);
                } else {
                    img_plane.setVisibility(View.GONE);
                    tv_mobi.setVisibility(View.VISIBLE);
                }
            } else {
                if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                    img_plane.setVisibility(View.VISIBLE);
                    tv_mobi.setVisibility(View.GONE);
                } else {
                    img_plane.setVisibility(View.GONE);
                    tv_mobi.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Only the final STATE_OFF and STATE_ON values change the display; the turning-on and
     * turning-off states fall through the switch with nothing done. Index 2 of listControl is the
     * Bluetooth toggle.
     */
    private final BroadcastReceiver mReceiverBlutooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        img_bluetooth.setVisibility(View.GONE);
                        listControl.set(2, new ItemControl(false, R.drawable.bluetooth_off, R.drawable.bluetooth_on, 2));
                        listControlAdapter.dataChange(listControl);
                    }
                    break;
                    case BluetoothAdapter.STATE_ON:
                        img_bluetooth.setVisibility(View.VISIBLE);
                        listControl.set(2, new ItemControl(true, R.drawable.bluetooth_off, R.drawable.bluetooth_on, 2));
                        listControlAdapter.dataChange(listControl);
                        break;

                }
            }
        }

    };

    /**
     * The service is used only as a started service, so binding returns no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This receiver and the three after it listen for local broadcasts. They rerun the same
     * methods that findViewId calls at start, so a saved change takes effect without restarting
     * the service.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setVisility();
        }
    };
    private BroadcastReceiver mMessageReceiverCustomName = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setNameMobi();
        }
    };

    private BroadcastReceiver mCloseNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // hideMoreLayout closes the panel and sends any deletions queued while it was open.
            hideMoreLayout();
        }
    };

    private BroadcastReceiver mChangBackground = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            changeBackground();


        }
    };

    /**
     * The order matters. Preferences must be loaded before createNoti, because findViewId reads
     * them. The gesture detector must exist before touches arrive. The views must be bound before
     * the system receivers register, since the sticky battery broadcast can arrive right after
     * registration and writes to tv_batter.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("SAVE", MODE_PRIVATE);
        mDetector = new GestureDetectorCompat(this, this);
        createNoti();
        ultilControl = new UltilControl(this);
        preferencespMng = new PreferencespManager(this);
        // One try block covers all registrations. An exception in any of them skips the
        // registrations after it, and the only effect is a printed stack trace.
        try {
            registerReceiver(mBatInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            registerReceiver(ChargingOnReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            registerReceiver(ChargingOffReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
            IntentFilter intentFilterWifi = new IntentFilter();
            intentFilterWifi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilterWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The IntentFilter copy constructor builds a new filter holding both actions.
            registerReceiver(StrengthWifi, new IntentFilter(intentFilterWifi));
            registerReceiver(ActionAirPlane, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            registerReceiver(mReceiverBlutooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            IntentFilter updateTimeIntent = new IntentFilter();
            updateTimeIntent.addAction(Intent.ACTION_TIME_TICK);
            updateTimeIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            updateTimeIntent.addAction(Intent.ACTION_TIME_CHANGED);
            // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver
            // registered at runtime. Time and time-zone changes also refresh the clock
            // immediately.
            registerReceiver(updateTime, new IntentFilter(updateTimeIntent));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the strip window at status-bar height, binds its views and adds the probe window. It
     * then wires the panel listener that shrinks the window back when the panel closes.
     */
    private void createNoti() {
        statusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The layout is inflated with a null parent because its parent is the window itself, which
        // WindowManager adds below.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout) inflater.inflate(R.layout.layout_noty_main, null);
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Starts at strip height; onTouch and the search focus listener raise it to MATCH_PARENT,
        // and the panel listener lowers it again.
        params.height = statusBarHeight;
        // TYPE_SYSTEM_ERROR draws above ordinary app windows, and adding it needs the overlay
        // permission. Without that permission, addView below throws and the service cannot start.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_NOT_FOCUSABLE keeps key input and the keyboard with the app underneath.
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach other windows. The layout
        // flags let the window sit over the area the system status bar occupies.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        // The window must be added before findViewId, which configures views in this tree.
        // addView_1Height comes after both because its layout callback uses rltContent.
        manager.addView(view, params);
        findViewId();
        addView_1Height();
        // slideOffset runs from 0 when closed toward 1 when open. At exactly 0, the window shrinks
        // back to statusBarHeight so the screen below receives touches again, and the pager,
        // search grid and cancel button return to their idle state. Above 0.8 the handle image
        // appears.
        sliding_down_toolbar_layout.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(RelativeLayout rlt, View panelView, float slideOffset) {
                if (slideOffset == 0) {
                    rlt.setBackgroundColor(Color.TRANSPARENT);
                    params.height = statusBarHeight;
                    manager.updateViewLayout(view, params);
                    imgSlide.setVisibility(View.GONE);
                    panelShow = false;
                    viewPager.setVisibility(View.VISIBLE);
                    searchView_apps.clearFocus();
                    gr_search_app.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                } else if (slideOffset > 0.8F) {
                    imgSlide.setVisibility(View.VISIBLE);
                    panelShow = true;
                }
            }

            @Override
            public void onPanelOpened(RelativeLayout rlt, View panelView) {
                imgSlide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelClosed(RelativeLayout rlt, View panelView) {
                imgSlide.setVisibility(View.GONE);
            }
        });


    }

    private WindowManager.LayoutParams paramsAddCheckScreen = null;
    private View viewAddCheckScreen;

    /**
     * Adds a second overlay, one pixel wide and full height, at the top-left corner. Each global
     * layout pass checks its top offset and shows or hides rltContent. When CONTROL_NOW is set, it
     * also sends a show or hide broadcast for the smart control.
     */
    private void addView_1Height() {
        paramsAddCheckScreen = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        final View v = new View(this);
        // Kept in a field so that onDestroy can remove this window.
        viewAddCheckScreen = v;
        paramsAddCheckScreen.gravity = Gravity.START | Gravity.TOP;
        v.setLayoutParams(paramsAddCheckScreen);
        // A non-zero screen offset means the system status bar is visible (not full screen)
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // CONTROL_NOW gates only the broadcasts; rltContent follows the offset in both
                // cases.
                if (getOffsetY(v) != 0) {
                    if (sharedPreferences.getBoolean("CONTROL_NOW", false)) {
                        show_smartcontrol();
                    }
                    rltContent.setVisibility(View.VISIBLE);
                } else {
                    if (sharedPreferences.getBoolean("CONTROL_NOW", false)) {
                        hide_smartcontrol();
                    }
                    rltContent.setVisibility(View.GONE);
                }
            }
        });
        manager.addView(v, paramsAddCheckScreen);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for the
     * action get it. show_smartcontrol below works the same way.
     */
    private void hide_smartcontrol() {
        Intent intent = new Intent("hide_smartcontrol");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void show_smartcontrol() {
        Intent intent = new Intent("show_smartcontrol");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * getLocationOnScreen fills x at index 0 and y at index 1, both in pixels; only y is returned.
     */
    public int getOffsetY(View v) {
        int[] mOffset = new int[2];
        v.getLocationOnScreen(mOffset);
        return mOffset[1];
    }

    private float yStart = 0;

    /**
     * Each event goes to the gesture detector first, so the detector sees the whole gesture. On
     * ACTION_DOWN, the window grows to full height before openPanel, because the panel can only
     * draw within the bounds of its window. Returning true claims the gesture, so later move and
     * up events also arrive here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yStart = event.getY();
                // Grey highlight on the strip at the moment it is pressed.
                rltStatus.setBackgroundColor(Color.parseColor("#cccccc"));
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                manager.updateViewLayout(view, params);
                imgSlide.setVisibility(View.VISIBLE);
                sliding_down_toolbar_layout.openPanel();
                break;
        }
        return true;
    }

    /**
     * onTouch ignores the return value of the detector and returns true itself. Returning false
     * from these gesture callbacks therefore does not stop the detector from reporting a fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling calls openPanel again, although the press has already opened the panel on
     * ACTION_DOWN.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        sliding_down_toolbar_layout.openPanel();
        return true;
    }

    /**
     * Formats the clock strings away from the main thread into the shared fields, and
     * onPostExecute then applies them to the text views. A fresh task starts at start-up, on every
     * time tick or time change, and whenever the time format changes.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // FORMATTIME selects the layout: "Time_24", three 12-hour variants with the AM/PM
            // marker, or "Time_12" without a marker.
            formatTime = sharedPreferences.getString("FORMATTIME", "Time_24");
            // Get calendar object
            Calendar calendar = Calendar.getInstance();

            int h = calendar.get(Calendar.HOUR);

            // Get what day of the month is
            strDAY_OF_MONTH = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

            strHour = String.valueOf(h);

            Date now = new Date();
            SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm");
            HourShow = sdfTime.format(now);
            // No Locale is passed, so the "a" pattern yields the marker of the default locale, for
            // example "PM" under English.
            strAM = new SimpleDateFormat("a").format(now);
            // Default is "Time_24". "H" gives hours 0–23, so midnight shows as 00:00. A value that
            // matches no branch keeps the 12-hour text with the AM/PM marker set above it.
            if (formatTime.equalsIgnoreCase("Time_24")) {

                now = new Date();
                sdfTime = new SimpleDateFormat("H:mm");
                HourShow = sdfTime.format(now);
                strAM = "";
            } else if (formatTime.equalsIgnoreCase("Time_12a") || formatTime.equalsIgnoreCase("AMTime_12") || formatTime.equalsIgnoreCase("Time_12AM")) {
                now = new Date();
                sdfTime = new SimpleDateFormat("h:mm");
                HourShow = sdfTime.format(now);
                strAM = new SimpleDateFormat("a").format(now);
            } else if (formatTime.equalsIgnoreCase("Time_12")) {
                // "Time_12" keeps the 12-hour text and blanks the marker, so 14:30 shows as 2:30
                // with nothing beside it.
                now = new Date();
                sdfTime = new SimpleDateFormat("h:mm");
                HourShow = sdfTime.format(now);
                strAM = "";
            }
            // MonthShow receives the month abbreviation (MMM) and DayShow the full weekday name
            // (EEEE). Both use the default locale.
            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            // The month comes from the calendar taken at the start of the task, while the weekday
            // is taken from a new Date.
            MonthShow = month_date.format(calendar.getTime());

            SimpleDateFormat day_date = new SimpleDateFormat("EEEE");
            DayShow = day_date.format(new Date());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A Handler built with no argument binds to the looper of the calling thread, which
            // here is the main thread in onPostExecute. The Runnable therefore runs there after
            // the current message.
            Handler mHandle = new Handler();
            // The posted body runs on the main thread, which is why it may touch the TextViews.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    String hour = "", minuts = "";
                    // Every pattern used ("H:mm" or "h:mm") contains exactly one colon, so
                    // arrTime always has two parts. The hour is zero-padded, e.g. "9:05"
                    // shows as "09" and "05".
                    String[] arrTime = HourShow.split(":");
                    if (arrTime[0].length() < 2) {
                        hour = "0" + arrTime[0];
                    } else {
                        hour = arrTime[0];
                    }
                    if (arrTime[1].length() < 2) {
                        minuts = "0" + arrTime[1];
                    } else {
                        minuts = arrTime[1];
                    }

                    txv_layout_timeHour.setText(hour);
                    txv_layout_timeSpace.setText(":");
                    txv_layout_timeMinuts.setText(minuts);
                    txv_layout_unlock_am.setText(strAM);
                    // "AMTime_12" puts the marker in the left view and hides the right one. Every
                    // other format shows the right view, which is blank for "Time_24" and
                    // "Time_12".
                    if (formatTime.equalsIgnoreCase("AMTime_12")) {
                        txv_layout_unlock_amleft.setVisibility(View.VISIBLE);
                        txv_layout_unlock_amleft.setText(strAM);
                        txv_layout_unlock_am.setVisibility(View.GONE);
                    } else {
                        txv_layout_unlock_amleft.setVisibility(View.GONE);
                        txv_layout_unlock_am.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * LISTEN_SIGNAL_STRENGTHS sends each strength change to MyPhoneStateListener. The fields keep
     * both objects so onDestroy can stop the updates.
     */
    private void getSignalStrengths() {
        // Initialize Listener
        MyListener = new MyPhoneStateListener();
        // Get telephony manager service
        Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Start listener for signal strengths with it status
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private boolean isPhonePluggedIn(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean USB = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean AC = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        boolean isPlugged = isCharging || USB || AC;

        return isPlugged;
    }

    /**
     * *************** PHONE STATE LISTENER CLASS ****************************
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * The GSM strength in ASU maps to bars: 0 shows none, 1 to 5 one bar, 6 to 10 two, 11 to
         * 15 three, and anything higher four. For example, 12 lights three bars. With no SIM
         * present, all four are hidden.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrengths) {
            super.onSignalStrengthsChanged(signalStrengths);
            final TelephonyManager telephonyManager = (TelephonyManager) StatusBarNotificationService.this.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                if (signalStrengths.getGsmSignalStrength() == 0) {
                    img_batt1.setVisibility(View.GONE);
                    img_batt2.setVisibility(View.GONE);
                    img_batt3.setVisibility(View.GONE);
                    img_batt4.setVisibility(View.GONE);
                } else if (signalStrengths.getGsmSignalStrength() > 0 && signalStrengths.getGsmSignalStrength() <= 5) {
                    img_batt1.setVisibility(View.VISIBLE);
                    img_batt2.setVisibility(View.GONE);
                    img_batt3.setVisibility(View.GONE);
                    img_batt4.setVisibility(View.GONE);
                } else if (signalStrengths.getGsmSignalStrength() > 5 && signalStrengths.getGsmSignalStrength() <= 10) {
                    img_batt1.setVisibility(View.VISIBLE);
                    img_batt2.setVisibility(View.VISIBLE);
                    img_batt3.setVisibility(View.GONE);
                    img_batt4.setVisibility(View.GONE);
                } else if (signalStrengths.getGsmSignalStrength() > 10 && signalStrengths.getGsmSignalStrength() <= 15) {
                    img_batt1.setVisibility(View.VISIBLE);
                    img_batt2.setVisibility(View.VISIBLE);
                    img_batt3.setVisibility(View.VISIBLE);
                    img_batt4.setVisibility(View.GONE);
                } else {
                    img_batt1.setVisibility(View.VISIBLE);
                    img_batt2.setVisibility(View.VISIBLE);
                    img_batt3.setVisibility(View.VISIBLE);
                    img_batt4.setVisibility(View.VISIBLE);
                }
            } else {
                img_batt1.setVisibility(View.GONE);
                img_batt2.setVisibility(View.GONE);
                img_batt3.setVisibility(View.GONE);
                img_batt4.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps the radio type to a generation label. LTE gives "4G"; the HSPA and EVDO families, UMTS
     * and EHRPD give "3G"; GPRS, EDGE, CDMA, 1xRTT and iDEN give "2G". UNKNOWN and any type not
     * listed return the empty string.
     */
    private String getNetworkType(Context context) {
        String networkType = "";

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkTypeId = mTelephonyManager.getNetworkType();

        switch (networkTypeId) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "";
                break;
        }

        return networkType;
    }

    /**
     * Wi-Fi availability takes precedence over mobile. When neither is available, or the device has
     * no such network (a Wi-Fi-only tablet has no mobile one), the network label is hidden.
     */
    private void checkConnectionStatus() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isAvailable()) {
            tv3G.setVisibility(View.GONE);
        } else if (mobile != null && mobile.isAvailable()) {
            tv3G.setVisibility(View.VISIBLE);
            tv3G.setText(getNetworkType(this));
        } else {
            tv3G.setVisibility(View.GONE);
        }
    }

    /**
     * Runs asynchronously; the views change only when the posted Runnable of the task runs.
     */
    private void setTime() {
        new InitDataTask().execute();
    }

    /**
     * A new task starts on every tick, and each task writes the same shared fields.
     */
    BroadcastReceiver updateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new InitDataTask().execute();
        }
    };

    /**
     * Receives notification lists on the permission-protected action that onStartCommand
     * registers. Each non-null list replaces modelList and gets a new adapter, with the pager
     * moved to its first page. An intent without the seri_notipro extra gives null and leaves the
     * pager as it is.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            modelList = intent.getParcelableArrayListExtra("seri_notipro");
            if (modelList != null) {
                viewPagerAdapterSevice = new ViewPagerAdapterSevice(StatusBarNotificationService.this, modelList, eventClickCallBack);
                viewPager.setAdapter(viewPagerAdapterSevice);
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Binds every view of the strip, loads data, starts ListControlTask, registers the local
     * receivers, and applies the saved styling, background and listeners. It has to run after
     * createNoti adds the window and before addView_1Height, whose layout callback uses
     * rltContent.
     */
    private void findViewId() {
        img_batt1 = (ImageView) view.findViewById(R.id.img_batt1);
        img_batt2 = (ImageView) view.findViewById(R.id.img_batt2);
        img_batt3 = (ImageView) view.findViewById(R.id.img_batt3);
        img_batt4 = (ImageView) view.findViewById(R.id.img_batt4);
        img_wifi = (ImageView) view.findViewById(R.id.img_wifi);
        tv3G = (TextView) view.findViewById(R.id.tv3G);
        txv_layout_timeHour = (FontsanTextViewCustom) view.findViewById(R.id.txv_layout_timeHour);
        txv_layout_timeMinuts = (FontsanTextViewCustom) view.findViewById(R.id.txv_layout_timeMinuts);
        txv_layout_timeSpace = (FontsanTextViewCustom) view.findViewById(R.id.txv_layout_timeSpace);
        txv_layout_unlock_am = (FontsanTextViewCustom) view.findViewById(R.id.txv_layout_unlock_am);
        txv_layout_unlock_amleft = (FontsanTextViewCustom) view.findViewById(R.id.txv_layout_unlock_amleft);
        img_batter = (ImageView) view.findViewById(R.id.img_batter);
        img_bluetooth = (ImageView) view.findViewById(R.id.img_bluetooth);
        sliding_down_toolbar_layout = (ToolbarPanelLayout) view.findViewById(R.id.sliding_down_toolbar_layout);
        img_plane = (ImageView) view.findViewById(R.id.img_plane);
        img_charging = (ImageView) view.findViewById(R.id.img_charging);
        tv_mobi = (TextView) view.findViewById(R.id.tv_mobi);
        tv_batter = (TextView) view.findViewById(R.id.tv_batter);
        ln_battery = (LinearLayout) view.findViewById(R.id.ln_battery);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        searchView_apps = (SearchView) view.findViewById(R.id.searchView_apps);
        gr_search_app = (GridView) view.findViewById(R.id.gr_search_app);
        img_blur = (ImageView) view.findViewById(R.id.img_blur);
        rltContent = (RelativeLayout) view.findViewById(R.id.rltContent);
        imgSlide = (ImageView) view.findViewById(R.id.imgSlide);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        panel = (RelativeLayout) view.findViewById(R.id.panel);
        rltStatus = (RelativeLayout) view.findViewById(R.id.rltStatus);
        blurringView = (BlurBackground) view.findViewById(R.id.blurring_view);
        hlControl = (HListView) view.findViewById(R.id.lvControl);
        // Asset names under large_bg; the BACKGROUND preference is an index into this list.
        listBg = Utility.getImageFromAssert(this, "large_bg");
        arrAppInstall = Utility.load(this);
        arrAppInstallAttach = Utility.load(this);
        searchAppInstallAdapter = new SearchAppInstallAdapter(arrAppInstall, this);
        gr_search_app.setAdapter(searchAppInstallAdapter);
        // Starts empty, so the field holds a list before the first one arrives from the
        // notification listener.
        modelList = new ArrayList<>();
        // Runs asynchronously, so listControl and listControlAdapter stay unset until the task
        // finishes; the Wi-Fi receiver guards against that.
        new ListControlTask().execute();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCustomName, new IntentFilter("custom_name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseNotificationReceiver, new IntentFilter("closeNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangBackground, new IntentFilter("changeBackground"));
        LocalBroadcastManager.getInstance(this).registerReceiver(setStatusColor, new IntentFilter("setColorStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(setFormatTime, new IntentFilter("setFormatTime"));
        LocalBroadcastManager.getInstance(this).registerReceiver(setColorTextStatusBar, new IntentFilter("setColorTextStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(setFontTextStatusBar, new IntentFilter("setFontTextStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(setFontSize, new IntentFilter("setFontSize"));
        LocalBroadcastManager.getInstance(this).registerReceiver(hideListControl, new IntentFilter("hideListControl"));
        // At a first start the listener sends "hideListControl" before this service exists, so the
        // saved choice (control at the top) is applied here as well.
        if (sharedPreferences.getBoolean("CONTROL_NOW", false) && !sharedPreferences.getString("position_smartcontrol", "top").equalsIgnoreCase("bottom")) {
            hlControl.setVisibility(View.VISIBLE);
        }
        // Applies the saved preferences once at start, through the same methods the local
        // receivers call later.
        setVisility();
        setNameMobi();
        setTime();
        setClorFontText();
        setFontText();
        setSizeText();
        getSignalStrengths();
        // Sets the network label from the current connection right away; the signal bars appear
        // with the first strength callback.
        checkConnectionStatus();
        // blurringView is pointed at img_blur, so each branch below fills img_blur and sets a
        // radius.
        blurringView.setBlurredView(img_blur);
        // Background sources are tried in order. First comes a bundled asset picked by BACKGROUND,
        // with radius blur_radius (default 1). Next is a gallery image from link_background, with
        // radius 2. Last is the system wallpaper. BACKGROUND must be a valid index into listBg;
        // for example, 3 loads the fourth asset name.
        if (sharedPreferences.getBoolean("setbackground", false)) {
            int backgroundIndex = sharedPreferences.getInt("BACKGROUND", 0);
            int blurRadius = sharedPreferences.getInt("blur_radius", 1);
            img_blur.setImageBitmap(Utility.getBitmapFromAsset(this, listBg.get(backgroundIndex)));
            blurringView.setBlurRadius(blurRadius);
        } else if (sharedPreferences.getBoolean("set_background_gallery", false)) {
            img_blur.setImageURI(Uri.parse(sharedPreferences.getString("link_background", "")));
            blurringView.setBlurRadius(2);
        } else {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable wallpaperDrawable = null;
            try {
                wallpaperDrawable = wallpaperManager.getDrawable();
                // The wallpaper is set as the background of img_blur rather than as its image,
                // unlike the two other branches.
                img_blur.setBackground(wallpaperDrawable != null ? wallpaperDrawable : getResources().getDrawable(R.drawable.bg_blur_12));
            } catch (NullPointerException e) {
                // Falls back to a bundled image when the wallpaper can't be read: getDrawable
                // gives null then, or throws a NullPointerException.
                wallpaperDrawable = getResources().getDrawable(R.drawable.bg_blur_12);
                img_blur.setBackground(wallpaperDrawable);
                e.printStackTrace();
            }
        }

        // Black when nothing is saved.
        int color = sharedPreferences.getInt("SETSTATUSBAR", Color.BLACK);
        rltContent.setBackgroundColor(color);
        rltStatus.setOnTouchListener(this);
        // Both strip layers are forced to the computed height, and the panel is padded by the same
        // amount so its content starts just below the strip.
        rltContent.getLayoutParams().height = statusBarHeight;
        rltStatus.getLayoutParams().height = statusBarHeight;
        panel.setPadding(0, statusBarHeight, 0, 0);
        gr_search_app.setVisibility(View.GONE);
        // The flags are rebuilt on every focus change, which drops FLAG_WATCH_OUTSIDE_TOUCH and
        // FLAG_FULLSCREEN from the set createNoti used. Gaining focus makes the window full
        // height, swaps the pager for the app grid and asks for the keyboard. Losing focus swaps
        // them back and fades out the cancel button, and it leaves the height for the panel
        // listener to reset.
        searchView_apps.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.gravity = Gravity.TOP;
                params.format = PixelFormat.TRANSLUCENT;
                if (hasFocus) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    viewPager.setVisibility(View.GONE);
                    gr_search_app.setVisibility(View.VISIBLE);
                    manager.updateViewLayout(StatusBarNotificationService.this.view, params);
                    Utility.showKeyboard(StatusBarNotificationService.this, searchView_apps);
                } else {
                    viewPager.setVisibility(View.VISIBLE);
                    manager.updateViewLayout(StatusBarNotificationService.this.view, params);
                    gr_search_app.setVisibility(View.GONE);
                    tv_cancel.setAnimation(AnimationUtils.loadAnimation(StatusBarNotificationService.this, R.anim.abc_fade_out));
                    tv_cancel.setVisibility(View.GONE);
                }
            }
        });

        // Clearing focus triggers the losing-focus branch above, which restores the pager.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView_apps.clearFocus();
            }
        });
        // Both query callbacks rebuild arrAppInstall from arrAppInstallAttach with a
        // case-insensitive substring match in the default locale; for example, "ma" keeps "Maps"
        // and "Gmail". They walk a fresh copy, so clearing arrAppInstall first cannot empty the
        // source even if both fields refer to one list.
        searchView_apps.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                String charText = s.toLowerCase(Locale.getDefault());
                ArrayList<ItemApp> arrApp = new ArrayList<>();
                arrApp.addAll(arrAppInstallAttach);
                arrAppInstall.clear();
                // An empty submitted query leaves the grid list empty and shows the pager again if
                // it was hidden. An empty query in onQueryTextChange restores the full list
                // instead.
                if (s.equalsIgnoreCase("")) {
                    if (viewPager.getVisibility() == View.GONE) {
                        viewPager.setVisibility(View.VISIBLE);
                        gr_search_app.setVisibility(View.GONE);
                    }
                } else {
                    for (ItemApp wp : arrApp) {
                        if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                            arrAppInstall.add(wp);
                        }
                    }
                }
                searchAppInstallAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every text change, including clearing the query, shows the cancel button with a
                // fade-in.
                tv_cancel.setAnimation(AnimationUtils.loadAnimation(StatusBarNotificationService.this, R.anim.abc_fade_in));
                tv_cancel.setVisibility(View.VISIBLE);
                String charText = s.toLowerCase(Locale.getDefault());
                ArrayList<ItemApp> arrApp = new ArrayList<>();
                arrApp.addAll(arrAppInstallAttach);
                arrAppInstall.clear();
                if (s.equalsIgnoreCase("")) {
                    arrAppInstall.addAll(arrAppInstallAttach);
                } else {
                    for (ItemApp wp : arrApp) {
                        if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                            arrAppInstall.add(wp);
                        }
                    }
                }

                searchAppInstallAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Returning true keeps the SearchView from handling the touch itself, so the expand call
        // is what responds to the tap.
        searchView_apps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView_apps.onActionViewExpanded();
                return true;
            }
        });
    }

    /**
     * The font file comes from the fonts folder of the assets, and fontsan.otf is used when
     * nothing is saved.
     */
    private void setFontText() {
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + sharedPreferences.getString("SET_FONT_TEXT_STATUSBAR", "fontsan.otf"));
        tv_mobi.setTypeface(type);
        tv_batter.setTypeface(type);
        tv3G.setTypeface(type);
        txv_layout_timeHour.setTypeface(type);
        txv_layout_timeMinuts.setTypeface(type);
        txv_layout_timeSpace.setTypeface(type);
        txv_layout_unlock_amleft.setTypeface(type);
        txv_layout_unlock_am.setTypeface(type);
    }

    /**
     * Counterpart of setColorTextStatusBar for start-up, reading the colour from
     * SET_COLOR_TEXT_STATUSBAR with white as the default.
     */
    private void setClorFontText() {
        int colorSet = sharedPreferences.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE);
        tv_mobi.setTextColor(colorSet);
        txv_layout_timeHour.setTextColor(colorSet);
        txv_layout_timeMinuts.setTextColor(colorSet);
        txv_layout_timeSpace.setTextColor(colorSet);
        txv_layout_unlock_amleft.setTextColor(colorSet);
        txv_layout_unlock_am.setTextColor(colorSet);
        tv_batter.setTextColor(colorSet);
        img_wifi.setColorFilter(colorSet);
        img_batter.setColorFilter(colorSet);
        img_charging.setColorFilter(colorSet);
        img_bluetooth.setColorFilter(colorSet);
        tv3G.setTextColor(colorSet);
        img_batt1.setColorFilter(colorSet);
        img_batt2.setColorFilter(colorSet);
        img_batt3.setColorFilter(colorSet);
        img_batt4.setColorFilter(colorSet);
        img_plane.setColorFilter(colorSet);
    }

    /**
     * Counterpart of setFontSize for start-up, with 13 sp as the default.
     */
    private void setSizeText() {
        int size = sharedPreferences.getInt("font_size", 13);
        tv_mobi.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txv_layout_timeHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txv_layout_timeMinuts.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txv_layout_timeSpace.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txv_layout_unlock_amleft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txv_layout_unlock_am.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv_batter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv3G.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Repeats the first two background branches of findViewId. With neither flag set, it leaves
     * the current background, since the wallpaper fallback exists only at start.
     */
    private void changeBackground() {
        if (sharedPreferences.getBoolean("setbackground", false)) {
            int backgroundIndex = sharedPreferences.getInt("BACKGROUND", 0);
            int blurRadius = sharedPreferences.getInt("blur_radius", 1);
            img_blur.setImageBitmap(Utility.getBitmapFromAsset(this, listBg.get(backgroundIndex)));
            blurringView.setBlurRadius(blurRadius);
        } else if (sharedPreferences.getBoolean("set_background_gallery", false)) {
            img_blur.setImageURI(Uri.parse(sharedPreferences.getString("link_background", "")));
            blurringView.setBlurRadius(2);
        }
    }

    /**
     * Passed to each ViewPagerAdapterSevice to receive deletion requests. A clear-all sets a flag,
     * any other id is queued, and a repeated id is queued again. Nothing is sent until
     * hideMoreLayout runs.
     */
    EventClickCallBack eventClickCallBack = new EventClickCallBack() {
        @Override
        public void eventClickListenner(boolean check, String id) {
            if (id.equalsIgnoreCase("clear_all_notipro")) {
                clearNoti = "clear_all_notipro";
                isDeleteNoty = true;
            } else {
                isDeleteNoty = true;
                listNotiDelete.add(id);
            }
        }
    };

    /**
     * MOBINAME defaults to the carrier name from Utility.getGSMMobile. A saved empty name with a
     * non-empty carrier shows the carrier. A saved non-empty name shows when the carrier value is
     * not a single space. Every other case shows the no_sim string; for example, saved "" with
     * carrier "" gives no_sim.
     */
    private void setNameMobi() {
        String nameMobile = sharedPreferences.getString("MOBINAME", Utility.getGSMMobile(this));
        if (nameMobile.equalsIgnoreCase("") && !Utility.getGSMMobile(this).equalsIgnoreCase("")) {
            tv_mobi.setText(Utility.getGSMMobile(this));
        } else if (!Utility.getGSMMobile(this).equalsIgnoreCase(" ") && !nameMobile.equalsIgnoreCase("")) {
            tv_mobi.setText(nameMobile);
        } else {
            tv_mobi.setText(getResources().getString(R.string.no_sim));
        }
    }

    /**
     * Closes the panel and flushes pending deletions. A pending clear-all is sent on its own and
     * the queued single ids are dropped in that case. Each queued id goes out as a separate
     * broadcast, and the queue is emptied once sent.
     */
    private void hideMoreLayout() {
        // Closing the panel lets the slide listener shrink the window once the offset reaches 0.
        sliding_down_toolbar_layout.closePanel();
        if (isDeleteNoty) {
            isDeleteNoty = false;
            if (clearNoti.equalsIgnoreCase("clear_all_notipro")) {
                clearNoti = "";
                Intent i = new Intent(
                        "com.noti.NOTIFICATION_LISTENER_SERVICE");
                i.putExtra("command_notifull", "clear_all_notipro");
                // setPackage limits delivery to receivers in this app's own package.
                i.setPackage(getPackageName());
                sendBroadcast(i);
            } else {
                if (listNotiDelete.size() != 0) {

                    // Two queued ids send two clear_notipro broadcasts, each carrying its id in
                    // all three extras.
                    for (int k = 0; k < listNotiDelete.size(); k++) {
                        Intent i = new Intent(
                                "com.noti.NOTIFICATION_LISTENER_SERVICE");
                        i.putExtra("command_notifull", "clear_notipro");
                        i.putExtra("packager_notipro", listNotiDelete.get(k));
                        i.putExtra("tagNotipro", listNotiDelete.get(k));
                        i.putExtra("idNotyRemove", listNotiDelete.get(k));
                        i.setPackage(getPackageName());
                        sendBroadcast(i);
                    }

                }

            }
            listNotiDelete.clear();
        }


    }

    /**
     * enabled_notification_listeners is a colon-separated list of component names, so a substring
     * check on the package name finds this app's listener. Only then is the receiver registered
     * and the current list requested with list_notipro. START_STICKY asks the system to recreate
     * the service after it is killed. The intent is not read here, so a null restart intent takes
     * the same path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String notificationListenerString = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");

        if (notificationListenerString != null && notificationListenerString.contains(getPackageName())) {
            // A repeated start command replaces the receiver registered by the previous one
            if (nReceiver != null) {
                unregisterReceiver(nReceiver);
            }
            nReceiver = new NotificationReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
            // Only senders that hold the NOTIFICATION_COMMAND permission of this package can
            // deliver to this receiver.
            registerReceiver(nReceiver, filter2, getPackageName() + ".permission.NOTIFICATION_COMMAND", null);
            Intent i = new Intent(
                    "com.noti.NOTIFICATION_LISTENER_SERVICE");
            i.putExtra("command_notifull", "list_notipro");
            i.setPackage(getPackageName());
            // Asks for the current notifications, so the pager fills without waiting for a new
            // one.
            sendBroadcast(i);
        }

        return START_STICKY;
    }

    /**
     * SIGNAL shows or hides the ln_battery container, and BATTERY shows or hides only the
     * percentage text tv_batter; both default to visible.
     */
    private void setVisility() {
        boolean signal = sharedPreferences.getBoolean("SIGNAL", true);
        boolean battery = sharedPreferences.getBoolean("BATTERY", true);
        if (signal) {
            ln_battery.setVisibility(View.VISIBLE);
        } else {
            ln_battery.setVisibility(View.GONE);
        }
        if (battery) {
            tv_batter.setVisibility(View.VISIBLE);
        } else {
            tv_batter.setVisibility(View.GONE);
        }
    }


    /**
     * The system and local receivers and the phone-state listener are released before the strip
     * and probe windows are removed. nReceiver exists only if onStartCommand found the listener
     * enabled.
     */
    @Override
    public void onDestroy() {
        // Each receiver is unregistered from the same place it was registered: the system ones
        // through the Context, and the local ones through LocalBroadcastManager.
        unregisterReceiver(mBatInfoReceiver);
        unregisterReceiver(ChargingOffReceiver);
        unregisterReceiver(ChargingOnReceiver);
        unregisterReceiver(mReceiverBlutooth);
        unregisterReceiver(ActionAirPlane);
        unregisterReceiver(StrengthWifi);
        unregisterReceiver(updateTime);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCustomName);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangBackground);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setStatusColor);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setFormatTime);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setColorTextStatusBar);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setFontTextStatusBar);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setFontSize);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideListControl);
        // Tel is set in getSignalStrengths, which findViewId calls during onCreate.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        // Only registered when the notification listener is enabled
        if (nReceiver != null) {
            unregisterReceiver(nReceiver);
        }
        // Both overlay windows are removed explicitly, since windows added through WindowManager
        // would otherwise stay attached after the service ends.
        manager.removeView(view);
        manager.removeView(viewAddCheckScreen);
        super.onDestroy();
    }

    /**
     * Builds the eight toggles off the main thread. Only the Wi-Fi item reads the real state, and
     * the rest start off. onPostExecute runs on the main thread, where it creates the adapter and
     * attaches it to the row.
     */
    private class ListControlTask extends AsyncTask<Void, Void, List<ItemControl>> {

        @Override
        protected List<ItemControl> doInBackground(Void... params) {
            // The order is fixed: 0 mobile data, 1 Wi-Fi, 2 Bluetooth, 3 sound, 4 orientation, 5
            // flashlight, 6 night mode, 7 settings.
            listControl = new ArrayList<>();
            listControl.add(new ItemControl(false, R.drawable.icon_data_connect_off, R.drawable.icon_data_connect_off, 1));
            listControl.add(new ItemControl(UltilControl.isWifiEnble(StatusBarNotificationService.this), R.drawable.wifi_off, R.drawable.wifi_on, 2));
            listControl.add(new ItemControl(false, R.drawable.bluetooth_off, R.drawable.bluetooth_on, 3));
            listControl.add(new ItemControl(false, R.drawable.sound_off, R.drawable.sound_on, 4));
            listControl.add(new ItemControl(false, R.drawable.orientation_off, R.drawable.orientation_on, 5));
            listControl.add(new ItemControl(false, R.drawable.flast_off, R.drawable.flast_on, 6));
            listControl.add(new ItemControl(false, R.drawable.nightmode_off, R.drawable.nightmode_on, 7));
            listControl.add(new ItemControl(false, R.drawable.icon_setting, R.drawable.icon_setting, 8));
            return listControl;
        }

        @Override
        protected void onPostExecute(List<ItemControl> itemControls) {
            // The adapter receives the listControl field, which is the same object doInBackground
            // returned.
            listControlAdapter = new ListControlAdapter(listControl, StatusBarNotificationService.this, itemControlClickCallback);
            hlControl.setAdapter(listControlAdapter);
            super.onPostExecute(itemControls);
        }
    }

    /**
     * Position values match the item order built in the ListControlTask. Each toggle replaces the
     * item at its index and pushes the whole list back to the adapter.
     */
    ItemControlClickCallback itemControlClickCallback = new ItemControlClickCallback() {
        @Override
        public void itemControlListenner(int position) {
            // Positions 0 and 7 open system settings screens and close the panel instead of
            // toggling anything.
            if (position == 0) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no existing task to join.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                sliding_down_toolbar_layout.closePanel();
            } else if (position == 1) {
                // The toggle target is the opposite of the state read just before the call, and
                // the item is rebuilt from a fresh read after it.
                ultilControl.toggleWiFi(StatusBarNotificationService.this, !UltilControl.isWifiEnble(StatusBarNotificationService.this));
                listControl.set(1, new ItemControl(!UltilControl.isWifiEnble(StatusBarNotificationService.this), R.drawable.wifi_off, R.drawable.wifi_on, 2));
                listControlAdapter.dataChange(listControl);
            } else if (position == 2) {
                ultilControl.setBluetooth(!UltilControl.isBluetooth());
                listControl.set(2, new ItemControl(!UltilControl.isBluetooth(), R.drawable.bluetooth_off, R.drawable.bluetooth_on, 2));
                listControlAdapter.dataChange(listControl);
            } else if (position == 3) {
                ultilControl.setSilentEnable(StatusBarNotificationService.this, !UltilControl.isSilentEnable(StatusBarNotificationService.this));
                listControl.set(3, new ItemControl(!UltilControl.isSilentEnable(StatusBarNotificationService.this), R.drawable.sound_off, R.drawable.sound_on, 2));
                listControlAdapter.dataChange(listControl);
            } else if (position == 4) {
                ultilControl.setAutoOrientationEnabled(StatusBarNotificationService.this, !UltilControl.isAutoOrientaitonEnable(StatusBarNotificationService.this));
                listControl.set(4, new ItemControl(!UltilControl.isAutoOrientaitonEnable(StatusBarNotificationService.this), R.drawable.orientation_off, R.drawable.orientation_on, 2));
                listControlAdapter.dataChange(listControl);
            } else if (position == 5) {

                openCamera();
                // Toggles the torch through the legacy Camera API. The item image is flipped first
                // and isFlashOn afterwards. On devices without a flash feature, or while another
                // app holds the camera, only a toast appears and the state is left unchanged.
                if (camera != null && hasCameraFlash(StatusBarNotificationService.this)) {
                    if (isFlashOn) {
                        Handler mHandle = new Handler();
                        // The Handler puts the item update on the main queue, so startFlashLight
                        // and the isFlashOn change below run before the icon update.
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                listControl.set(5, new ItemControl(false, R.drawable.flast_off, R.drawable.flast_on, 6));
                                listControlAdapter.dataChange(listControl);
                            }
                        });
                        startFlashLight(false);
                        isFlashOn = false;
                    } else {
                        Handler mHandle = new Handler();
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                listControl.set(5, new ItemControl(true, R.drawable.flast_off, R.drawable.flast_on, 6));
                                listControlAdapter.dataChange(listControl);
                            }
                        });
                        startFlashLight(true);
                        isFlashOn = true;
                    }
                } else {
                    Toast.makeText(StatusBarNotificationService.this, "no flash!", Toast.LENGTH_SHORT).show();
                }
            } else if (position == 6) {
                // Night mode switches ServiceNightService on or off together with the brightness
                // mode. The flag kept in preferencespMng decides which way the next tap goes.
                // Settings.System.putInt needs the write-settings permission.
                if (preferencespMng.getNightMode()) {
                    stopService(new Intent(StatusBarNotificationService.this, ServiceNightService.class));
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    preferencespMng.setNightMode(false);
                    listControl.set(6, new ItemControl(false, R.drawable.nightmode_off, R.drawable.nightmode_on, 7));
                    listControlAdapter.dataChange(listControl);
                } else {
                    startService(new Intent(StatusBarNotificationService.this, ServiceNightService.class));
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    preferencespMng.setNightMode(true);
                    listControl.set(6, new ItemControl(true, R.drawable.nightmode_off, R.drawable.nightmode_on, 7));
                    listControlAdapter.dataChange(listControl);
                }
            } else if (position == 7) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                sliding_down_toolbar_layout.closePanel();


            }
        }
    };

    /**
     * Opens the shared static camera unless it is open and caches its parameters. If open fails,
     * for example because the camera is in use, camera stays null.
     */
    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                paramsCamera = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Also caches the answer in hasFlash. It checks the system feature, not whether the opened
     * camera supports torch mode.
     */
    public Boolean hasCameraFlash(Context context) {
        hasFlash = context.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }

    /**
     * Turning on sets torch mode and starts a preview; turning off releases the camera. The method
     * reopens the camera itself when needed, so it still works after a previous off call has set
     * camera to null.
     */
    public void startFlashLight(boolean show) {

        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters p = camera.getParameters();
        if (show) {
            Log.i("info", "torch is turn on!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            // startPreview needs a preview target, and a throwaway SurfaceTexture serves as one.
            // If attaching it fails, the failure is ignored and the preview starts anyway.
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
                // Ignore
            }
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            // Turning off clears the flash mode, stops the preview and releases the camera for
            // other apps; the next tap opens it again.
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A true hideListControl extra shows the control row, and a false or missing extra hides it.
     */
    private BroadcastReceiver hideListControl = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("hideListControl", false)) {
                hlControl.setVisibility(View.VISIBLE);
            } else {
                hlControl.setVisibility(View.GONE);
            }
        }
    };
}
