/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.k;

/** A selected point (its x index). */
public class c_2 {
    private final int xIndex;

    public c_2(int xIndex) {
        this.xIndex = xIndex;
    }

    public int e() {
        return xIndex;
    }
}
