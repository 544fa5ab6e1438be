/*
 * Brings a market test to the screen under test the way a user gets there. Each test starts a feed
 * server and marks the app online. openPersonalPage seeds preferences and the local database, then
 * runs Login until it starts the data service and PersonalPage, and openDetailsScreen taps the
 * first table row to reach Details. The service controller is kept in a field so teardown can
 * destroy it, and every wait goes through waitUntil.
 */
package com.belmenex.android.globalMenkul.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import belmenex.main.View.MTXTable;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.server.FeedServer;

/** Shared set-up of the market-screen tests: the feed stand-in, the app's start up to my page, taps and waits. */
public abstract class MarketTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DataService> service;

    @Before
    public void startFeed() throws Exception {
        FeedServer.start();
        DefaultApplication.online = true;
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        rotate(Surface.ROTATION_0);
    }

    /** Turns the display, as the user turns the phone. */
    void rotate(int rotation) {
        shadowOf(((WindowManager) app.getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotation);
    }

    static void tap(View view, Rect r) {
        // Both events share the down time t and the up comes 50 ms later at the same point, so the
        // view sees one short press at the centre of r rather than two separate touches.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** My page with the symbol, then a tap on its row as a person opens the details. */
    Details openDetails(String symbol) throws Exception {
        return openDetailsScreen(symbol).get();
    }

    ActivityController<Details> openDetailsScreen(String symbol) throws Exception {
        PersonalPage page = openPersonalPage(symbol);
        MTXTable table = page.findViewById(R.id.MTXEffectTable);
        // Exactly one row whose second cell is no longer blank means the symbol's data has
        // arrived; tapping earlier could hit a missing or empty row.
        waitUntil(() -> table.getRowCount() == 1 && !table.getCellText(0, 1).trim().isEmpty());
        Rect r = new Rect();
        table.layoutRow(0, r);
        tap(table, r);
        // The tap only starts Details through an intent, so the test takes that intent from the
        // page's shadow and builds the activity from it, returning the controller so callers can
        // drive its lifecycle further.
        return Robolectric.buildActivity(Details.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** The app's start after the agreements: Login with a saved broker session -> cmd 60, 70 -> PersonalPage. */
    PersonalPage openPersonalPage(String... mySymbols) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agreement_seen", true).commit();
        LocalDatabase db = new LocalDatabase(app);
        db.padTables();
        db.updateRow("MMInfo", 14, LocalDatabase.infoColumns, new String[]{"session-1"});
        db.updateRow("MMInfo", 15, LocalDatabase.infoColumns, new String[]{"secret-1"});
        if (mySymbols.length > 0) {
            db.insertPersonalPages(mySymbols);
        }
        db.close();
        // The static key outlives a single test in the same JVM; clearing it keeps Login from
        // reusing a key left by an earlier test.
        BaseActivity.sessionKey = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Peeking leaves the service intent in place, so the next line can still take it and
        // create the service with it.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        service = Robolectric.buildService(DataService.class, shadowOf(app).getNextStartedService()).create();
        Intent next = waitForStartedActivity(login);
        assertEquals(PersonalPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalPage.class, next).setup().get();
    }

    static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent, so it must be captured in the same call that tests it.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 50 ms looper time plus a 50 ms sleep, so a condition gets about 30 s
        // of real time and 30 s of looper time before the test fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }
}
