/*
 * Drives the messaging services and the connectivity receiver directly. A MESSAGING_EVENT started
 * on MyGcmListenerService must post a notification whose content intent opens MainActivity. An
 * INSTANCE_ID_EVENT on MyInstanceIDListenerService must save the current token. connectivityChange
 * sets the visible and launch flags in PrefsManager, sets the network state, broadcasts the change
 * and returns any activity started. The last test expects a launch only when the app is both
 * visible and online.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MessagingTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageShowsNotificationThatOpensMain() throws Exception {
        // The title and message extras become the notification's title and text.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/news").putExtra("title", "Sale").putExtra("message", "Half price today");
        // create() then startCommand() delivers the event as the system would.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // Read from the NotificationManager shadow, which keeps every notification posted so far.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The PendingIntent must start an activity, not send a broadcast or start a service.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // a second message keeps a notification of its own, and each opens MainActivity when tapped
        Robolectric.buildService(MyGcmListenerService.class, message.putExtra("title", "News")).create().startCommand(0, 1);
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // putExtra changed the same Intent, so the second message differs only in its title; two
        // notifications mean the second did not replace the first.
        assertEquals(2, shown.size());
        for (Notification each : shown) {
            // send() fires the pending intent, and the application shadow records one started
            // activity per notification, consumed just below.
            each.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tokenRefreshSavesToken() {
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = new PrefsManager(app).getGcmRegId();
        assertNotNull(token);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
    }

    /** Sends the connectivity broadcast and answers what UpdateReceiver started. */
    Intent connectivityChange(boolean connected, boolean visible) {
        PrefsManager session = new PrefsManager(app);
        // Visibility is set and the launch flag cleared before the broadcast, so only these and
        // the network decide the outcome.
        session.setAppVisible(visible);
        session.setAppLaunch(false);
        // The network is either connected Wi-Fi or no active network at all (null).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper; idling it delivers the broadcast before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The launch flag must be set exactly when an activity was started.
        assertEquals(started != null, session.getAppLaunch());
        return started;
    }

    @Test
    public void backOnlineRelaunchesMainOnlyWhenVisible() {
        Intent main = connectivityChange(true, true);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Starting an activity from a receiver needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP returns to
        // an existing MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // Online but not visible starts nothing, and visible but offline starts nothing either.
        assertNull(connectivityChange(true, false));
        assertNull(connectivityChange(false, true));
    }
}
