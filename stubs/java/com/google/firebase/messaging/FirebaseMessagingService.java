/*
 * Stand-in for Firebase's FirebaseMessagingService (not served). deliver() plays the part of the
 * push service: it makes the app's messaging service (the one the manifest registers for
 * com.google.firebase.MESSAGING_EVENT) and hands it a new token or a message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands a new token (when token is not null) or a message to the app's messaging service. */
    public static void deliver(Context context, String token, RemoteMessage message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            try {
                // Built by reflection and run on the caller's thread in this stub; Firebase's
                // service is started by the system and calls onMessageReceived on a background
                // thread.
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                if (token != null) {
                    service.onNewToken(token);
                } else {
                    service.onMessageReceived(message);
                }
                service.onDestroy();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e("FirebaseMessaging", "no messaging service " + info.serviceInfo.name, e);
            }
        }
    }
}
