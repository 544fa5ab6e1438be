/*
 * Drives the news-reminder screen against the reminder server for a fresh device. It adds symbols
 * through the market chooser's result, skips ones already listed, and deletes one after a confirm
 * dialog. Once the list holds the configured maximum, the screen must refuse to open the chooser.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.ChooseMarket;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.NamedEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** News reminders of this device: add via ChooseMarket, list, delete, and the list limit. */
@RunWith(RobolectricTestRunner.class)
public class NewsReminderTest extends NewsAreaTestSupport {

    private NewsReminderActivity open() throws Exception {
        NewsReminderActivity screen = Robolectric.buildActivity(NewsReminderActivity.class).setup().get();
        // Relies on setup having shown a loading dialog; once it has closed, the list has been
        // loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void addListAndDelete() throws Exception {
        NewsReminderActivity screen = open();
        // The device id is new for this test, so the server has no reminders for it.
        assertEquals(0, screen.adapter.getCount());

        screen.findViewById(R.id.perDuzAddStockBtn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseMarket.class.getName(), chooser.intent.getComponent().getClassName());
        // AddStock hands back the symbols of the personal page, here two
        Intent picked = new Intent().putStringArrayListExtra("addStock", new ArrayList<>(Arrays.asList("GARAN", "THYAO")));
        // Delivers the pick as if ChooseMarket had returned it, reusing the started intent and
        // request code 904.
        shadowOf(screen).receiveResult(chooser.intent, 904, picked);
        waitFor(() -> screen.adapter.getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("GARAN", screen.adapter.getItem(0)[0]);

        // symbols already listed are skipped without a request
        shadowOf(screen).receiveResult(chooser.intent, 904, picked);
        // Checked at once without waiting: had a request started, the screen's dialog would be
        // showing now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView list = screen.findViewById(R.id.list);
        // Builds the row view for position 0 and clicks its erase button, which opens a confirm
        // dialog titled with that row's symbol.
        screen.adapter.getView(0, null, list).findViewById(R.id.perDuzListEraseBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GARAN", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the deletion the remaining row moves up to position 0.
        waitFor(() -> screen.adapter.getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("THYAO", screen.adapter.getItem(0)[0]);
    }

    @Test
    public void fullListShowsLimitInsteadOfChooser() throws Exception {
        int max = AppConfig.getInstance().getMaxNewsReminderCount();
        // Fills the server directly through ReminderTask, one symbol per pass: with max = 3 that
        // is SYM0, SYM1 and SYM2, each of which must be accepted.
        for (int i = 0; i < max; i++) {
            final NamedEntry[] added = new NamedEntry[1];
            new ReminderTask((key, value) -> added[0] = (NamedEntry) value, "SYM" + i, "1").execute();
            waitFor(() -> added[0] != null);
            assertTrue(added[0].isEnabled());
        }
        NewsReminderActivity screen = open();
        assertEquals(max, screen.adapter.getCount());

        screen.findViewById(R.id.perDuzAddStockBtn).performClick();
        // At the limit the add button starts no activity at all and instead shows an alert whose
        // message is the limit text formatted with max.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(String.format(BaseActivity.translations[124][0], max),
                shadowOf((AlertDialog) limit).getMessage().toString());
    }
}
