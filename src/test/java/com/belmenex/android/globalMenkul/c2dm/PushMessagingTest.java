/*
 * Feeds Firebase callbacks straight into the app's MessagingService. A message with a notification
 * body must post exactly one notification whose tap opens StarterActivity, and a data-only message
 * must add none. A new token must end up in BaseActivity, the preferences and the reminder server,
 * with the global topic subscribed.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.belmenex.android.globalMenkul.GCM.MessagingService;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.StarterActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.ReminderServer;

/** A push message becomes a notification opening the app; a new token is subscribed and sent. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest extends NewsAreaTestSupport {

    @Test
    public void messageShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        Bundle data = new Bundle();
        // Keys under gcm.notification. form the notification part of a RemoteMessage, so this
        // message carries a body to show.
        data.putString("gcm.notification.body", "THYAO 250,00 TL seviyesine ulasti");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("THYAO 250,00 TL seviyesine ulasti", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(StarterActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a data-only push (no notification part) shows nothing more
        Bundle dataOnly = new Bundle();
        dataOnly.putString("symbol", "THYAO");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // Still one: the first notification remains and the data-only message posted nothing.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsSubscribedAndSentWithDeviceIdUpdate() throws Exception {
        // A unique user id keeps this test's token entry on the server apart from any earlier one.
        BaseActivity.userId = "user-" + System.nanoTime();
        String token = "token-" + BaseActivity.userId;
        // the push service hands a new registration token to the app's messaging service
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
        // The server update is asynchronous, so the test polls until the server records a token
        // for this user before checking anything.
        waitFor(() -> ReminderServer.userToken(BaseActivity.userId) != null);

        assertEquals(token, BaseActivity.pushToken);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
        assertEquals(token, ReminderServer.userToken(BaseActivity.userId));
    }
}
