/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;

/** A candlestick chart. */
public class c_2 extends BarLineChartBase {
    public c_2(Context context) {
        super(context);
    }
}
