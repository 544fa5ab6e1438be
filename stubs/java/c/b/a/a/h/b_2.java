/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package c.b.a.a.h;

import android.graphics.Color;

/** What axes and the legend share: shown or not, text colour, text size (dp), offsets (dp). */
public abstract class b_2 {
    public boolean enabled = true;
    public int textColor = Color.BLACK;
    public float textSize = 10f;
    public float xOffset = 5f;
    public float yOffset = 5f;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public void h(int color) {
        textColor = color;
    }

    /**
     * Kept as given here; MPAndroidChart clamps the size to 6–24 dp and converts it to pixels.
     */
    public void i(float size) {
        textSize = size;
    }

    public void j(float offset) {
        xOffset = offset;
    }

    public void k(float offset) {
        yOffset = offset;
    }
}
