/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;

/** A bar chart (bars rise from zero; no shadows, no value labels in this stand-in). */
public class a_2 extends BarLineChartBase {
    public a_2(Context context) {
        super(context);
    }

    /**
     * Ignored in this stub; MPAndroidChart's bar chart draws a full-height shadow behind each bar.
     */
    public void setDrawBarShadow(boolean draw) {
    }

    public void setDrawValueAboveBar(boolean above) {
    }
}
