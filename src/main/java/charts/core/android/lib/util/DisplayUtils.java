/*
 * Divides pixels by the system display density, so 300 px at density 2.0 gives 150 dp.
 */
package charts.core.android.lib.util;

import android.content.res.Resources;

/** Screen unit conversions of the chart screens. */
public class DisplayUtils {
    public static float pixelsToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
