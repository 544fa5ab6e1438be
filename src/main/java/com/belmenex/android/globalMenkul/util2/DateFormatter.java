/*
 * Formats a Calendar's time with a fresh SimpleDateFormat per call, default locale.
 */
package com.belmenex.android.globalMenkul.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateFormatter {
    public static String format(Calendar calendar, String str) {
        return new SimpleDateFormat(str).format(calendar.getTime());
    }
}
