/*
 * Walks the app screen by screen in one Robolectric run, for at most twelve screens. Each screen
 * is built from the intent the previous one started. The main looper is then drained until that
 * screen starts another activity or a time limit passes. After that, the screen is drawn into a
 * PNG and logged.
 */
package com.belmenex.android.globalMenkul;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not part of the test run): starts the stand-in servers of
 * stubs/, runs the manifest's launcher activity under Robolectric and follows every screen it
 * opens, printing each one and saving a screenshot of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        stubs.server.StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Wait per screen in seconds, read from the system property start.seconds with a default
        // of 20; a screen that starts nothing within it is saved and ends the walk.
        long seconds = Long.getLong("start.seconds", 20);
        // The walk ends after screen 12, or as soon as a screen starts no activity and leaves
        // intent null.
        for (int screen = 1; intent != null && screen <= 12; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below only sees activities started by this screen.
            intent = null;
            long end = System.currentTimeMillis() + seconds * 1000;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Read from the application's shadow, so a start from any activity counts; reading
                // it also takes it off the queue.
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    // The pause gives background work time to post results before the next idle.
                    Thread.sleep(100);
                }
            }
            save(screen, activity);
        }
    }

    private static void save(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // For example, the first screen, if it is Login, becomes target/screens/1-Login.png unless
        // screens.dir points elsewhere.
        File out = new File(System.getProperty("screens.dir", "target/screens"), screen + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        // A window that was never laid out has zero size and createBitmap would throw, so no file
        // is written then, though the log line still names the path.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        System.out.println("SCREEN " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : "") + " -> " + out);
    }
}
