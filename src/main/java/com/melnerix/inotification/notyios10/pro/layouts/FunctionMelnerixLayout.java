/*
 * A control panel view: system toggles (Wi-Fi, Bluetooth, auto-rotate, silent), a brightness bar,
 * a night-shift switch, a flashlight, shortcuts to the alarm, calculator, camera and wireless
 * settings, and five app shortcut slots the user fills. Construction inflates the layout, and
 * initViews then binds every listener, syncs the toggles from UltilControl and restores slot icons
 * from the "iControl" preferences keys PACKAGE_APP_1 to PACKAGE_APP_5, where an empty string marks
 * an empty slot. Tapping or long-pressing a slot sets positionLongClick, shows the app grid and
 * starts the icon shake. The grid callback then saves the picked package into a slot and stops the
 * shake. Actions that open another screen send a local "closePanel" broadcast. The camera, its
 * parameters and mViewGroup are static and shared across instances, and closeLayout needs
 * mViewGroup set before it runs.
 */
package com.melnerix.inotification.notyios10.pro.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.adapters.ShowAppToSeclectAdapter;
import com.melnerix.inotification.notyios10.pro.callbacks.ItemGridviewClicked;
import com.melnerix.inotification.notyios10.pro.customviews.ShakeAnim;
import com.melnerix.inotification.notyios10.pro.models.ItemAppModel;
import com.melnerix.inotification.notyios10.pro.service.ServiceNightService;
import com.melnerix.inotification.notyios10.pro.ultils.PreferencespManager;
import com.melnerix.inotification.notyios10.pro.ultils.UltilControl;
import com.melnerix.inotification.notyios10.pro.ultils.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view is its own click, long-click and checked-change listener, so onClick and onLongClick
 * dispatch on view id and onCheckedChanged on view identity; an id with no case does nothing.
 */
public class FunctionMelnerixLayout extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    private CheckBox cbxWifi, cbxBlutooth, cbxOrientation, cbxMute;
    public ImageView imgSlideUpArrow, imgFlash, imgCaculator, imgTimer, imgCameraSlide;
    private LinearLayout llnightshift;
    private TextView txtnight;
    private SeekBar skb_layout_slideup_brightness;
    /**
     * Torch state as last set by this instance; it starts false, so the first flash tap turns the
     * torch on.
     */
    private boolean isFlashOn;
    /**
     * Static parent that closeLayout removes this view from; the host has to assign it first, and
     * every instance shares the one value.
     */
    public static ViewGroup mViewGroup;
    private GridView gr_showApp;
    private CircularImageView img_app1, img_app2, img_app3, img_app4, img_app5;
    private RelativeLayout rlt_app1, rlt_app2, rlt_app3, rlt_app4, rlt_app5;
    private ImageView img_deleteApp1, img_deleteApp2, img_deleteApp3, img_deleteApp4, img_deleteApp5;
    /**
     * Private "iControl" store for the slot packages; every read defaults to "", so a missing key
     * and a cleared slot look the same.
     */
    private SharedPreferences sharedPreferences;
    private UltilControl ultilControl;
    /**
     * Target of the next grid pick: 1 to 5 names a slot to overwrite, and 0 means the first empty
     * slot in the order 1, 2, 4, 5, 3. Nothing resets it after a pick, so a later pick reuses the
     * last value set by a tap or long press.
     */
    private int positionLongClick = 0;
    private ShowAppToSeclectAdapter showappAdapter;
    /**
     * Launchable apps loaded once in initViews and shown by the grid adapter; apps installed later
     * do not appear until a new instance is built.
     */
    private List<ItemAppModel> listApp;
    private PreferencespManager preferencespMng;
    private List<String> listPackageApp = new ArrayList<>();
    /**
     * The five slot icons in slot order, filled by addShakeViews and walked by both shake methods.
     */
    private List<View> listImageShake = new ArrayList<>();


    /**
     * Each constructor inflates right away, so the view is fully wired as soon as it is created,
     * whatever the call path.
     */
    public FunctionMelnerixLayout(Context context) {
        super(context);
        getUIFromXML();
    }

    public FunctionMelnerixLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getUIFromXML();
    }

    public FunctionMelnerixLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getUIFromXML();
    }


    /**
     * Inflating with attachToRoot true makes the layout's children children of this view;
     * initViews must come after it, because its findViewById calls can only find views once they
     * are inflated.
     */
    public void getUIFromXML() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_page_function_layout, this, true);
        initViews();
    }

    public void initViews() {
        imgSlideUpArrow = (ImageView) findViewById(R.id.img_layout_slideup_arrow);
        cbxWifi = (CheckBox) findViewById(R.id.ckb_layout_slideup_wifi);
        cbxBlutooth = (CheckBox) findViewById(R.id.ckb_layout_slideup_bluetooth);
        cbxMute = (CheckBox) findViewById(R.id.ckb_layout_slideup_mute);
        cbxOrientation = (CheckBox) findViewById(R.id.ckb_layout_slideup_orientation);
        imgFlash = (ImageView) findViewById(R.id.imv_layout_slideup_flash);
        imgTimer = (ImageView) findViewById(R.id.imv_layout_slideup_timmer);
        imgCaculator = (ImageView) findViewById(R.id.imv_layout_slideup_calculator);
        imgCameraSlide = (ImageView) findViewById(R.id.imv_layout_slideup_camera);
        skb_layout_slideup_brightness = (SeekBar) findViewById(R.id.skb_layout_slideup_brightness);
        img_app1 = (CircularImageView) findViewById(R.id.img_app1);
        img_app2 = (CircularImageView) findViewById(R.id.img_app2);
        img_app3 = (CircularImageView) findViewById(R.id.img_app3);
        img_app4 = (CircularImageView) findViewById(R.id.img_app4);
        img_app5 = (CircularImageView) findViewById(R.id.img_app5);
        rlt_app1 = (RelativeLayout) findViewById(R.id.rlt_app1);
        rlt_app2 = (RelativeLayout) findViewById(R.id.rlt_app2);
        rlt_app3 = (RelativeLayout) findViewById(R.id.rlt_app3);
        rlt_app4 = (RelativeLayout) findViewById(R.id.rlt_app4);
        rlt_app5 = (RelativeLayout) findViewById(R.id.rlt_app5);
        img_deleteApp1 = (ImageView) findViewById(R.id.img_deleteApp1);
        img_deleteApp2 = (ImageView) findViewById(R.id.img_deleteApp2);
        img_deleteApp3 = (ImageView) findViewById(R.id.img_deleteApp3);
        img_deleteApp4 = (ImageView) findViewById(R.id.img_deleteApp4);
        img_deleteApp5 = (ImageView) findViewById(R.id.img_deleteApp5);
        gr_showApp = (GridView) findViewById(R.id.gr_showApp);
        // Slot packages live in this named store, separate from the store behind preferencespMng,
        // which holds the night-mode flag.
        sharedPreferences = getContext().getSharedPreferences("iControl", Context.MODE_PRIVATE);
        ultilControl = new UltilControl(getContext());
        preferencespMng = new PreferencespManager(getContext());
        imgSlideUpArrow.setOnClickListener(this);
        cbxWifi.setOnCheckedChangeListener(this);
        cbxBlutooth.setOnCheckedChangeListener(this);
        cbxMute.setOnCheckedChangeListener(this);
        cbxOrientation.setOnCheckedChangeListener(this);
        imgFlash.setOnClickListener(this);
        imgTimer.setOnClickListener(this);
        imgCaculator.setOnClickListener(this);
        imgCameraSlide.setOnClickListener(this);
        img_app1.setOnClickListener(this);
        img_app2.setOnClickListener(this);
        img_app3.setOnClickListener(this);
        img_app4.setOnClickListener(this);
        img_app5.setOnClickListener(this);
        img_app1.setOnLongClickListener(this);
        img_app2.setOnLongClickListener(this);
        img_app3.setOnLongClickListener(this);
        img_app4.setOnLongClickListener(this);
        img_app5.setOnLongClickListener(this);
        img_deleteApp1.setOnClickListener(this);
        img_deleteApp2.setOnClickListener(this);
        img_deleteApp3.setOnClickListener(this);
        img_deleteApp4.setOnClickListener(this);
        img_deleteApp5.setOnClickListener(this);
        // The listener below passes progress unchanged to ultilControl.setBRIGHTNESS, so the
        // values it sends run from 11 up to this maximum of 255.
        skb_layout_slideup_brightness.setMax(255);
        // Must run after img_app1 to img_app5 are assigned above; an earlier call would fill the
        // shake list with nulls.
        addShakeViews();
        // The data-connection control has no field; it is wired by id only and handled in onClick.
        findViewById(R.id.ckb_layout_slideup_data_connect).setOnClickListener(this);

        skb_layout_slideup_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 10 is dropped. Dragging to 5 leaves the brightness as it was, so
                // this bar never sets a level below 11.
                if (progress > 10) {
                    ultilControl.setBRIGHTNESS(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        llnightshift = (LinearLayout) findViewById(R.id.ll_night_shift);
        txtnight = (TextView) findViewById(R.id.txt_night_shift);
        llnightshift.setOnClickListener(this);
        // The checked-change listeners are already attached, so each setChecked(true) here also
        // fires onCheckedChanged and calls the matching UltilControl setter with true if the box
        // was unchecked before.
        if (UltilControl.isWifiEnble(getContext())) {
            cbxWifi.setChecked(true);
        }
        if (UltilControl.isBluetooth()) {
            cbxBlutooth.setChecked(true);
        }
        if (UltilControl.isAutoOrientaitonEnable(getContext())) {
            cbxOrientation.setChecked(true);
        }
        if (UltilControl.isSilentEnable(getContext())) {
            cbxMute.setChecked(true);
        }
        // The adapter gets callbacksItemGridviewClicked, which is how a grid pick reaches this
        // view and writes into a slot.
        listApp = Utility.loadLaunchableApps(getContext());
        showappAdapter = new ShowAppToSeclectAdapter(listApp, getContext(), callbacksItemGridviewClicked);
        gr_showApp.setAdapter(showappAdapter);
        // Filled slots are restored in the order 1, 2, 5, 4, 3. setImageApp also makes each filled
        // slot's container visible, and empty slots keep the visibility the XML gives them.
        if (!sharedPreferences.getString("PACKAGE_APP_1", "").equalsIgnoreCase("")) {
            String name_package = sharedPreferences.getString("PACKAGE_APP_1", "");
            setImageApp(name_package, img_app1, rlt_app1);
        }

        if (!sharedPreferences.getString("PACKAGE_APP_2", "").equalsIgnoreCase("")) {
            String name_package = sharedPreferences.getString("PACKAGE_APP_2", "");
            setImageApp(name_package, img_app2, rlt_app2);
        }

        if (!sharedPreferences.getString("PACKAGE_APP_5", "").equalsIgnoreCase("")) {
            String name_package = sharedPreferences.getString("PACKAGE_APP_5", "");
            setImageApp(name_package, img_app5, rlt_app5);
        }
        if (!sharedPreferences.getString("PACKAGE_APP_4", "").equalsIgnoreCase("")) {
            String name_package = sharedPreferences.getString("PACKAGE_APP_4", "");
            setImageApp(name_package, img_app4, rlt_app4);
        }

        if (!sharedPreferences.getString("PACKAGE_APP_3", "").equalsIgnoreCase("")) {
            String name_package = sharedPreferences.getString("PACKAGE_APP_3", "");
            setImageApp(name_package, img_app3, rlt_app3);
            // A filled slot 3 reveals one more container: slot 4's if it is invisible, otherwise
            // slot 5's if that one is invisible.
            if (rlt_app4.getVisibility() == View.INVISIBLE) {
                rlt_app4.setVisibility(View.VISIBLE);
            } else if (rlt_app5.getVisibility() == View.INVISIBLE) {
                rlt_app5.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Precondition: mViewGroup holds this layout's parent. Closing ends a running shake.
     */
    public void closeLayout() {
        if (ShakeAnim.startAnim) {
            stopShakeAnim();
        }
        mViewGroup.removeView(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ckb_layout_slideup_data_connect:
                // FLAG_ACTIVITY_NEW_TASK is set because the start comes from the view's context,
                // which need not be an Activity.
                Intent intent_dataConnect = new Intent("android.settings.WIRELESS_SETTINGS");
                intent_dataConnect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent_dataConnect);
                // Sent after the settings screen starts, so the panel is told to close once the
                // user has left it.
                sendMessage();
                break;
            // A filled slot launches its app (if it is still installed with a launcher activity)
            // and closes the panel. An empty slot opens the app picker with the slot as target and
            // starts the shake.
            case R.id.img_app1:

                if (!sharedPreferences.getString("PACKAGE_APP_1", "").equalsIgnoreCase("")) {
                    // getLaunchIntentForPackage returns null when the package is no longer
                    // installed or has no launcher activity. In that case nothing starts, but the
                    // panel still closes and the slot keeps its package.
                    Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage((sharedPreferences.getString("PACKAGE_APP_1", "")));
                    if (LaunchIntent != null) {
                        getContext().startActivity(LaunchIntent);
                    }
                    sendMessage();
                    gr_showApp.setVisibility(View.GONE);
                    img_delete_invisible();
                    break;
                }
                // A plain tap on empty slot 1 makes slot 1 the target but leaves the delete badges
                // as they are, unlike a long press.
                positionLongClick = 1;
                gr_showApp.setVisibility(View.VISIBLE);
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_deleteApp1:
                // The key is set to "" rather than removed, which every read treats as empty.
                // commit writes synchronously, so the next getString already sees the cleared
                // slot.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("PACKAGE_APP_1", "");
                editor.commit();
                // The slot stays visible with the add icon, so a later tap on it opens the picker
                // again.
                rlt_app1.setVisibility(View.VISIBLE);
                img_app1.setImageResource(R.drawable.ic_add);
                img_delete_invisible();
                gr_showApp.setVisibility(View.GONE);
                if (ShakeAnim.startAnim) {
                    stopShakeAnim();
                }
                break;
            case R.id.img_app2:

                if (!sharedPreferences.getString("PACKAGE_APP_2", "").equalsIgnoreCase("")) {
                    Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage((sharedPreferences.getString("PACKAGE_APP_2", "")));
                    if (LaunchIntent != null) {
                        getContext().startActivity(LaunchIntent);
                    }
                    sendMessage();
                    gr_showApp.setVisibility(View.GONE);
                    img_delete_invisible();
                    break;
                }

                positionLongClick = 2;
                gr_showApp.setVisibility(View.VISIBLE);
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_deleteApp2:
                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                editor2.putString("PACKAGE_APP_2", "");
                editor2.commit();
                rlt_app2.setVisibility(View.VISIBLE);
                img_app2.setImageResource(R.drawable.ic_add);
                img_delete_invisible();
                gr_showApp.setVisibility(View.GONE);
                if (ShakeAnim.startAnim) {
                    stopShakeAnim();
                }
                break;
            case R.id.img_app3:

                if (!sharedPreferences.getString("PACKAGE_APP_3", "").equalsIgnoreCase("")) {
                    Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage((sharedPreferences.getString("PACKAGE_APP_3", "")));
                    if (LaunchIntent != null) {
                        getContext().startActivity(LaunchIntent);
                    }
                    sendMessage();
                    gr_showApp.setVisibility(View.GONE);
                    img_delete_invisible();
                    break;
                }
                // Slot 3's tap sets 0, not 3, so the pick goes to the first empty slot in the
                // order 1, 2, 4, 5, 3. For example, with slots 1 and 3 empty, tapping slot 3 and
                // picking an app writes PACKAGE_APP_1.
                positionLongClick = 0;
                gr_showApp.setVisibility(View.VISIBLE);
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_deleteApp3:
                SharedPreferences.Editor editor3 = sharedPreferences.edit();
                editor3.putString("PACKAGE_APP_3", "");
                editor3.commit();
                // Unlike the other delete cases, this one leaves rlt_app3's visibility unchanged.
                img_delete_invisible();
                img_app3.setImageResource(R.drawable.ic_add);
                gr_showApp.setVisibility(View.GONE);
                if (ShakeAnim.startAnim) {
                    stopShakeAnim();
                }
                break;
            case R.id.img_app4:
                if (!sharedPreferences.getString("PACKAGE_APP_4", "").equalsIgnoreCase("")) {
                    Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage((sharedPreferences.getString("PACKAGE_APP_4", "")));
                    if (LaunchIntent != null) {
                        getContext().startActivity(LaunchIntent);
                    }
                    sendMessage();
                    gr_showApp.setVisibility(View.GONE);
                    img_delete_invisible();
                    break;
                }
                positionLongClick = 4;
                gr_showApp.setVisibility(View.VISIBLE);
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_deleteApp4:
                SharedPreferences.Editor editor4 = sharedPreferences.edit();
                editor4.putString("PACKAGE_APP_4", "");
                editor4.commit();
                rlt_app4.setVisibility(View.VISIBLE);
                img_app4.setImageResource(R.drawable.ic_add);
                img_delete_invisible();
                gr_showApp.setVisibility(View.GONE);
                if (ShakeAnim.startAnim) {
                    stopShakeAnim();
                }
                break;
            case R.id.img_app5:
                if (!sharedPreferences.getString("PACKAGE_APP_5", "").equalsIgnoreCase("")) {
                    Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage((sharedPreferences.getString("PACKAGE_APP_5", "")));
                    if (LaunchIntent != null) {
                        getContext().startActivity(LaunchIntent);
                    }
                    sendMessage();
                    gr_showApp.setVisibility(View.GONE);
                    img_delete_invisible();
                    break;
                }
                positionLongClick = 5;
                gr_showApp.setVisibility(View.VISIBLE);
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_deleteApp5:
                SharedPreferences.Editor editor5 = sharedPreferences.edit();
                editor5.putString("PACKAGE_APP_5", "");
                editor5.commit();
                rlt_app5.setVisibility(View.VISIBLE);
                img_app5.setImageResource(R.drawable.ic_add);
                img_delete_invisible();
                gr_showApp.setVisibility(View.GONE);
                if (ShakeAnim.startAnim) {
                    stopShakeAnim();
                }
                break;
            case R.id.ll_night_shift:
                /// Night shift
                if (preferencespMng.getNightMode()) {

                    Intent stopService = new Intent(getContext(), ServiceNightService.class);
                    getContext().stopService(stopService);
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    preferencespMng.setNightMode(false);
                    txtnight.setText(" OFF");
                } else {
                    Intent startService = new Intent(getContext(), ServiceNightService.class);
                    getContext().startService(startService);
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    preferencespMng.setNightMode(true);
                    txtnight.setText(" ON");
                }

                break;
            case R.id.imv_layout_slideup_flash:
                // Opens the shared camera unless it is open, before the flash check. If opening
                // fails, for example because another app holds the camera, camera stays null.
                openCamera();
                // The torch is toggled only when the camera is open and the device reports a camera
                // flash. isFlashOn is tracked per layout instance, while the camera is static and
                // shared.
                if (camera != null && hasCameraFlash(getContext())) {
                    // The icon change is posted to the current thread's looper and runs after this
                    // click handler returns, while the torch switch just below happens at once.
                    if (isFlashOn) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                imgFlash.setImageResource(R.drawable.flash_off);
                            }
                        });
                        // isFlashOn is updated only after startFlashLight returns, so if it
                        // throws, the flag keeps its previous value.
                        startFlashLight(false);
                        isFlashOn = false;
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                imgFlash.setImageResource(R.drawable.flash_on);
                            }
                        });
                        startFlashLight(true);
                        isFlashOn = true;
                    }
                } else {
                    // Shown both when the camera could not be opened and when the device reports
                    // no flash feature.
                    Toast.makeText(getContext(), "no flash!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imv_layout_slideup_timmer:

                // Opens the system set-alarm screen in a new task, then closes the panel.
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                sendMessage();

                break;
            case R.id.imv_layout_slideup_calculator:
                try {
                    Intent intentCal = new Intent();
                    intentCal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentCal.setAction(Intent.ACTION_MAIN);
                    // startActivity throws when no app handles the calculator category, and the
                    // catch below turns that into a package-name search.
                    intentCal.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                    getContext().startActivity(intentCal);
                } catch (Exception e) {
                    // No calculator handles the category: fall back to the first installed package named like a calculator
                    final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                    PackageManager packageManager = getContext().getPackageManager();
                    List<PackageInfo> packs = packageManager.getInstalledPackages(0);

                    for (PackageInfo pi : packs) {
                        // Matching is a substring test on the lower-cased package name, so a
                        // package such as a.b.calculator matches. Only the first match, in
                        // getInstalledPackages order, is tried.
                        if (pi.packageName.toLowerCase().contains("calcul")) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("appName", pi.applicationInfo.loadLabel(packageManager));
                            map.put("packageName", pi.packageName);
                            items.add(map);
                        }
                    }
                    if (items.size() >= 1) {
                        String s = (String) items.get(0).get("packageName");
                        Intent i = packageManager.getLaunchIntentForPackage(s);
                        if (i != null) {
                            getContext().startActivity(i);
                        }
                    }
                }
                // The close message is sent whether or not any calculator was started.
                sendMessage();
                break;
            case R.id.imv_layout_slideup_camera:
                // The same UltilControl.stopCamera call that startFlashLight makes when turning
                // the torch off runs here, before the still-image camera intent starts.
                UltilControl.stopCamera();
                Intent intent_camera = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                intent_camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent_camera);
                sendMessage();
            // Camera handling falls through into default, which does nothing more.
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.img_app1:
                positionLongClick = 1;
                gr_showApp.setVisibility(View.VISIBLE);
                img_delete_visible();
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_app2:
                positionLongClick = 2;
                gr_showApp.setVisibility(View.VISIBLE);
                img_delete_visible();
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_app3:
                gr_showApp.setVisibility(View.VISIBLE);
                positionLongClick = 3;
                img_delete_visible();
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_app4:
                positionLongClick = 4;
                gr_showApp.setVisibility(View.VISIBLE);
                img_delete_visible();
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            case R.id.img_app5:
                positionLongClick = 5;
                gr_showApp.setVisibility(View.VISIBLE);
                img_delete_visible();
                if (!ShakeAnim.startAnim) {
                    startShakeAmin();
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on object identity to the matching UltilControl setter. It runs the same way
        // for user taps and for the setChecked(true) calls in initViews.
        if (buttonView == cbxWifi) {
            UltilControl.toggleWiFi(getContext(), isChecked);
        } else if (buttonView == cbxBlutooth) {
            UltilControl.setBluetooth(isChecked);
        } else if (buttonView == cbxOrientation) {
            UltilControl.setAutoOrientationEnabled(getContext(), isChecked);
        } else if (buttonView == cbxMute) {
            UltilControl.setSilentEnable(getContext(), isChecked);
        }
    }

    /**
     * Static, so every instance and the static openCamera share one Camera. openCamera reopens it
     * whenever it is null.
     */
    public static Camera camera;
    /**
     * Cached by openCamera on success only; startFlashLight reads fresh parameters instead of
     * using this.
     */
    static Camera.Parameters params;

    /**
     * Opens the camera unless it is already open and caches its parameters. An open failure is
     * swallowed and leaves camera null.
     */
    public static void openCamera() {

        if (camera == null) {
            try {
                camera = Camera.open();
                // If getParameters throws after open succeeds, camera stays set while params does
                // not change.
                params = camera.getParameters();
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * Asks the package manager for the camera-flash system feature. The boxed Boolean result
     * unboxes inside the caller's condition.
     */
    public Boolean hasCameraFlash(Context context) {
        return context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * show=true sets torch mode and starts a preview. show=false sets flash off, stops the
     * preview and releases the camera.
     */
    public void startFlashLight(boolean show) {
        // Unlike openCamera, this open is not caught, so a failure propagates to the caller.
        // onClick only calls this method after camera is non-null.
        if (camera == null) {
            camera = Camera.open();
        }

        // Reads the current parameters each time, so a flash-mode change is applied on top of the
        // camera's latest settings.
        Camera.Parameters p = camera.getParameters();
        if (show) {
            Log.i("info", "torch is turn on!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
            camera.setParameters(p);

            // startPreview needs a preview target set first, so a SurfaceTexture built on texture
            // name 0 serves as one. A failed setPreviewTexture is ignored and the preview is
            // started anyway.
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
                // Ignore
            }
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//关闭
            camera.setParameters(p);
            // The preview is stopped before UltilControl.stopCamera runs, matching the order it
            // was started in when the torch was turned on.
            camera.stopPreview();
            // The torch is off: let other apps have the camera until the next tap opens it again
            UltilControl.stopCamera();
        }

    }

    /**
     * Sends a LocalBroadcastManager broadcast with the action "closePanel", so only receivers in
     * this process registered for that action get it. The extra's text is fixed. Every action that
     * opens another screen calls this.
     */
    private void sendMessage() {
        Intent intent = new Intent("closePanel");
        intent.putExtra("closePanel", "This is my message!");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * An unknown package leaves icon null, which clears the image, yet the container is still made
     * visible. Icons with a minimum width above 144 go through Utility.resize, while one of 96,
     * for example, is used as is.
     */
    private void setImageApp(String name_package, ImageView img, RelativeLayout rlt) {
        Drawable icon = null;
        try {
            icon = getContext().getPackageManager().getApplicationIcon(name_package);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (icon != null && icon.getMinimumWidth() > 144) {
            icon = Utility.resize(icon, getContext());
        }
        img.setImageDrawable(icon);
        rlt.setVisibility(View.VISIBLE);


    }

    /**
     * Shows all five delete badges whether or not each slot holds an app.
     */
    private void img_delete_visible() {
        img_deleteApp1.setVisibility(View.VISIBLE);
        img_deleteApp2.setVisibility(View.VISIBLE);
        img_deleteApp3.setVisibility(View.VISIBLE);
        img_deleteApp4.setVisibility(View.VISIBLE);
        img_deleteApp5.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the badges' layout space, so hiding them does not shift the slots, whereas
     * the grid uses GONE and gives its space back.
     */
    private void img_delete_invisible() {
        img_deleteApp1.setVisibility(View.INVISIBLE);
        img_deleteApp2.setVisibility(View.INVISIBLE);
        img_deleteApp3.setVisibility(View.INVISIBLE);
        img_deleteApp4.setVisibility(View.INVISIBLE);
        img_deleteApp5.setVisibility(View.INVISIBLE);
    }

    /**
     * The grid adapter calls this with the picked package and its icon. positionLongClick decides
     * which slot receives it, and the grid is hidden in both branches.
     */
    ItemGridviewClicked callbacksItemGridviewClicked = new ItemGridviewClicked() {
        @Override
        public void itemGridviewClickedListenner(String name_package, Drawable icon) {
            // Example: slots 1 and 2 filled and 4 empty, so the pick lands in slot 4. If all five
            // slots are filled, no branch matches, nothing is saved and the shake keeps running.
            if (positionLongClick == 0) {
                gr_showApp.setVisibility(View.GONE);
                if (sharedPreferences.getString("PACKAGE_APP_1", "").equalsIgnoreCase("")) {
                    img_app1.setImageDrawable(icon);
                    rlt_app1.setVisibility(View.VISIBLE);
                    img_delete_invisible();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_1", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                } else if (sharedPreferences.getString("PACKAGE_APP_2", "").equalsIgnoreCase("")) {
                    img_app2.setImageDrawable(icon);
                    rlt_app2.setVisibility(View.VISIBLE);
                    img_delete_invisible();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_2", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                } else if (sharedPreferences.getString("PACKAGE_APP_4", "").equalsIgnoreCase("")) {
                    img_app4.setImageDrawable(icon);
                    rlt_app4.setVisibility(View.VISIBLE);
                    img_delete_invisible();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_4", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                } else if (sharedPreferences.getString("PACKAGE_APP_5", "").equalsIgnoreCase("")) {
                    img_app5.setImageDrawable(icon);
                    rlt_app5.setVisibility(View.VISIBLE);
                    img_delete_invisible();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_5", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                } else if (sharedPreferences.getString("PACKAGE_APP_3", "").equalsIgnoreCase("")) {
                    img_app3.setImageDrawable(icon);
                    rlt_app3.setVisibility(View.VISIBLE);
                    img_delete_invisible();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_3", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                }

            } else {

                // With an explicit target, the slot is overwritten whether it was empty or not.
                // Container visibility is left as it is, except that filling slot 4 reveals slot
                // 5.
                gr_showApp.setVisibility(View.GONE);
                if (positionLongClick == 1) {
                    img_app1.setImageDrawable(icon);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_1", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                    img_delete_invisible();

                } else if (positionLongClick == 2) {
                    img_app2.setImageDrawable(icon);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_2", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                    img_delete_invisible();

                } else if (positionLongClick == 3) {
                    img_app3.setImageDrawable(icon);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_3", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                    img_delete_invisible();

                } else if (positionLongClick == 4) {
                    img_app4.setImageDrawable(icon);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_4", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                    img_delete_invisible();
                    // Mirrors the restore in initViews, where a filled slot can reveal the next
                    // container.
                    if (rlt_app5.getVisibility() == View.INVISIBLE) {
                        rlt_app5.setVisibility(View.VISIBLE);
                    }

                } else if (positionLongClick == 5) {
                    img_app5.setImageDrawable(icon);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PACKAGE_APP_5", name_package);
                    editor.commit();
                    if (ShakeAnim.startAnim) {
                        stopShakeAnim();
                    }
                    img_delete_invisible();

                }
            }
        }
    };

    /**
     * Fills listImageShake in slot order, once, from initViews; a second call would add each icon
     * again.
     */
    private void addShakeViews() {
        listImageShake.add(img_app1);
        listImageShake.add(img_app2);
        listImageShake.add(img_app3);
        listImageShake.add(img_app4);
        listImageShake.add(img_app5);
    }

    /**
     * Shakes all five icons, filled or empty. Callers check ShakeAnim.startAnim first so a shake
     * that is already running is not started again.
     */
    private void startShakeAmin() {
        for (int i = 0; i < listImageShake.size(); i++) {
            ShakeAnim.shakeEternal(getContext(), listImageShake.get(i));
        }

    }

    /**
     * Stops the shake on all five icons. Callers check ShakeAnim.startAnim before calling, as
     * closeLayout, the delete cases and the grid callback do.
     */
    private void stopShakeAnim() {
        for (int i = 0; i < listImageShake.size(); i++) {
            ShakeAnim.stopShakeAnim(listImageShake.get(i));
        }

    }

}
