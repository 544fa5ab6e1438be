/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

import java.util.List;

/** The legend: one row of coloured circles and labels at the top left inside the chart. */
public class c_2 extends b_2 {
    public enum b_2 { SQUARE, CIRCLE, LINE }

    public enum a_2 { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    public enum c_3 { LEFT_OF_CHART_INSIDE, RIGHT_OF_CHART_INSIDE }

    public b_2 form = b_2.SQUARE;
    public a_2 direction = a_2.LEFT_TO_RIGHT;
    public c_3 position = c_3.LEFT_OF_CHART_INSIDE;
    /** Set by the app after each selection; the chart resets them from its data sets on setData. */
    public List<Integer> colors;
    public List<String> labels;

    public void K(b_2 form) {
        this.form = form;
    }

    public void J(a_2 direction) {
        this.direction = direction;
    }

    public void L(c_3 position) {
        this.position = position;
    }

    public void H(List<Integer> colors) {
        this.colors = colors;
    }

    public void I(List<String> labels) {
        this.labels = labels;
    }
}
