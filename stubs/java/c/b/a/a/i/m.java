/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import c.b.a.a.m.b.e_2;

import java.util.List;

/** Line chart data. */
public class m extends j<e_2> {
    public m(List<String> xVals, List<e_2> dataSets) {
        super(xVals, dataSets);
    }
}
