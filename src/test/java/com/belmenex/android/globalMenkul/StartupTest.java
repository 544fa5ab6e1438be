/*
 * Drives startup through the manifest's launcher activity and through GlobalPhoneConfigTask, with
 * StaticConfigServer serving the config. Before each test the server is started, publishing, with
 * no key left out. Waits idle the main looper in 50 ms steps up to 200 times, about 10 s. The
 * tests cover where config values come from (served, saved file or bundled resource), the price
 * step bands and ServerType codes.
 */
package com.belmenex.android.globalMenkul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.network.task.GlobalPhoneConfigTask;
import app.trade.model2.InstrumentType;

import com.belmenex.android.globalMenkul.DefaultApplication.ServerType;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.Login;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StaticConfigServer;

/** The start through StarterActivity, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The application context; the first test checks that it is DefaultApplication.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StaticConfigServer.start();
        StaticConfigServer.setPublished(true);
        StaticConfigServer.setMissingKey(null);
    }

    @Test
    public void launcherLoadsServedConfigAndOpensLoginOnce() throws Exception {
        assertTrue(context instanceof DefaultApplication);
        Activity starter = launch();

        assertEquals(Login.class.getName(), waitForStartedActivity(starter).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After a further idle no second activity has been started, so Login opens only once.
        assertNull(shadowOf(starter).getNextStartedActivity());
        assertTrue(starter.isFinishing());
        // values only the served config has (the bundled copy has no evening session)
        assertEquals(3, DefaultApplication.getSubscriptionLevel());
        assertTrue(DefaultApplication.isAllowedSymbol(StaticConfigServer.AFTER_HOURS_MARKETS[0]));
        assertEquals(StaticConfigServer.VIOP_PRICE_TYPES.length, DefaultApplication.viopPriceTypes.size());
        // With no instrument, a price of 60 takes the served config's step 0.05.
        assertEquals(0.05, DefaultApplication.getStepForPrice(null, 60), 1e-9);
    }

    @Test
    public void offlineStartShowsRetryDialogUntilConnected() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before Retry is pressed.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity starter = launch();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message must match the text at index 48 for one of the languages.
        assertTrue(Arrays.asList(BaseActivity.translations[48]).contains(shadowOf(dialog).getMessage().toString()));
        assertNull(shadowOf(starter).getNextStartedActivity());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Pressing the positive button after the network is back goes on to Login.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), waitForStartedActivity(starter).getComponent().getClassName());
    }

    @Test
    public void configFallsBackToSavedCopyThenBundledOne() throws Exception {
        StaticConfigServer.setPublished(false);
        String bundled = read(context.getResources().openRawResource(R.raw.global_phone));

        // With no saved file and nothing served, the bundled config applies, giving subscription
        // level 1.
        context.deleteFile("global_phone.txt");
        runConfigTask();
        assertEquals(1, DefaultApplication.getSubscriptionLevel());
        // the bundled copy is saved, and saved again as applied (read line by line)
        assertEquals(bundled.replaceAll("\r?\n", ""), read(context.openFileInput("global_phone.txt")));

        try (OutputStream out = context.openFileOutput("global_phone.txt", 0)) {
            // Raising nasdaqVersion in the saved file raises getSubscriptionLevel to 2, so the
            // level follows that field here.
            out.write(bundled.replace("\"nasdaqVersion\": 1", "\"nasdaqVersion\": 2").getBytes("UTF-8"));
        }
        runConfigTask();
        assertEquals(2, DefaultApplication.getSubscriptionLevel());

        // a served config without a required list: the saved copy is applied over the part read
        StaticConfigServer.setPublished(true);
        // Served without priceTypes, the level stays 2 from the saved copy.
        StaticConfigServer.setMissingKey("priceTypes");
        runConfigTask();
        assertEquals(2, DefaultApplication.getSubscriptionLevel());
        StaticConfigServer.setPublished(false);

        // a symbol type the app does not know (W) is skipped; the known ones still get their bands
        try (OutputStream out = context.openFileOutput("global_phone.txt", 0)) {
            // An entry of type W is put at the front of priceSteps.
            out.write(bundled.replace("\"priceSteps\": [", "\"priceSteps\": [{\"symbolType\":\"W\",\"steps\":[{\"lowLimit\":\"0\",\"step\":0.01}]},").getBytes("UTF-8"));
        }
        runConfigTask();
        assertTrue(DefaultApplication.marketMap.containsKey(InstrumentType.S));
    }

    @Test
    public void priceStepBands() {
        ArrayList<HashMap<String, Object>> bands = new ArrayList<>();
        // Lower limits 0, 20 and 50 with steps 0.01, 0.02 and 0.05.
        double[][] limitsAndSteps = {{0, 0.01}, {20, 0.02}, {50, 0.05}};
        for (double[] band : limitsAndSteps) {
            HashMap<String, Object> row = new HashMap<>();
            // lowLimit is stored as a string and step as a double, the same types the parsed
            // config holds.
            row.put("lowLimit", String.valueOf(band[0]));
            row.put("step", band[1]);
            bands.add(row);
        }
        DefaultApplication.priceSteps = new HashMap<>();
        DefaultApplication.priceSteps.put("S", bands);

        // no instrument: the S bands; a price on a limit belongs to the lower band ...
        assertEquals(0.01, DefaultApplication.getStepForPrice(null, 20), 0);
        assertEquals(0.01, DefaultApplication.getStepForPriceBound(null, 20, false), 0);
        // ... or to the upper one when the lower end is inclusive
        assertEquals(0.02, DefaultApplication.getStepForPriceBound(null, 20, true), 0);
        // beyond the last limit (and below the first) the last band's step
        assertEquals(0.05, DefaultApplication.getStepForPrice(null, 1000), 0);
        assertEquals(0.05, DefaultApplication.getStepForPriceBound(null, -1, true), 0);
    }

    @Test
    public void serverTypeFromCode() {
        // Code 3 maps to delayed stocks with instant VIOP, and 0 to ServerTypeNA.
        assertEquals(ServerType.ServerTypeStockDelayedViopInstant, ServerType.fromCode(3));
        assertEquals(ServerType.ServerTypeNA, ServerType.fromCode(0));
    }

    /** Starts the launcher activity of the manifest with its launch intent. */
    private Activity launch() throws Exception {
        // The activity class comes from the manifest's launch intent rather than being named here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, each one after idling the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        fail("no screen was started");
        return null;
    }

    private void runConfigTask() throws InterruptedException {
        boolean[] done = new boolean[1];
        // The callback stores the task's result. A false result fails the assertion below just as
        // a timeout does.
        new GlobalPhoneConfigTask(context, value -> done[0] = value).execute();
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done[0]);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole stream and closes it, then decodes it as UTF-8.
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }
}
