/*
 * Drives the chart screen and the indicator editing screens under Robolectric, with state shared
 * through the IndicatorManager singleton. The first test loads indicators into the manager, feeds
 * a ChartScreen ten bars while only recording its data requests, then checks the charts, the
 * legend after a tap and the switch to candles. The second adds an indicator through the edit
 * screen and deletes it again. Each test sets the manager's fields first, since the singleton
 * keeps whatever the previous test left.
 */
package com.solrera.internal.charting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import c.b.a.a.i.k;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.c_2;
import com.github.mikephil.charting.charts.g.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartScreenTest {

    @Test
    public void chartScreenDrawsRowsWithIndicatorsAndSwitchesType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndicatorManager manager = IndicatorManager.getInstance();
        IndicatorSeries sma = new IndicatorSeries(IndicatorType.SMA);
        // A period of 3 gives the BHO3 and BB3 labels asserted in the legend below.
        sma.periods[0] = 3;
        IndicatorSeries bands = new IndicatorSeries(IndicatorType.BOLINGER);
        bands.periods[0] = 3;
        manager.overlayIndicators = new ArrayList<IndicatorSeries>(Arrays.asList(sma, bands));
        manager.selectedIndicator = new IndicatorSeries(IndicatorType.MACD);
        manager.selectedIndicator.periods = new int[]{2, 3, 2};
        manager.saveChanges(activity);

        final List<String> requests = new ArrayList<String>();
        // The overrides keep the screen offline: the stock code is fixed and each data request is
        // only recorded as "barCount period source", without calling the parent.
        ChartScreen screen = new ChartScreen(activity) {
            @Override
            protected String getStockCode() {
                return "ABC";
            }

            @Override
            protected void requestChartData(int barCount, String period, String source) {
                requests.add(barCount + " " + period + " " + source);
            }

            @Override
            public a_2 createChartConfig() {
                return new a_2.b_2().c();
            }
        };
        screen.initViews();
        screen.updateCharts();
        // rows: open, high, low, close, volume, month, day; closes 10, 11, 12, 10, ...
        float[][] rows = new float[10][];
        for (int i = 0; i < rows.length; i++) {
            // Closes cycle 10, 11, 12 by i % 3, so the last three bars (i = 7, 8, 9) close at 11,
            // 12 and 10.
            float close = 10 + i % 3;
            rows[i] = new float[]{close, close + 1, close - 1, close, 100, 9, i};
        }
        screen.drawData(rows);

        LinearLayout top = activity.findViewById(R.id.topChartContainer);
        LineChart price = (LineChart) top.getChildAt(0);
        assertEquals(10, ((k<?>) price.getLineData().e(0)).G());
        // Four indicator lines: one SMA plus the Bollinger middle, upper and lower bands.
        assertEquals(4, price.getIndicatorData().size());
        LinearLayout bottom = activity.findViewById(R.id.bottomChartContainer);
        assertEquals(2, ((LineChart) bottom.getChildAt(0)).getLineData().dataSets.size());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_default).getVisibility());

        // a tap on the last bar shows its values with the SMA and the Bollinger bands (mid; up; low)
        price.layout(0, 0, 800, 400);
        // On the 800-pixel-wide chart, x = 785 falls on the last of the ten bars.
        price.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 785, 200, 0));
        // Worked for the last bar: close 10; SMA = (11 + 12 + 10) / 3 = 11; population deviation
        // sqrt(2/3) ≈ 0.816, so the bands are 11 ± 2 × 0.816 = 12.63 and 9.37; month and day are
        // both 9.
        assertEquals("Z: 09/09 - K: 10.00 - BHO3: 11.00 - BB3: 11.00; 12.63; 9.37", price.getLegend().labels.get(0));

        activity.findViewById(R.id.btn_DetayChartCandle).performClick();
        // The candle button stores chart type 3 in the graphSetting preferences and asks for new
        // data exactly once, for 150 bars.
        assertEquals("3", activity.getSharedPreferences("graphSetting", 0).getString("chartType", null));
        assertEquals(Arrays.asList("150 G B"), requests);
        // The recorded request is never answered, so the same rows are fed again to draw the new
        // type.
        screen.drawData(rows);
        BarLineChartBase candles = (BarLineChartBase) top.getChildAt(0);
        assertTrue(candles instanceof c_2);
        // The same four indicator lines carry over to the candle chart.
        assertEquals(4, candles.getIndicatorData().size());
    }

    @Test
    public void indicatorIsAddedOnlyWithValidPeriodAndCanBeDeleted() {
        IndicatorManager manager = IndicatorManager.getInstance();
        // Clears what the first test left in the singleton, so only this test's additions are
        // counted.
        manager.overlayIndicators = new ArrayList<IndicatorSeries>();
        manager.selectedIndicator = null;
        ActivityController<IndicatorActivity> list = Robolectric.buildActivity(IndicatorActivity.class).setup();
        list.get().findViewById(R.id.simpleMovingAvLL).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();

        ColorSelectionActivity selection = Robolectric.buildActivity(ColorSelectionActivity.class, edit).setup().get();
        EditText period = selection.findViewById(R.id.period1ET);
        period.setText("1");
        selection.findViewById(R.id.addBTN).performClick();
        // A period of 1 is refused: nothing is added.
        assertTrue(manager.overlayIndicators.isEmpty());
        period.setText("5");
        selection.findViewById(R.id.addBTN).performClick();
        assertEquals(1, manager.overlayIndicators.size());
        assertEquals(5, manager.overlayIndicators.get(0).periods[0]);
        // A period of 5 is accepted, kept on the new series, and the edit screen closes.
        assertTrue(selection.isFinishing());

        list.pause().resume();
        LinearLayout smaRows = list.get().findViewById(R.id.smaContainerLL);
        assertEquals(1, smaRows.getChildCount());
        smaRows.getChildAt(0).findViewById(R.id.indicatorDeleteBTN).performClick();
        // Nulling the list and calling init reloads it, so an empty list shows the deletion was
        // kept, not only made in memory.
        manager.overlayIndicators = null;
        manager.init(list.get());
        assertTrue(manager.overlayIndicators.isEmpty());
    }
}
