/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.n;

import c.b.a.a.i.l;
import c.b.a.a.k.c_2;

/** Told when a tap selects a value (a) or selects nothing (b). */
public interface d_2 {
    void a(l e, int dataSetIndex, c_2 h);

    void b();
}
