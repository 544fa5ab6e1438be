package app.trading;

import android.util.Log;

import order.DeviceType;

/**
 * Central error logger. Exceptions passed to {@link #logError(Exception)} are
 * written to the log while {@link #enabled} is set.
 */
public class ErrorLogger {

    public static boolean enabled;
    public static boolean debug;

    static {
        int code = DeviceType.Phone.code;
        enabled = true;
        debug = false;
    }

    public static void logError(Exception ex) {
        try {
            if (enabled) {
                // Only the message is logged, without the stack trace. Any exception thrown while
                // logging is swallowed, so callers never see it.
                Log.e("VIP ERROR", ex.getMessage());
            }
        } catch (Exception ignored) {
        }
    }
}
