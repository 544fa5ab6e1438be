/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

import c.b.a.a.j.h_2;

/** A value axis (left or right): label count, formatter, fixed minimum and maximum. */
public class g_2 extends a_2 {
    public enum a_2 { LEFT, RIGHT }

    public final a_2 side;
    public int labelCount = 6;
    public h_2 formatter;
    public Float minimum;
    public Float maximum;

    public g_2(a_2 side) {
        this.side = side;
    }

    /**
     * The force flag is ignored here; in MPAndroidChart it makes the axis draw exactly this many
     * evenly spaced labels.
     */
    public void c0(int count, boolean force) {
        labelCount = count;
    }

    public void d0(h_2 formatter) {
        this.formatter = formatter;
    }

    public void b0(float min) {
        minimum = min;
    }

    public void a0(float max) {
        maximum = max;
    }

    public void Z() {
        minimum = null;
    }

    /** The label for a value: the formatter's, or the value with two decimals. */
    public String label(float value) {
        return formatter != null ? formatter.a(value, this) : String.format("%.2f", value);
    }
}
