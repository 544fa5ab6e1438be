/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import android.graphics.Paint;

import c.b.a.a.m.b.c_2;

import java.util.List;

/** A candle data set: shadow width (dp), colours and paint styles of rising and falling candles. */
public class h_2 extends k<i_2> implements c_2 {
    public float shadowWidth = 3f;
    public Integer decreasingColor;
    public Paint.Style decreasingStyle = Paint.Style.FILL;
    public Integer increasingColor;
    public Paint.Style increasingStyle = Paint.Style.STROKE;
    public int valueTextColor;
    public boolean shadowColorSameAsCandle;

    public h_2(List<i_2> entries, String label) {
        super(entries, label);
    }

    /**
     * Kept as given here; MPAndroidChart converts the width from dp to pixels.
     */
    public void u0(float width) {
        shadowWidth = width;
    }

    public void p0(int color) {
        decreasingColor = color;
    }

    public void q0(Paint.Style style) {
        decreasingStyle = style;
    }

    public void r0(int color) {
        increasingColor = color;
    }

    public void s0(Paint.Style style) {
        increasingStyle = style;
    }

    public void y(int color) {
        valueTextColor = color;
    }

    public void t0(boolean same) {
        shadowColorSameAsCandle = same;
    }
}
