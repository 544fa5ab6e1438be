/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.m.b;

/** A bar data set. */
public interface a_2 extends d_2 {
}
