/*
 * Calls the reminder requests directly, without screens, and checks how replies become NamedEntry
 * results: enabled when accepted, disabled with the reason as name when refused. The news-list
 * part uses ReminderTask and its static fetch and delete calls. The price part uses
 * ReminderRequest.send with its modes. Each test's fresh device id means the server holds nothing
 * from earlier tests.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.NamedEntry;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.ReminderServer;

/** The reminder requests and how their replies are read. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest extends NewsAreaTestSupport {

    private static NamedEntry add(String symbol) throws Exception {
        final NamedEntry[] result = new NamedEntry[1];
        // The task reports on the main looper, so the result is polled with waitFor and handed
        // back through a one-element array.
        new ReminderTask((key, value) -> result[0] = (NamedEntry) value, symbol, "1").execute();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void newsListRowsAndRefusals() throws Exception {
        assertTrue(add("GARAN").isEnabled());
        assertTrue(add("THYAO").isEnabled());
        // A second add of a symbol already listed is refused, and the reply text becomes the
        // entry's name.
        NamedEntry refused = add("GARAN");
        assertFalse(refused.isEnabled());
        assertEquals("GARAN zaten listede", refused.getName());

        // rows come as "id;symbol$$id;symbol" and are kept as {symbol, id}
        String[][] rows = (String[][]) ReminderTask.fetchReminders().getPayload();
        assertEquals(2, rows.length);
        assertEquals("GARAN", rows[0][0]);
        assertEquals("THYAO", rows[1][0]);
        assertTrue(rows[0][1].matches("\\d+"));

        // Deleting an unlisted symbol is refused, while deleting a listed one leaves a single row.
        NamedEntry missing = ReminderTask.deleteReminder("AKBNK");
        assertFalse(missing.isEnabled());
        assertEquals("Bulunamadi", missing.getName());
        assertTrue(ReminderTask.deleteReminder("GARAN").isEnabled());
        assertEquals(1, ((String[][]) ReminderTask.fetchReminders().getPayload()).length);
    }

    @Test
    public void priceRequestsAndReplies() {
        // Condition 9 is refused, with the reason appended in brackets to the fixed refusal text.
        NamedEntry badCondition = new ReminderRequest("INSERTX", BaseActivity.deviceId, "AKBNK", "7", 9).send();
        assertFalse(badCondition.isEnabled());
        assertEquals(TradeActivity.texts[89][0] + "[Gecersiz kosul]", badCondition.getName());

        NamedEntry stored = new ReminderRequest("INSERTX", BaseActivity.deviceId, "AKBNK", "7.25", 3).send();
        assertTrue(stored.isEnabled());
        assertEquals(TradeActivity.texts[88][0], stored.getName());
        // Only the first three fields are compared; the price 7.25 comes back as 7,25.
        assertArrayEquals(new String[] {"AKBNK", "3", "7,25"},
                java.util.Arrays.copyOf(ReminderServer.priceReminders(BaseActivity.deviceId).get(0), 3));

        // any other mode removes the device's reminders
        assertTrue(new ReminderRequest("REMOVEX", BaseActivity.userId, BaseActivity.deviceId, "", 0).send().isEnabled());
        assertTrue(ReminderServer.priceReminders(BaseActivity.deviceId).isEmpty());

        // Cleared only for this test; the next test's setup sets a new token.
        BaseActivity.pushToken = null;
        NamedEntry noToken = new ReminderRequest("UPDATEDEVICEIDX", BaseActivity.userId, "", "", 0).send();
        assertFalse(noToken.isEnabled());
        assertEquals(TradeActivity.texts[89][0] + "[Bildirim anahtari yok]", noToken.getName());
    }
}
