/*
 * Follows the service start-up chain from the notification listener. Creating the listener with
 * access granted records ACCESS, then starts the strip service followed by the smart-control
 * service; destroying the listener stops both in the same order. The test then creates the two
 * services from the recorded intents and counts the windows they add and remove. Finally it
 * restarts the strip in the same process and checks that the new strip answers a close broadcast.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.melnerix.inotification.notyios10.pro.service.ServiceSmartControlService;
import com.melnerix.inotification.notyios10.pro.service.StatusBarNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void listenerStartsStripAndBottomControl() {
        // Position bottom brings in the bottom handle, which is the third window counted below.
        Host.save().edit().putBoolean("CONTROL_NOW", true).putString("position_smartcontrol", "bottom").commit();
        Host.grantAccess();
        ServiceController<NotificationServiceStatusBariNoty> listener =
                Robolectric.buildService(NotificationServiceStatusBariNoty.class).create();
        assertTrue(Host.save().getBoolean("ACCESS", false));
        // Started-service intents are read in start order: the strip first, then the control
        // service.
        Intent strip = shadowOf(Host.app()).getNextStartedService();
        Intent control = shadowOf(Host.app()).getNextStartedService();
        assertEquals(StatusBarNotificationService.class.getName(), strip.getComponent().getClassName());
        assertEquals(ServiceSmartControlService.class.getName(), control.getComponent().getClassName());

        ServiceController<StatusBarNotificationService> stripService =
                Robolectric.buildService(StatusBarNotificationService.class, strip).create().startCommand(0, 1);
        ServiceController<ServiceSmartControlService> controlService =
                Robolectric.buildService(ServiceSmartControlService.class, control).create();
        Host.idle();
        View rltStatus = Host.find(R.id.rltStatus);
        View stripWindow = rltStatus.getRootView();
        int height = (int) Math.ceil(25 * Host.app().getResources().getDisplayMetrics().density);
        assertEquals(height, stripWindow.getLayoutParams().height);
        // the strip, its one-pixel screen probe and the bottom handle
        assertEquals(3, Host.windows().size());

        // Stop order mirrors start order, so the reads below expect the strip first.
        listener.destroy();
        assertEquals(StatusBarNotificationService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceSmartControlService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        stripService.destroy();
        controlService.destroy();
        // Destroying both services removes every window they added.
        assertEquals(0, Host.windows().size());

        // access turned off and on again in the same process: only the new strip hears a close
        Host.start();
        Host.openPanel();
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("closeNotification"));
        Host.idle();
        // The height falling back to the collapsed value shows that the restarted strip handled
        // the close.
        assertEquals(height, Host.find(R.id.rltStatus).getRootView().getLayoutParams().height);
    }
}
