/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import c.b.a.a.m.b.c_2;

import java.util.List;

/** Candle chart data. */
public class g_2 extends j<c_2> {
    public g_2(List<String> xVals, List<c_2> dataSets) {
        super(xVals, dataSets);
    }
}
