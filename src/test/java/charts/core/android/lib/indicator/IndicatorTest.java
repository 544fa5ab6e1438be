/*
 * Checks IndicatorRenderer's indicator arithmetic against short hand-worked series. Each result
 * list must start at a given first index and match the expected values to within 1e-4. The last
 * test covers taking one column out of chart rows and formatting x-axis labels.
 */
package charts.core.android.lib.indicator;

import static org.junit.Assert.assertEquals;

import c.b.a.a.i.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    /** Asserts the entries' x indexes start at firstX and their values are the expected ones. */
    private static void assertEntries(int firstX, List<l> entries, double... expected) {
        assertEquals(expected.length, entries.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(firstX + i, entries.get(i).b());
            assertEquals(expected[i], entries.get(i).a(), 1e-4);
        }
    }

    @Test
    public void movingAveragesAndBollingerBands() {
        float[] values = {2, 4, 6, 8, 4, 2};
        // With period 3 the first output is at index 2. The SMA values are 4, 6, 6 and (8 + 4 + 2)
        // / 3. The EMA starts from that first SMA of 4 and uses factor 2 / (3 + 1) = 0.5: 0.5 * 8
        // + 0.5 * 4 = 6, then 0.5 * 4 + 0.5 * 6 = 5, then 0.5 * 2 + 0.5 * 5 = 3.5.
        assertEntries(2, IndicatorRenderer.sma(values, 3), 4, 6, 6, 14 / 3.0);
        assertEntries(2, IndicatorRenderer.ema(values, 3), 4, 6, 5, 3.5);

        // mean 5, population standard deviation 2: bands at 5 -/+ 2 * 2
        List<ArrayList<l>> bands = IndicatorRenderer.bollinger(new float[]{2, 4, 4, 4, 5, 5, 7, 9}, 8, 2);
        // With a window of 8 over 8 values there is a single output at index 7; the lists are
        // middle, lower and upper band.
        assertEntries(7, bands.get(0), 5);
        assertEntries(7, bands.get(1), 1);
        assertEntries(7, bands.get(2), 9);
    }

    @Test
    public void macdAndRsi() {
        IndicatorSeries macd = new IndicatorSeries(IndicatorType.MACD);
        macd.periods = new int[]{2, 3, 2};
        Map<String, ArrayList<l>> lines = IndicatorRenderer.macd(macd, new float[]{1, 2, 4, 8, 16});
        // The MACD line starts at index 2, where the period-3 average first exists, and the
        // period-2 signal line starts one index later.
        assertEntries(2, lines.get("MACDLine"), 0.83333, 1.22222, 2.21296);
        assertEntries(3, lines.get("SignalLine"), 1.02778, 1.81790);

        // changes +1, -0.5, +1.5, -1 with Wilder's smoothing over 2
        assertEntries(2, IndicatorRenderer.rsi(new float[]{10, 11, 10.5f, 12, 11}, 2), 200 / 3.0, 800 / 9.0, 47.05882);
        // A series that only rises gives 100.
        assertEntries(2, IndicatorRenderer.rsi(new float[]{1, 2, 3}, 2), 100);
    }

    @Test
    public void chartRowsGiveClosesAndLabels() {
        float[][] rows = {{1, 3, 0.5f, 2, 100, 9, 5}, {2, 4, 1.5f, 3, 200, 9, 10}};
        // Column 3 of the second row is 3.
        assertEquals(3f, IndicatorRenderer.column(rows, 3)[1], 0f);
        // The third argument selects the label form: 1 gives a time ("09:05") and 3 gives a
        // day/month pair ("10/09").
        assertEquals("09:05", IndicatorRenderer.xLabel(5, 9, 1));
        assertEquals("10/09", IndicatorRenderer.xLabel(10, 9, 3));
    }
}
