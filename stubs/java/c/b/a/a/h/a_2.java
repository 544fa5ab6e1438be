/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** What both axes share: grid lines, axis line, labels, grid colour, limit lines. */
public abstract class a_2 extends b_2 {
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;
    public int gridColor = Color.GRAY;
    public final List<d_2> limitLines = new ArrayList<d_2>();

    public void x(boolean draw) {
        drawGridLines = draw;
    }

    public void y(boolean draw) {
        drawAxisLine = draw;
    }

    public void z(boolean draw) {
        drawLabels = draw;
    }

    public void A(int color) {
        gridColor = color;
    }

    public void l(d_2 limitLine) {
        limitLines.add(limitLine);
    }

    public void w() {
        limitLines.clear();
    }
}
