/*
 * Opens the related-news list for a symbol and follows a title to its body. It checks that the
 * newest title comes first and that its note ends with the expected time. A record the server has
 * no body for must end instead in the detail screen's error alert.
 */
package com.belmenex.android.globalMenkul.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.ParcelableRecord;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberBasligiActivity;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberDetayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Related news of a symbol (date token, titles), then the body of a tapped title. */
@RunWith(RobolectricTestRunner.class)
public class RelatedNewsTest extends NewsAreaTestSupport {

    @Test
    public void titlesForSymbolThenBody() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IliskiliHaberBasligiActivity.class)
                .putExtra("STOCK NAME", "GARAN");
        IliskiliHaberBasligiActivity titles = Robolectric.buildActivity(IliskiliHaberBasligiActivity.class, open).setup().get();
        ListView list = titles.findViewById(R.id.list);
        // Waits for both expected titles, which arrive only after the request completes.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ParcelableRecord newest = (ParcelableRecord) list.getAdapter().getItem(0);
        assertEquals("Garanti BBVA yeni tahvil ihraci icin SPK'ya basvurdu", newest.getText());
        assertTrue(newest.getNote().endsWith("16:30:55"));

        // Clicking the row view for position 0 starts the detail screen through an intent; the
        // test takes that intent and builds the activity from it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detailIntent = shadowOf(titles).getNextStartedActivity();
        assertEquals(IliskiliHaberDetayActivity.class.getName(), detailIntent.getComponent().getClassName());
        IliskiliHaberDetayActivity detail = Robolectric.buildActivity(IliskiliHaberDetayActivity.class, detailIntent).setup().get();
        TextView body = detail.findViewById(R.id.newsDetailTV);
        // The body is filled only when its request returns, so empty text means it has not arrived
        // yet.
        waitFor(() -> body.getText().length() > 0);
        assertTrue(body.getText().toString().contains("5 milyar TL'ye kadar borclanma araci"));
    }

    @Test
    public void missingBodyShowsAlert() throws Exception {
        ParcelableRecord unknown = new ParcelableRecord();
        // A kind the server has no body for, so the detail request cannot succeed.
        unknown.setKind(999999);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IliskiliHaberDetayActivity.class)
                .putExtra("HABER BASLIGI", unknown);
        Robolectric.buildActivity(IliskiliHaberDetayActivity.class, open).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(BaseActivity.translations[106][0],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
