/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/** A horizontal line at a value, optionally dashed. */
public class d_2 {
    public final float limit;
    public final String label;
    public float lineWidth = 2f;
    public int lineColor = Color.RED;
    public DashPathEffect dash;

    public d_2(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /**
     * Kept as given here; MPAndroidChart clamps the width to 0.2–12 dp and converts it to pixels.
     */
    public void u(float width) {
        lineWidth = width;
    }

    public void t(int color) {
        lineColor = color;
    }

    public void l(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
