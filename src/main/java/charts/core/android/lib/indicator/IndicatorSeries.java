/*
 * Holds one chart indicator's settings and fills them with defaults chosen by type in the first
 * constructor. The second constructor keeps those default periods but swaps in the caller's
 * colours. Fields are public and mutable, so callers may change them after construction, and the
 * class is Serializable so a whole series can be stored or passed on.
 */
package charts.core.android.lib.indicator;

import android.graphics.Color;

import java.io.Serializable;

/**
 * One indicator the user added: its type, up to three periods, up to three line colours and, for
 * Bollinger bands, the width of the bands in standard deviations. New series get the usual
 * defaults of their type.
 */
public class IndicatorSeries implements Serializable {
    private static final long serialVersionUID = 1L;

    public IndicatorType type;
    /**
     * Always three slots, with unused ones set to 0: RSI gets {14, 0, 0} and VOLUME has no period
     * at all.
     */
    public int[] periods;
    public int[] colors;
    public int standardDeviation = 2;

    public IndicatorSeries(IndicatorType type) {
        this.type = type;
        switch (type) {
            case MACD:
                periods = new int[]{12, 26, 9};
                colors = new int[]{Color.BLUE, Color.RED, Color.GRAY};
                break;
            case RSI:
                periods = new int[]{14, 0, 0};
                colors = new int[]{Color.rgb(128, 0, 128), Color.GRAY, Color.GRAY};
                break;
            case BOLINGER:
                periods = new int[]{20, 0, 0};
                colors = new int[]{Color.BLUE, Color.rgb(0, 128, 0), Color.rgb(0, 128, 0)};
                break;
            case VOLUME:
                periods = new int[]{0, 0, 0};
                colors = new int[]{Color.RED, Color.GRAY, Color.GRAY};
                break;
            // Covers SMA and EMA: both take period 20, with SMA drawn blue and EMA orange,
            // rgb(255, 128, 0).
            default:
                periods = new int[]{20, 0, 0};
                colors = new int[]{type == IndicatorType.SMA ? Color.BLUE : Color.rgb(255, 128, 0), Color.GRAY, Color.GRAY};
                break;
        }
    }

    public IndicatorSeries(IndicatorType type, int[] colors) {
        // this(type) runs first so the periods get the type's defaults; the colours are then
        // replaced by the caller's array as given, with no length check.
        this(type);
        this.colors = colors;
    }
}
