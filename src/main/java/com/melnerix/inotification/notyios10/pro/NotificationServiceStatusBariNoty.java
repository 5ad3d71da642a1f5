/*
 * Runs as a notification listener that mirrors the device's active notifications to other parts of
 * the same app and exposes media transport control through a bound interface. A new notification
 * triggers a "list_notipro" command broadcast on the shared
 * "com.noti.NOTIFICATION_LISTENER_SERVICE" action, which this service's own receiver picks up. The
 * receiver then runs a background task that snapshots every active notification into
 * NotificationModel objects and broadcasts the list back under "seri_notipro". The same receiver
 * also cancels single or all notifications on request. Clients that bind with the RC_CONTROL
 * action get the service instance, which registers the RemoteController and forwards its playback
 * callbacks to one external listener. The "SAVE" preferences record whether access is currently
 * granted, so other code can tell if the listener is alive.
 */
package com.melnerix.inotification.notyios10.pro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.melnerix.inotification.notyios10.pro.models.NotificationModel;
import com.melnerix.inotification.notyios10.pro.service.ServiceSmartControlService;
import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationServiceStatusBariNoty extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
    // artwork bitmap resolution
    private static final int BITMAP_WIDTH = 1024;
    /**
     * Application context set in onCreate; every AudioManager lookup and the RemoteController are
     * built from it, so nothing here may run before onCreate.
     */
    Context mContext;
    private static final int BITMAP_HEIGHT = 1024;
    /**
     * Holds at most one listener; a new call to setClientUpdateListener replaces it, and while it
     * is null every RemoteController callback is dropped.
     */
    private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;
    /**
     * Created at the end of onCreate but only receives media updates after
     * setRemoteControllerEnabled registers it with AudioManager.
     */
    private RemoteController mRemoteController;
    private NLServiceReceiver nlServiceReceiver;
    /**
     * Assigned only inside saveStatusNoti, so it stays null until onCreate has called that method.
     */
    private SharedPreferences sharedPreferences;
    private boolean access;

    private Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        nlServiceReceiver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
        // Only senders holding this app's signature permission may list or cancel notifications
        registerReceiver(nlServiceReceiver, filter, getPackageName() + ".permission.NOTIFICATION_COMMAND", null);

        // Kept in a field so the same Intent starts the status bar service here.
        intent = new Intent(this, StatusBarNotificationService.class);

        // Must run before the CONTROL_NOW check below, because it is what assigns
        // sharedPreferences; reading the flag first would throw a NullPointerException.
        saveStatusNoti(true, false);

        startService(intent);
        if (sharedPreferences.getBoolean("CONTROL_NOW", false)) {
            // Any stored value other than "bottom" (compared without case), including the default
            // "top", takes the broadcast branch instead of starting the smart control service.
            final String positionSmartControl = sharedPreferences.getString("position_smartcontrol", "top");
            if (positionSmartControl.equalsIgnoreCase("bottom")) {
                startService(new Intent(this, ServiceSmartControlService.class));
            } else {
                sendhideListControl(true);
            }

        }
        mRemoteController = new RemoteController(mContext, this);
    }

    /**
     * Writes the ACCESS flag under the "SAVE" file; the stop path also resets CONTROL to false.
     * apply() writes to disk in the background, but later reads through the same SharedPreferences
     * see the new values at once.
     */
    private void saveStatusNoti(boolean isTrue, boolean isStopService) {
        if (!isStopService) {
            sharedPreferences = getSharedPreferences("SAVE", Context.MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ACCESS", isTrue);
            editor.apply();
        } else {
            sharedPreferences = getSharedPreferences("SAVE", Context.MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ACCESS", isTrue);
            editor.putBoolean("CONTROL", false);
            editor.apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is unregistered before the flags are cleared and the helper services are
        // stopped, so no media callbacks arrive while the service winds down.
        setRemoteControllerDisabled();
        // Marks access as lost (ACCESS false) and clears CONTROL, which onUnbind and other readers
        // of "SAVE" rely on.
        saveStatusNoti(false, true);
        unregisterReceiver(nlServiceReceiver);
        stopService(new Intent(this, StatusBarNotificationService.class));
        stopService(new Intent(this, ServiceSmartControlService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Goes through this service's own NLServiceReceiver, which rebuilds and rebroadcasts the
        // whole notification list rather than sending only the new entry; setPackage keeps the
        // broadcast inside this app.
        Intent i = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        i.putExtra("command_notifull", "list_notipro");
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * set the current RemoteController to receive notifications
     */
    public void setRemoteControllerEnabled() {
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // registerRemoteController returns false when the system refuses the controller, for
        // example when this listener is not enabled; this is turned into an unchecked exception
        // for the caller to handle.
        if (!audioManager.registerRemoteController(mRemoteController)) {
            throw new RuntimeException("Error while registering RemoteController!");
        }
        // Asks for artwork of at most 1024x1024 pixels in metadata updates.
        mRemoteController.setArtworkConfiguration(BITMAP_WIDTH, BITMAP_HEIGHT);
        // Goes through reflection, so any hidden-API mismatch on the device surfaces here as a
        // RuntimeException after registration has already succeeded.
        setSynchronizationMode(mRemoteController, RemoteController.POSITION_SYNCHRONIZATION_CHECK);
    }


    /**
     * Disable the current RemoteController to NOT receive notifications
     */
    public void setRemoteControllerDisabled() {
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterRemoteController(mRemoteController);
    }

    /**
     * Add a RemoteController.OnClientUpdateListener
     */
    public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        mExternalClientUpdateListener = listener;
    }

    /**
     * simulate a press on the next media key
     */
    public void sendNextKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * simulate a press on the previous media key
     */
    public void sendPreviousKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * simulate a press on the pause media key
     */
    public void sendPauseKey() {
        // Some players ignore the plain PAUSE key; when either half of that key press fails, the
        // toggle key is sent as a fallback.
        if (!sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE)) {
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
    }

    /**
     * simulate a press on the play media key
     */
    public void sendPlayKey() {
        // Same fallback as sendPauseKey: PLAY_PAUSE is tried only when PLAY reports failure.
        if (!sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY)) {
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
    }

    /**
     * Query the estimated media position.
     *
     * @return an estimation of the current media position in ms, or a negative value if not available.
     */
    public long getEstimatedPosition() {
        return mRemoteController.getEstimatedMediaPosition();
    }

    /**
     * Seeks to a media position.
     *
     * @param ms The position to seek to, in ms
     */
    public void seekTo(long ms) {
        mRemoteController.seekTo(ms);
    }

    /**
     * Update the synchronization mode used by the media playback position framework.
     *
     * @param synchronizationMode either POSITION_SYNCHRONIZATION_CHECK or POSITION_SYNCHRONIZATION_NONE
     */
    private void setSynchronizationMode(RemoteController rc, int synchronizationMode) {
        // Only the two RemoteController constants pass; any other int fails fast before any
        // reflection is attempted.
        if (synchronizationMode != RemoteController.POSITION_SYNCHRONIZATION_NONE &&
                synchronizationMode != RemoteController.POSITION_SYNCHRONIZATION_CHECK) {
            throw new IllegalArgumentException("Unknown synchronization mode " + synchronizationMode);
        }
        Class<?> iRemoteControlDisplayClass;
        try {
            // IRemoteControlDisplay is a hidden framework interface, so it can only be reached by
            // name; it is needed as the parameter type when looking up the AudioManager method.
            iRemoteControlDisplayClass = Class.forName("android.media.IRemoteControlDisplay");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }
        Method remoteControlDisplayWantsPlaybackPositionSyncMethod;
        try {
            remoteControlDisplayWantsPlaybackPositionSyncMethod =
                    AudioManager.class.getDeclaredMethod("remoteControlDisplayWantsPlaybackPositionSync",
                            iRemoteControlDisplayClass, Boolean.TYPE);
            remoteControlDisplayWantsPlaybackPositionSyncMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it" +
                    " with reflection");
        }
        Object rcDisplay;
        try {
            // mRcd is RemoteController's private display object; it is read from the
            // mRemoteController field and passed as the first argument of the hidden AudioManager
            // call.
            Field field = RemoteController.class.getDeclaredField("mRcd");
            field.setAccessible(true);
            rcDisplay = field.get(mRemoteController);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Field mRcd doesn't exist, can't access it" +
                    " with reflection");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Field mRcd can't be accessed - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            // The cast checks at run time that the field value implements IRemoteControlDisplay
            // before invoke; each reflection failure becomes a RuntimeException with its own
            // message.
            remoteControlDisplayWantsPlaybackPositionSyncMethod.invoke(am, iRemoteControlDisplayClass.cast(rcDisplay), true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation" +
                    " failure - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation" +
                    " failure - invalid arguments");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation" +
                    " failure - invalid invocation target");
        }
    }


    /**
     * Sends one full key press as a down event followed by an up event and reports success only if
     * both sends returned true; for example, down true and up false gives false.
     */
    private boolean sendKeyEvent(int keyCode) {
        boolean res;
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        res = mRemoteController.sendMediaKeyEvent(keyEvent);
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // the key-up event is always sent, even if key-down failed
        res = mRemoteController.sendMediaKeyEvent(keyEvent) && res;
        return res;
    }

    @Override
    public void onClientChange(boolean clearing) {
        // Each RemoteController callback in this group is passed unchanged to the external
        // listener when one is set, and is otherwise ignored.
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientChange(clearing);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (mExternalClientUpdateListener != null) {
            mExternalClientUpdateListener.onClientMetadataUpdate(metadataEditor);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (mExternalClientUpdateListener != null) {
            mExternalClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (mExternalClientUpdateListener != null) {
            mExternalClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Only this action gets the local RCBinder; any other bind, including the system's, falls
        // through to the listener binder, which the notification listener framework needs to
        // deliver notifications.
        if ("com.melnerix.inotification.notyios10.pro.BIND_RC_CONTROL_SERVICE".equals(intent.getAction())) {
            return mBinder;
        } else {
            return super.onBind(intent);
        }
    }
    private IBinder mBinder = new RCBinder();
    /**
     * Lets a client in the same process get the running service and call its media methods
     * directly.
     */
    public class RCBinder extends Binder {
        public NotificationServiceStatusBariNoty getService() {
            return NotificationServiceStatusBariNoty.this;
        }
    }

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a command, such as the "seri_notipro" list this service sends,
            // are ignored here.
            String command = intent.getStringExtra("command_notifull");
            if (command != null) {
                if (command.equalsIgnoreCase("clear_notipro")) {
                    String packNoty = intent.getStringExtra("packager_notipro");
                    // Before Lollipop notifications are cancelled by package, tag and id,
                    // afterwards by key; the sender must send the matching form in "idNotyRemove".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // The id arrives as a String; a missing or non-numeric value makes
                        // parseInt throw inside onReceive. The tag is passed as null, so only an
                        // untagged notification with that id matches.
                        int id = Integer.parseInt(intent.getStringExtra("idNotyRemove"));
                        cancelNotification(packNoty, null, id);
                    } else {
                        String key = intent.getStringExtra("idNotyRemove");
                        cancelNotification(key);
                    }

                } else if (command.equalsIgnoreCase("list_notipro")) {
                    // The snapshot is built off the main thread; its result is broadcast from
                    // onPostExecute.
                    new GetObjectNotiAsyn().execute();


                } else if (command.equalsIgnoreCase("clear_all_notipro")) {
                    cancelAllNotifications();
                }
            }
        }
    }

    private void sendMessage() {
        Intent intent = new Intent("mOnStartCommand");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // The status bar service is stopped only when ACCESS is already false, that is, after
        // onDestroy has run; the smart control service is always stopped.
        if (!sharedPreferences.getBoolean("ACCESS", false)) {
            mContext.stopService(new Intent(mContext, StatusBarNotificationService.class));
        }
        mContext.stopService(new Intent(mContext, ServiceSmartControlService.class));
        return super.onUnbind(intent);
    }

    private Drawable resize(Drawable image) {
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 40, 40, false);
        return new BitmapDrawable(mContext.getResources(), bitmapResized);
    }

    /**
     * Local broadcast, so only receivers inside this process see the "hideListControl" flag.
     */
    private void sendhideListControl(boolean status) {
        Intent intent = new Intent("hideListControl");
        intent.putExtra("hideListControl", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    class GetObjectNotiAsyn extends AsyncTask<Void, Void, ArrayList<NotificationModel>> {

        @Override
        protected ArrayList<NotificationModel> doInBackground(Void... params) {
            // Each task builds its own list, so an overlapping task can't change the one being sent
            ArrayList<NotificationModel> models = new ArrayList<>();
            // getActiveNotifications is read on the worker thread; each entry becomes one model,
            // filled as far as its data allows.
            for (StatusBarNotification sbn : getActiveNotifications()) {
                NotificationModel model = new NotificationModel();
                model.setPendingIntent(sbn.getNotification().contentIntent);
                model.setTime(sbn.getPostTime());
                model.setTagNoty(sbn.getTag());
                model.setPakage(sbn.getPackageName());
                // The identifier stored matches what the "clear_notipro" command expects on the
                // same API level: id before Lollipop, key from Lollipop on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    model.setIdNoty(sbn.getId());
                } else {
                    model.setKeyNoty(sbn.getKey());
                }

                model.setIsDelete(sbn.isClearable());
                try {
                    if (sbn.getNotification() != null) {
                        if (sbn.getNotification().extras != null) {
                            // When there is no text extra, the notification's contentView is kept
                            // instead so the receiver can still render something; the title is
                            // read on its own either way.
                            if (sbn.getNotification().extras.get(Notification.EXTRA_TEXT) != null) {
                                model.setName(sbn.getNotification().extras.get(Notification.EXTRA_TEXT).toString());
                            } else {
                                RemoteViews view = sbn.getNotification().contentView;
                                if (view != null) {
                                    model.setRemoteView(view);
                                }
                            }
                            if (sbn.getNotification().extras.get(Notification.EXTRA_TITLE) != null) {
                                model.setTitle(sbn.getNotification().extras.get(Notification.EXTRA_TITLE).toString());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A context for the posting package is needed because the small icon is a resource
                // id in that package's resources, not in this app's.
                Context remotePackageContext = null;
                try {
                    remotePackageContext = getApplicationContext().createPackageContext(sbn.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An app whose context can't be made gives no icon; the large icon is still used
                Drawable icon = remotePackageContext == null ? null : remotePackageContext.getResources().getDrawable(sbn.getNotification().icon);
                // The large icon is preferred over the small one when the notification provides
                // it.
                if (sbn.getNotification().largeIcon != null) {

                    Bitmap bitmapdeco = sbn.getNotification().largeIcon;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality 5 of 100 compresses heavily, keeping each byte array small
                    // since the whole list travels in one broadcast Intent; transparency is lost
                    // because JPEG has no alpha.
                    bitmapdeco.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                    byte[] bytes = stream.toByteArray();
                    model.setImaBitmap(bytes);
                } else {
                    ByteArrayOutputStream stream = null;
                    try {
                        Bitmap bitmapdeco;
                        if (icon instanceof BitmapDrawable) {
                            bitmapdeco = ((BitmapDrawable) icon)
                                    .getBitmap();

                        } else {
                            // Non-bitmap drawables are rasterised at their intrinsic size; a
                            // drawable with no intrinsic size (-1) makes createBitmap throw, and a
                            // null icon throws as well, and either exception is caught so the
                            // model just has no image.
                            bitmapdeco = Bitmap
                                    .createBitmap(
                                            icon.getIntrinsicWidth(),
                                            icon.getIntrinsicHeight(),
                                            Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapdeco);
                            icon.setBounds(0, 0, canvas.getWidth(),
                                    canvas.getHeight());
                            icon.draw(canvas);
                        }

                        stream = new ByteArrayOutputStream();
                        bitmapdeco.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                        byte[] bytes = stream.toByteArray();
                        model.setImaBitmap(bytes);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                // Inserting at index 0 reverses the order returned by getActiveNotifications in
                // the list that is sent.
                models.add(0, model);
            }
            return models;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationModel> models) {
            super.onPostExecute(models);
            // Runs on the main thread and reuses the listener action with only a "seri_notipro"
            // extra, so this service's own receiver ignores it while other receivers in the
            // package get the list.
            Intent i = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
            i.putParcelableArrayListExtra("seri_notipro", models);
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
    }

}
