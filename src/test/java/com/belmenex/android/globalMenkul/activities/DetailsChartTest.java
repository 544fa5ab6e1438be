/*
 * Drives the Details screen in landscape, where it shows charts, and checks each step against the
 * requests FeedServer records and the views the answers fill. The first test takes one Details
 * instance through the chart types, a 60-minute period and an added overlay indicator. That
 * indicator is held in the IndicatorManager singleton and reaches the chart only after Details
 * pauses and resumes. The second test opens a symbol that brings no bars and only waits for the
 * progress bar to go.
 */
package com.belmenex.android.globalMenkul.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorType;

import com.belmenex.android.globalMenkul.R;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.a_2;
import com.github.mikephil.charting.charts.c_2;
import com.github.mikephil.charting.charts.f_2;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.solrera.internal.charting.ui.ColorSelectionActivity;
import com.solrera.internal.charting.ui.IndicatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.FeedServer;

/** Details turned sideways shows the chart screen; chart types, indicators and their colours. */
@RunWith(RobolectricTestRunner.class)
public class DetailsChartTest extends MarketTestSupport {

    @Test
    public void detailsTurnedSidewaysShowsChartScreen() throws Exception {
        ActivityController<Details> controller = openDetailsScreen("THYAO");
        // Cleared before the rotation, so the request awaited below can only come from the rebuilt
        // screen.
        FeedServer.clearRequests();
        rotate(Surface.ROTATION_90);
        // recreate replaces the activity, so the Details used from here on is read from the
        // controller only after it.
        controller.recreate();
        Details details = controller.get();
        // 150 day bars with open, high, low, close and volume; the volume chart below
        assertTrue(FeedServer.awaitRequest(";THYAO;150;G;B;0;", 5000));
        LinearLayout top = details.findViewById(R.id.topChartContainer);
        LinearLayout bottom = details.findViewById(R.id.bottomChartContainer);
        // The charts are filled after the answer arrives, and the progress bar going back to GONE
        // is the sign that both containers hold them.
        waitUntil(() -> details.findViewById(R.id.progressbar_default).getVisibility() == View.GONE);
        assertTrue(top.getChildAt(0) instanceof LineChart);
        // 150 is the bar count asked for in the request, counted by bars(); the bottom chart must
        // carry the same count.
        assertEquals(150, bars((BarLineChartBase) top.getChildAt(0)));
        assertTrue(bottom.getChildAt(0) instanceof a_2);
        assertEquals(150, bars((BarLineChartBase) bottom.getChildAt(0)));

        // each type button asks again and fills its own chart
        int[] buttons = {R.id.btn_DetayChartCandle, R.id.btn_DetayChartOHLC, R.id.btn_DetayChartBar};
        // Parallel to buttons: clicking buttons[i] must leave charts[i] as the exact class of the
        // top chart, not a subclass.
        Class<?>[] charts = {c_2.class, f_2.class, a_2.class};
        for (int i = 0; i < buttons.length; i++) {
            // Cleared on every pass, so each click is matched with its own request rather than the
            // previous one.
            FeedServer.clearRequests();
            details.findViewById(buttons[i]).performClick();
            // Read straight after the click and before any answer, so showing the progress bar is
            // part of handling the click itself.
            assertEquals(View.VISIBLE, details.findViewById(R.id.progressbar_default).getVisibility());
            assertTrue(FeedServer.awaitRequest(";THYAO;150;G;B;0;", 5000));
            waitUntil(() -> details.findViewById(R.id.progressbar_default).getVisibility() == View.GONE);
            assertEquals(charts[i], top.getChildAt(0).getClass());
            assertEquals(150, bars((BarLineChartBase) top.getChildAt(0)));
        }

        // 60-minute bars are labelled with their time of day
        FeedServer.clearRequests();
        // The period button only selects; the OK button applies it and sends the request, which
        // differs from the day request only where G becomes 6.
        details.findViewById(R.id.detayChartBtn60dk).performClick();
        details.findViewById(R.id.chartOkBtn).performClick();
        assertTrue(FeedServer.awaitRequest(";THYAO;150;6;B;0;", 5000));
        waitUntil(() -> details.findViewById(R.id.progressbar_default).getVisibility() == View.GONE);
        // Index 149 is the last of the 150 bars, and its text must match two digits, a colon and
        // two digits, such as 14:30.
        assertTrue(((BarLineChartBase) top.getChildAt(0)).n(149).matches("\\d\\d:\\d\\d"));
        // Switches back to the day period, so the request awaited after the indicator is added has
        // the same form as the first one.
        details.findViewById(R.id.detayChartBtnGundk).performClick();
        details.findViewById(R.id.chartOkBtn).performClick();

        // indicators: a 5-bar moving average in a chosen colour is drawn over the prices
        details.findViewById(R.id.btn_DetayChartIndicators).performClick();
        // A click only records the intent it would start, so the indicator list is built here from
        // that intent; the colour screen comes the same way from the list's moving-average row.
        ActivityController<IndicatorActivity> list = Robolectric.buildActivity(IndicatorActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.simpleMovingAvLL).performClick();
        ColorSelectionActivity colours = Robolectric.buildActivity(ColorSelectionActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) colours.findViewById(R.id.period1ET)).setText("5");
        colours.findViewById(R.id.color1IV).performClick();
        ((ColorPicker) colours.findViewById(R.id.picker)).setColor(0xFF0000FF);
        // Adding stores the indicator in IndicatorManager, where the next two lines read its type
        // and first colour, 0xFF0000FF, which is opaque blue.
        colours.findViewById(R.id.addBTN).performClick();
        assertEquals(IndicatorType.SMA, IndicatorManager.getInstance().overlayIndicators.get(0).type);
        assertEquals(0xFF0000FF, IndicatorManager.getInstance().overlayIndicators.get(0).colors[0]);
        // Pause and resume make the list rebuild its rows, and it then shows one entry under the
        // moving averages.
        list.pause().resume();
        assertEquals(1, ((LinearLayout) list.get().findViewById(R.id.smaContainerLL)).getChildCount());
        list.get().findViewById(R.id.indicatorOkBTN).performClick();

        FeedServer.clearRequests();
        // Pausing and resuming Details makes it ask for the bars again and draw them with the
        // stored indicator, seen as one entry in the chart's indicator data.
        controller.pause().resume();
        assertTrue(FeedServer.awaitRequest(";THYAO;150;G;B;0;", 5000));
        waitUntil(() -> ((BarLineChartBase) top.getChildAt(0)).getIndicatorData().size() == 1);
    }

    @Test
    public void chartWithoutBarsEndsItsProgressInEitherLandscape() throws Exception {
        openPersonalPage();
        rotate(Surface.ROTATION_270);
        // Details is built without an intent, so the symbol goes in through the static stockName,
        // which is set before setup.
        Details.stockName = "NOSUCH";
        Details details = Robolectric.buildActivity(Details.class).setup().get();
        assertTrue(FeedServer.awaitRequest(";NOSUCH;150;G;B;0;", 5000));
        // Passes only if the progress bar is hidden even though this symbol brings no bars, here
        // in the other landscape rotation, 270 rather than 90.
        waitUntil(() -> details.findViewById(R.id.progressbar_default).getVisibility() == View.GONE);
    }

    /** Bars in the chart's data: the x labels run up to the last bar. */
    private static int bars(BarLineChartBase chart) {
        // Counts up from 0 until n returns an empty string, so non-empty results at 0 to 149 give
        // 150.
        int n = 0;
        while (!chart.n(n).isEmpty()) {
            n++;
        }
        return n;
    }
}
