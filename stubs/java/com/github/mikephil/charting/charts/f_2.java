/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;

/** An OHLC chart: the candle data drawn as bars with an open tick on the left and a close tick on the right. */
public class f_2 extends c_2 {
    public f_2(Context context) {
        super(context);
    }

    @Override
    protected boolean ohlcBars() {
        return true;
    }
}
