/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

/** A candle entry: high, low, open and close at an x index; its value is the close. */
public class i_2 extends l {
    private final float high, low, open, close;

    public i_2(int xIndex, float high, float low, float open, float close) {
        // The entry's value is the close here; MPAndroidChart gives a candle entry the midpoint of
        // high and low.
        super(close, xIndex);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public float f() {
        return open;
    }

    public float c() {
        return close;
    }

    public float d() {
        return high;
    }

    public float e() {
        return low;
    }
}
