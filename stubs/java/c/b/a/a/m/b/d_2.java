/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.m.b;

/** A data set: value at an x index (NaN when the set has no entry there). */
public interface d_2 {
    float b0(int xIndex);
}
