/*
 * Turns columns of chart rows into indicator series and adds the overlay ones to a chart. Every
 * calculation works on double arrays as long as the input, with NaN at indexes that lack enough
 * history. entries() then keeps only the real values with their row index, so each list begins at
 * the indicator's first usable row. The draw methods take the close column, compute, and pass each
 * list to line() with the series' color.
 */
package charts.core.android.lib.indicator;

import c.b.a.a.h.g_2;
import c.b.a.a.i.l;
import c.b.a.a.i.n;

import com.github.mikephil.charting.charts.BarLineChartBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the indicators from the chart rows and puts the overlay ones on a chart. Chart rows
 * hold open, high, low, close, volume and the two parts of the x label. Each result is a list of
 * entries whose x index is the row index; rows before an indicator has enough history get none.
 */
public class IndicatorRenderer {
    /**
     * Index of the close in each row, after open, high and low.
     */
    private static final int CLOSE = 3;

    /** Adds the simple moving average of the closes. */
    public static void drawSma(BarLineChartBase chart, IndicatorSeries series, float[][] rows) {
        // Uses only the first period and the first color of the series.
        chart.getIndicatorData().add(line(sma(column(rows, CLOSE), series.periods[0]), "SMA", series.colors[0]));
    }

    /** Adds the exponential moving average of the closes. */
    public static void drawEma(BarLineChartBase chart, IndicatorSeries series, float[][] rows) {
        chart.getIndicatorData().add(line(ema(column(rows, CLOSE), series.periods[0]), "EMA", series.colors[0]));
    }

    /** Adds three sets in this order: middle band, lower band, upper band. */
    public static void drawBollinger(BarLineChartBase chart, IndicatorSeries series, float[][] rows) {
        // Uses the first period and the series' deviation factor; the three colors are taken in
        // the same middle, lower, upper order.
        List<ArrayList<l>> bands = bollinger(column(rows, CLOSE), series.periods[0], series.standardDeviation);
        for (int i = 0; i < 3; i++) {
            chart.getIndicatorData().add(line(bands.get(i), "BB", series.colors[i]));
        }
    }

    private static n line(ArrayList<l> entries, String label, int color) {
        n set = new n(entries, label);
        set.j0(g_2.a_2.LEFT);
        set.k0(color);
        set.s0(1f);
        set.o0(false);
        set.p0(false);
        set.l0(false);
        set.u0(false);
        return set;
    }

    /**
     * The x label of a row from its two label parts: for 1, 5 and 60 minute bars (period 0 to 2)
     * "hh:mm" from minute and hour, for daily bars "dd/MM" from day and month.
     */
    public static String xLabel(int minuteOrDay, int hourOrMonth, int period) {
        // Minute 5, hour 9, period 1 gives "09:05"; day 5, month 9, period 3 gives "05/09".
        if (period <= 2) {
            return String.format("%02d:%02d", hourOrMonth, minuteOrDay);
        }
        return String.format("%02d/%02d", minuteOrDay, hourOrMonth);
    }

    /** One column of the rows. */
    public static float[] column(float[][] rows, int col) {
        float[] values = new float[rows.length];
        for (int i = 0; i < rows.length; i++) {
            values[i] = rows[i][col];
        }
        return values;
    }

    /** Mean of the last period values, from index period - 1 on. */
    public static ArrayList<l> sma(float[] values, int period) {
        return entries(smaArray(toDouble(values), period));
    }

    /**
     * Exponential moving average with weight 2 / (period + 1), started from the simple average of
     * the first period values at index period - 1.
     */
    public static ArrayList<l> ema(float[] values, int period) {
        return entries(emaArray(toDouble(values), 0, period));
    }

    /**
     * Bollinger bands: the simple moving average (middle), and that average minus and plus
     * deviations times the standard deviation of the same period values. Returned as middle,
     * lower, upper.
     */
    public static List<ArrayList<l>> bollinger(float[] values, int period, float deviations) {
        double[] v = toDouble(values);
        double[] middle = smaArray(v, period);
        double[] lower = new double[v.length];
        double[] upper = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            double sum = 0;
            // Uses the same window as the average; when middle is NaN the loop is skipped and both
            // bands stay NaN.
            for (int j = i - period + 1; j <= i && !Double.isNaN(middle[i]); j++) {
                sum += (v[j] - middle[i]) * (v[j] - middle[i]);
            }
            // Divides by period, not period - 1: for 2 and 4 with period 2 the mean is 3 and the
            // deviation 1, so factor 2 gives bands 1 and 5.
            double width = deviations * Math.sqrt(sum / period);
            lower[i] = middle[i] - width;
            upper[i] = middle[i] + width;
        }
        return Arrays.asList(entries(middle), entries(lower), entries(upper));
    }

    /**
     * MACD with the series' periods (fast, slow, signal): "MACDLine" is the fast EMA minus the
     * slow EMA, "SignalLine" the EMA of the MACD line over the signal period.
     */
    public static Map<String, ArrayList<l>> macd(IndicatorSeries series, float[] closes) {
        double[] v = toDouble(closes);
        double[] fast = emaArray(v, 0, series.periods[0]);
        double[] slow = emaArray(v, 0, series.periods[1]);
        double[] macd = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            // NaN until both EMAs have started, since NaN minus any value stays NaN.
            macd[i] = fast[i] - slow[i];
        }
        // First index where both EMAs exist: with 12 and 26 it is 25, and a signal period of 9
        // then first gives a value at 33.
        int start = Math.max(series.periods[0], series.periods[1]) - 1;
        Map<String, ArrayList<l>> lines = new HashMap<String, ArrayList<l>>();
        lines.put("MACDLine", entries(macd));
        // Starting the signal EMA at that index keeps the NaN part of the MACD line out of its
        // first average.
        lines.put("SignalLine", entries(emaArray(macd, start, series.periods[2])));
        return lines;
    }

    /**
     * Relative strength index with Wilder's smoothing: average gain and loss of the first period
     * changes, then avg = (avg * (period - 1) + change) / period; RSI = 100 - 100 / (1 + gain /
     * loss), 100 without losses (50 when flat). The first value is at index period.
     */
    public static ArrayList<l> rsi(float[] closes, int period) {
        double[] out = nan(closes.length);
        // Needs more closes than the period, since the first RSI uses period changes; otherwise
        // every value stays NaN and the list is empty.
        if (period >= 1 && closes.length > period) {
            double gain = 0, loss = 0;
            for (int i = 1; i < closes.length; i++) {
                double change = closes[i] - closes[i - 1];
                if (i <= period) {
                    gain += Math.max(change, 0) / period;
                    loss += Math.max(-change, 0) / period;
                } else {
                    gain = (gain * (period - 1) + Math.max(change, 0)) / period;
                    loss = (loss * (period - 1) + Math.max(-change, 0)) / period;
                }
                if (i >= period) {
                    // Period 2, closes 10, 11, 10.5: changes +1 and -0.5 give gain 0.5 and loss
                    // 0.25 at index 2, so RSI = 100 - 100 / 3, about 66.7.
                    out[i] = loss == 0 ? (gain == 0 ? 50 : 100) : 100 - 100 / (1 + gain / loss);
                }
            }
        }
        return entries(out);
    }

    private static double[] smaArray(double[] v, int period) {
        double[] out = nan(v.length);
        double sum = 0;
        // Running sum of the window: add the new value and drop the one period places back. Values
        // 1, 2, 3, 4 with period 3 give 2 at index 2 and 3 at index 3; a period below 1 leaves all
        // NaN.
        for (int i = 0; i < v.length && period >= 1; i++) {
            sum += v[i];
            if (i >= period) {
                sum -= v[i - period];
            }
            if (i >= period - 1) {
                out[i] = sum / period;
            }
        }
        return out;
    }

    /** EMA of v from index start on (values before start are not used). */
    private static double[] emaArray(double[] v, int start, int period) {
        double[] out = nan(v.length);
        int first = start + period - 1;
        // A period below 1, or too few values after start, returns all NaN.
        if (period < 1 || first >= v.length) {
            return out;
        }
        double sum = 0;
        for (int i = start; i <= first; i++) {
            sum += v[i];
        }
        out[first] = sum / period;
        double weight = 2.0 / (period + 1);
        // Values 1, 2, 3, 4 with start 0 and period 3 seed 2 at index 2; weight 0.5 then gives 2 +
        // 0.5 * (4 - 2) = 3 at index 3.
        for (int i = first + 1; i < v.length; i++) {
            out[i] = out[i - 1] + weight * (v[i] - out[i - 1]);
        }
        return out;
    }

    private static double[] nan(int length) {
        double[] out = new double[length];
        Arrays.fill(out, Double.NaN);
        return out;
    }

    private static double[] toDouble(float[] values) {
        double[] v = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            v[i] = values[i];
        }
        return v;
    }

    private static ArrayList<l> entries(double[] values) {
        ArrayList<l> list = new ArrayList<l>();
        for (int i = 0; i < values.length; i++) {
            if (!Double.isNaN(values[i])) {
                // Row index i becomes the x index, so skipped NaN rows leave a gap at the start
                // instead of shifting later points.
                list.add(new l((float) values[i], i));
            }
        }
        return list;
    }
}
