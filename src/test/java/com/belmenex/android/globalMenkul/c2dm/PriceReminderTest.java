/*
 * Submits the price-reminder form for one symbol and checks both outcomes. An accepted reminder is
 * stored under the test's device id and closes the screen with a toast. A refused one leaves the
 * screen open with an alert carrying the server's reason and stores nothing.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ReminderServer;

/** A price reminder with its condition is stored, and the screen closes on success. */
@RunWith(RobolectricTestRunner.class)
public class PriceReminderTest extends NewsAreaTestSupport {

    /**
     * Fills the price, picks the condition radio and presses submit, then returns at once; callers
     * wait for the outcome themselves.
     */
    private PriceReminderActivity submit(String price, int radio) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PriceReminderActivity.class)
                .putExtra("STOCK NAME", "THYAO");
        PriceReminderActivity screen = Robolectric.buildActivity(PriceReminderActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.et)).setText(price);
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        screen.findViewById(R.id.btn).performClick();
        return screen;
    }

    @Test
    public void reminderIsStoredAndScreenCloses() throws Exception {
        PriceReminderActivity screen = submit("12.5", R.id.rb3);
        // Finishing is the success signal; the toast and the stored row are checked only after it.
        waitFor(screen::isFinishing);
        assertEquals(TradeActivity.texts[88][0], ShadowToast.getTextOfLatestToast());
        // Read by device id, so only this test's reminders are counted.
        List<String[]> stored = ReminderServer.priceReminders(BaseActivity.deviceId);
        assertEquals(1, stored.size());
        // symbol, condition (rb3 = "greater or equal" = 4), price with a decimal comma, account, token
        assertArrayEquals(new String[] {"THYAO", "4", "12,5", AppConfig.getInstance().getBrokerCode(), BaseActivity.pushToken},
                stored.get(0));
    }

    @Test
    public void refusedReminderKeepsScreenWithReason() throws Exception {
        PriceReminderActivity screen = submit("0", R.id.rb0);
        // Checking the message prefix, not only that an alert shows, keeps the wait from ending on
        // an earlier alert with another message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(TradeActivity.texts[89][0]));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the fixed refusal text followed by the server's reason in brackets.
        assertEquals(TradeActivity.texts[89][0] + "[Gecersiz fiyat]", shadowOf(refused).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertTrue(ReminderServer.priceReminders(BaseActivity.deviceId).isEmpty());
    }
}
