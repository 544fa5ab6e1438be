/*
 * Stand-in for Firebase Instance ID (not served). The first request makes this installation's
 * registration token and, as the real service does for a new token, hands it to the app's
 * messaging service (FirebaseMessagingService.deliver). The token lives as long as the process.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            // The token here is random and lasts only as long as the process; Firebase gets it
            // from its servers and keeps it across restarts.
            final String newToken = "stand-in:" + UUID.randomUUID().toString().replace("-", "");
            token = newToken;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FirebaseMessagingService.deliver(ActivityThread.currentApplication(), newToken, null);
                }
            });
        }
        final String current = token;
        Task<InstanceIdResult> task = new Task<>();
        task.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
        return task;
    }
}
