/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import java.util.List;

/** Bar chart data. */
public class a_2 extends j<c.b.a.a.m.b.a_2> {
    public a_2(List<String> xVals, List<c.b.a.a.m.b.a_2> dataSets) {
        super(xVals, dataSets);
    }
}
