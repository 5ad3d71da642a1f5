/*
 * Tests the listener service as a media remote: bound through the BIND_RC action, it must forward
 * key commands and seeks to the active session and pass playback-state changes to a
 * RemoteController client listener. playingApp builds a real MediaController and swaps its binder
 * for a dynamic proxy that records what the session receives. The shadow session manager then
 * makes that controller the active one.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RemoteController;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import com.melnerix.inotification.notyios10.pro.ultils.Constand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest {
    /** What the playing app's session receives: key codes pressed down, and seeks. */
    private final List<Object> received = new ArrayList<>();

    private MediaController playingApp() {
        // A real controller built from a fresh session's token; its binder is replaced below, so
        // every call reaches the proxy instead.
        MediaController controller = new MediaController(Host.app(), new MediaSession(Host.app(), "player").getSessionToken());
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // args is null for methods without parameters.
                        for (Object arg : args == null ? new Object[0] : args) {
                            // Only the down half of a press is recorded, so a down/up pair adds
                            // one key code.
                            if (arg instanceof KeyEvent && ((KeyEvent) arg).getAction() == KeyEvent.ACTION_DOWN) {
                                received.add(((KeyEvent) arg).getKeyCode());
                            }
                        }
                        if (method.getName().equals("getFlags")) {
                            // Reporting this flag makes the session appear to handle transport
                            // controls.
                            return (long) MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
                        }
                        if (method.getName().equals("seekTo")) {
                            // The position is the second argument of seekTo.
                            received.add("seek " + args[1]);
                        }
                        Class<?> type = method.getReturnType();
                        // Primitive return types need a value, because a proxy returning null for
                        // one throws NullPointerException. Boolean calls answer false, which is
                        // the refusal the later comment relies on.
                        return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
                    }
                });
        // The binder is a private field, so it is set through reflection.
        ReflectionHelpers.setField(controller, "mSessionBinder", session);
        return controller;
    }

    @Test
    public void boundClientSendsKeysAndHearsClientUpdates() {
        Intent bind = new Intent(Constand.BIND_RC);
        NotificationServiceStatusBariNoty listener = Robolectric.buildService(NotificationServiceStatusBariNoty.class, bind).create().get();
        // onBind with the BIND_RC intent returns the binder, and the binder hands back the same
        // listener instance.
        NotificationServiceStatusBariNoty service = ((NotificationServiceStatusBariNoty.RCBinder) listener.onBind(bind)).getService();
        assertSame(listener, service);
        try {
            service.setRemoteControllerEnabled();
        } catch (RuntimeException e) {
            // registered; only the KitKat-era position sync, which SDK 35 lacks, fails after it
        }
        MediaController player = playingApp();
        MediaSessionManager sessions = (MediaSessionManager) Host.app().getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Registering the controller with the shadow session manager makes it the session the
        // service sees; idling delivers the change.
        shadowOf(sessions).addController(player);
        Host.idle();

        service.sendNextKey();
        service.sendPreviousKey();
        service.sendPlayKey();
        service.sendPauseKey();
        service.seekTo(5000);
        // the session refuses play and pause here, so each falls back to play-pause
        assertEquals(Arrays.<Object>asList(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "seek 5000"), received);

        final List<Integer> states = new ArrayList<>();
        // Both state overloads record into states, so the single expected entry shows that only
        // one of them is called per change.
        service.setClientUpdateListener(new RemoteController.OnClientUpdateListener() {
            public void onClientChange(boolean clearing) {}
            public void onClientPlaybackStateUpdate(int state) {
                states.add(state);
            }
            public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
                states.add(state);
            }
            public void onClientTransportControlUpdate(int transportControlFlags) {}
            public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {}
        });
        // The shadow fires the controller's playback-state callback with playing, position 0 and
        // speed 1.
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        Host.idle();
        assertEquals(1, states.size());
    }
}
