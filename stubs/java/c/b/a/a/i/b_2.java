/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import java.util.List;

/** A bar data set. */
public class b_2 extends k<c_2> implements c.b.a.a.m.b.a_2 {
    public b_2(List<c_2> entries, String label) {
        super(entries, label);
    }
}
