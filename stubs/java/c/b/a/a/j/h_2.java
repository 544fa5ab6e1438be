/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.j;

import c.b.a.a.h.g_2;

/** Formats the value labels of a value axis. */
public interface h_2 {
    String a(float value, g_2 yAxis);
}
