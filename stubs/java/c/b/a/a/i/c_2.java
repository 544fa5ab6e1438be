/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

/** A bar entry. */
public class c_2 extends l {
    public c_2(float val, int xIndex) {
        super(val, xIndex);
    }
}
