/*
 * Builds a DecimalFormat with '.' decimals and ',' grouping whatever the locale, adding one '0'
 * per decimal: precision 2 gives "###,###,##0.00", formatting 1234.5 as "1,234.50"; zero or
 * negative precision gives whole numbers.
 */
package com.belmenex.android.globalMenkul.util2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class DecimalFormatFactory {
    public static DecimalFormat createFormat(int precision) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        String pattern = "###,###,##0";
        if (precision > 0) {
            pattern = new StringBuilder(pattern).append(".").toString();
        }
        int i = 0;
        while (i < precision) {
            pattern = new StringBuilder(pattern).append("0").toString();
            i++;
        }
        return new DecimalFormat(pattern, symbols);
    }
}
