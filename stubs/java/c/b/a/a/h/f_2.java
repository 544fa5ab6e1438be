/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

/** The x axis: position and the room between labels (in characters). */
public class f_2 extends a_2 {
    public enum a_2 { TOP, BOTTOM }

    public a_2 position = a_2.TOP;
    public int spaceBetweenLabels = 4;

    public void J(a_2 position) {
        this.position = position;
    }

    public void K(int characters) {
        spaceBetweenLabels = characters;
    }
}
