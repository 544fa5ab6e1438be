/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import android.graphics.drawable.Drawable;

import c.b.a.a.m.b.e_2;

import java.util.List;

/** A line data set: width (dp), optional fill (colour or drawable), circles. */
public class n extends k<l> implements e_2 {
    public float lineWidth = 1f;
    public boolean drawFilled;
    public int fillColor;
    public Drawable fillDrawable;
    public boolean drawCircles = true;
    public boolean drawCubic;

    public n(List<l> entries, String label) {
        super(entries, label);
    }

    /**
     * Kept as given here; MPAndroidChart clamps the width to 0.2–10 dp and converts it to pixels.
     */
    public void s0(float width) {
        lineWidth = width;
    }

    public void p0(boolean filled) {
        drawFilled = filled;
    }

    public void q0(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    public void r0(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void u0(boolean draw) {
        drawCircles = draw;
    }

    public void t0(boolean cubic) {
        drawCubic = cubic;
    }
}
