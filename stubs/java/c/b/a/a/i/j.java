/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import c.b.a.a.m.b.d_2;

import java.util.List;

/** Chart data: the x labels and the data sets. */
public abstract class j<T extends d_2> {
    public final List<String> xVals;
    public final List<T> dataSets;
    public int valueTextColor;
    public float valueTextSize = 8f;

    public j(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void u(int color) {
        valueTextColor = color;
    }

    public void v(float size) {
        valueTextSize = size;
    }

    /**
     * A bad index throws here; MPAndroidChart returns null for an index outside the data sets.
     */
    public T e(int index) {
        return dataSets.get(index);
    }
}
