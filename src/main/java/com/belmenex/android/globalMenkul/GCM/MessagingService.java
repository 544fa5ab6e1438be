/*
 * Shows push notifications and keeps the device's push token current with Firebase Cloud
 * Messaging. onMessageReceived turns any message that has a notification payload into a system
 * notification through showNotification. onNewToken saves the token in the default shared
 * preferences, subscribes to the "global" topic and sends a local "registrationComplete"
 * broadcast. When the token differs from BaseActivity.pushToken, it also updates that static
 * state, stores the token in the local database and reports it to the server on an
 * UpdateDeviceIdTask. The static notificationId counter is shared by every notification posted in
 * the process.
 */
package com.belmenex.android.globalMenkul.GCM;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.StarterActivity;

public class MessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    /**
     * Used both as the PendingIntent request code and as the notification ID, then incremented.
     * Each notification therefore gets its own slot instead of replacing the last one. Being
     * static, it starts again at 0 when the process restarts.
     */
    private static int notificationId;

    /**
     * Sends the request off the main thread, then passes the name of the returned entry to
     * BaseActivity.handleDeviceIdResponse on the main thread.
     */
    public class UpdateDeviceIdTask extends AsyncTask<String, String, com.belmenex.android.globalMenkul.model.NamedEntry>
    {
        com.belmenex.android.globalMenkul.c2dm.ReminderRequest request;

        public UpdateDeviceIdTask(String mode)
        {
            // BaseActivity.userId is read when the task is built, not when it runs, so a later
            // change to it does not affect this request.
            request = new com.belmenex.android.globalMenkul.c2dm.ReminderRequest(mode, BaseActivity.userId, "", "", 0);
        }

        @Override
        protected com.belmenex.android.globalMenkul.model.NamedEntry doInBackground(String... strings)
        {
            // Runs on the background thread; the varargs passed to execute are not used.
            return request.send();
        }

        @Override
        protected void onPostExecute(com.belmenex.android.globalMenkul.model.NamedEntry namedEntry)
        {
            super.onPostExecute(namedEntry);
            BaseActivity.handleDeviceIdResponse(namedEntry.getName());
        }
    }

    /**
     * Only called on API 26 and later. The channel ID must match the one given to the
     * NotificationCompat.Builder, or the notification is not shown on those versions.
     */
    @TargetApi(26)
    private void createNotificationChannel(NotificationManager notificationManager)
    {
        String appName = this.getString(R.string.app_name);
        String appDescription = this.getString(R.string.channel_description);
        NotificationChannel channel = new NotificationChannel("GLOBALMENKUL_CHANNEL_001", appName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(appDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // Android reads the array as alternating off/on durations in milliseconds, starting with a
        // wait: 100 ms off, 200 ms on, 300 ms off, and so on.
        channel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        notificationManager.createNotificationChannel(channel);
    }

    private void showNotification(String message)
    {
        Intent intent = new Intent(this, StarterActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StarterActivity forward and closes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A per-notification request code keeps each PendingIntent distinct, so an older
        // notification keeps its own intent; FLAG_ONE_SHOT lets it be used once (Android 12+ also
        // needs FLAG_IMMUTABLE).
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0. On older versions the channel ID
        // passed to the builder is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "GLOBALMENKUL_CHANNEL_001");
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setContentTitle(getString(R.string.strReminderTitle));
        // BigTextStyle lets a long message expand past the single line that setContentText shows.
        NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle();
        bigtext.bigText(message);
        notificationBuilder.setStyle(bigtext);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(sound);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(message);

        // Posted with the current counter before it is incremented, so the first notification uses
        // 0 and the next uses 1.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        notificationId++;
    }

    private void updateDeviceId()
    {
        new UpdateDeviceIdTask("UPDATEDEVICEIDX").execute();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Data-only messages carry no notification payload and are ignored here.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            showNotification(notification.getBody());
        }
    }

    @Override
    public void onNewToken(String newRegistrationID)
    {
        super.onNewToken(newRegistrationID);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Log.i("MyGcmListenerService", "GCM Registration Token received");
        // Runs again every time a token arrives. Repeating a topic subscription has no further
        // effect.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        prefs.edit().putBoolean("sentTokenToServer", true).apply();
        prefs.edit().putString("token", newRegistrationID).apply();

        // LocalBroadcastManager delivers the broadcast only to receivers registered in this
        // process.
        Intent registrationComplete = new Intent("registrationComplete");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);

        // The server update happens only when the token actually changed against the in-memory
        // copy. A repeat of the same token stops after the broadcast.
        if (!newRegistrationID.equals(BaseActivity.pushToken)) {
            Log.v("Token Refresh", "Token refreshed");
            BaseActivity.tokenRegistered = false;
            BaseActivity.pushToken = newRegistrationID;
            LocalDatabase databasehelper = new LocalDatabase(getApplicationContext());
            // Stores the new token in MMInfo, so the saved copy matches BaseActivity.pushToken
            // before the server is told about it.
            databasehelper.updateRow("MMInfo", 6, LocalDatabase.infoColumns,
                    new String[] { BaseActivity.pushToken }
            );

            // Runs asynchronously, and its result is handled by
            // BaseActivity.handleDeviceIdResponse.
            updateDeviceId();
        }
    }
}
