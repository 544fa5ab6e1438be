/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.i;

import android.graphics.Color;

import c.b.a.a.h.g_2;
import c.b.a.a.m.b.d_2;

import java.util.List;

/** What every data set has: its entries (in x order), label, axis, colour and flags. */
public abstract class k<T extends l> implements d_2 {
    public final List<T> entries;
    public final String label;
    public g_2.a_2 axisDependency = g_2.a_2.LEFT;
    public int color = Color.rgb(140, 234, 255);
    public boolean drawValues = true;
    public boolean highlightEnabled = true;

    public k(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void j0(g_2.a_2 dependency) {
        axisDependency = dependency;
    }

    public void k0(int color) {
        this.color = color;
    }

    public void l0(boolean draw) {
        drawValues = draw;
    }

    public void o0(boolean enabled) {
        highlightEnabled = enabled;
    }

    public int G() {
        return entries.size();
    }

    /** The entry at an x index, or null. */
    public T entryAt(int xIndex) {
        for (T e : entries) {
            if (e.b() == xIndex) {
                return e;
            }
        }
        return null;
    }

    @Override
    public float b0(int xIndex) {
        T e = entryAt(xIndex);
        return e == null ? Float.NaN : e.a();
    }
}
