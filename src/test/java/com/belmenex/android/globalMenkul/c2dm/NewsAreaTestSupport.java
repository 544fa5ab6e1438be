/*
 * Gives every news-area test a fresh start: servers started, an empty broadcast manager, an online
 * app with a fixed session and language, and a device id and push token unique to the run. waitFor
 * is the shared poll loop for results that arrive through the main looper.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Shared set-up of the news-area tests: stand-in servers, a started app, one device per test. */
public abstract class NewsAreaTestSupport {

    @Before
    public void startServersAndSession() throws Exception {
        stubs.server.StandIns.startAll();
        // a fresh broadcast manager: receivers of earlier tests' activities would read their own stale prefs
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, hence the null target object.
        instance.set(null, null);
        DefaultApplication.online = true;
        BaseActivity.sessionKey = "session-1";
        BaseActivity.languageIndex = 0;
        // Class name plus nanoTime makes each test's device new on the server, so its reminder
        // lists start empty.
        BaseActivity.deviceId = "device-" + getClass().getSimpleName() + "-" + System.nanoTime();
        BaseActivity.pushToken = "push-" + BaseActivity.deviceId;
    }

    /** Runs the main looper (where the web tasks report) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each pass, so one already true skips the wait; the
        // deadline is 20 s of wall time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met right at the deadline still passes and a
        // real timeout fails with a message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
