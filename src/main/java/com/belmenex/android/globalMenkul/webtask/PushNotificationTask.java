/*
 * Sends one UPDATEDEVICEIDX reminder request in the background, built from BaseActivity's static
 * userId and deviceId together with an empty string and 0; the parameters passed to execute are
 * not read.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.c2dm.ReminderRequest;
import com.belmenex.android.globalMenkul.model.NamedEntry;

/**
 * Registers this device's push token for the user with the reminder service, so reminders reach
 * the device.
 */
public class PushNotificationTask extends AsyncTask<String, Void, NamedEntry> {

    @Override
    protected NamedEntry doInBackground(String... params) {
        return new ReminderRequest("UPDATEDEVICEIDX", BaseActivity.userId, BaseActivity.deviceId, "", 0).send();
    }
}
