/*
 * Static helpers for screen size and density conversions, for copying Android Cursor rows into
 * arrays or lists, for date strings and a rotate animation, and for a blocking HTTP GET that reads
 * the whole reply as text. httpGetText sends each request through applyTlsFactory, which puts
 * TlsOnlySocketFactory on HTTPS connections. The display helpers read the default display from the
 * WindowManager of the Context passed in.
 */
package com.belmenex.android.globalMenkul;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {
    /**
     * Width in pixels is turned into dp by pixelsToDp, then divided by 100 and truncated. A level
     * below maxLevel is raised to maxLevel, and any other level is capped at 8. Example: 1080 px
     * at density 3.0 gives 359.83 dp and level 3, so maxLevel 4 returns 4 and maxLevel 2 returns
     * 3.
     */
    public static int clampDensityLevel(Context context, int maxLevel) {
        int densityIndex = (int) (NetworkUtils.pixelsToDp(context, NetworkUtils.getDisplayInfo(context)[0]) / 100);
        if (densityIndex >= maxLevel) {
            if (densityIndex > 8) {
                densityIndex = 8;
            }
        } else {
            densityIndex = maxLevel;
        }
        return densityIndex;
    }

    /**
     * Copies every row into a rows-by-columns String table and turns null, empty and single-space
     * cells, and cells that fail to read, into null. Returns null for no rows or any other
     * failure. The cursor is closed on every path. Reading starts from the current position, so
     * the cursor must sit before the first row or after the last.
     */
    public static String[][] cursorToArray(Cursor cursor) {
        try {
            if (cursor.isAfterLast()) {
                cursor.moveToPosition(-1);
            }
            int columnCount = cursor.getColumnCount();
            int rowCount = cursor.getCount();
            if (rowCount == 0) {
                cursor.close();
                return null;
            }
            String[][] values = new String[rowCount][columnCount];

            int i = 0;
            while (cursor.isAfterLast() == false && i < rowCount) {
                cursor.moveToNext();
                for (int k = 0; k < columnCount; k++) {
                    try {
                        values[i][k] = cursor.getString(k);
                        if (values[i][k] == null
                                || values[i][k].equals("")
                                || values[i][k].equals(" ")) {
                            values[i][k] = null;
                        }
                    } catch (Exception err) {
                        values[i][k] = null;
                    }
                }
                i++;
            }
            cursor.close();
            return values;
        } catch (Exception err) {
            cursor.close();
            return null;
        }
    }

    /**
     * Follows the same walk as cursorToArray but keeps only column 0 and maps no blanks to null.
     * It returns null for no rows or on failure, and the cursor is closed either way.
     */
    public static Vector<String> cursorToList(Cursor cursor) {
        try {
            if (cursor.isAfterLast()) {
                cursor.moveToPosition(-1);
            }
            int rowCount = cursor.getCount();
            if (rowCount == 0) {
                cursor.close();
                return null;
            }
            Vector<String> list = new Vector<String>(rowCount, 1);

            int i = 0;
            while (cursor.isAfterLast() == false && i < rowCount) {
                cursor.moveToNext();
                list.add(cursor.getString(0));
                i++;
            }
            cursor.close();
            return list;
        } catch (Exception err) {
            cursor.close();
            return null;
        }
    }

    /**
     * Subtracts half a pixel before dividing by density, so 1080 px at density 3.0 gives 359.83.
     */
    public static float pixelsToDp(Context context, int pixel) {
        return ((float) pixel - 0.5f) / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Scales by horizontal dpi over 160, not by density, so this is not the exact inverse of
     * pixelsToDp. Example: 10 dp at xdpi 320 gives 20 px.
     */
    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    /**
     * Index 0 is the width and index 1 the height in pixels. Index 2 is the display's rotation
     * value.
     */
    public static int[] getDisplayInfo(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return new int[]{display.getWidth(), display.getHeight(), display.getOrientation()};
    }

    public static int getOrientation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    }

    public static int[] getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return new int[]{display.getWidth(), display.getHeight()};
    }

    /**
     * Calendar months start at 0, hence the + 1. Month and day are zero-padded with no separators,
     * so month 3 and day 7 append 0307 to the year.
     */
    public static String getDateString() {
        Calendar calendar = Calendar.getInstance();
        String result = "" + calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        result = month < 10 ? result + "0" + month : result + month;
        result = day < 10 ? result + "0" + day : result + day;
        return result;
    }

    /**
     * Plain HTTP is left untouched. If the factory cannot be built, the error is logged and the
     * connection keeps its default socket factory.
     */
    public static void applyTlsFactory(HttpURLConnection conn, URL url) {
        if (!url.getProtocol().equalsIgnoreCase("https")) return;

        try {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(new TlsOnlySocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("NetworkUtils", e.getMessage(), e);
        }
    }

    public static String[] reverseArray(String[] arr) {
        String[] out = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            out[out.length - 1 - i] = arr[i];
        }

        return out;
    }

    /**
     * Rotates about the view's centre. setFillAfter keeps the final angle once the animation ends.
     */
    public static void rotateView(ImageView view, int fromDegree, int toDegree, int duration) {
        RotateAnimation animation = new RotateAnimation(fromDegree, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }


    /**
     * Only params is URL-encoded, as UTF-8, and appended to httpRequest as given, so params a b
     * becomes a+b. The call blocks the calling thread and sets only a read timeout. It returns the
     * trimmed body, or null after any logged failure.
     */
    public static String httpGetText(String httpRequest, String params, int readTimeoutMs) {
        int c;
        InputStream inp = null;
        InputStreamReader isr = null;
        String result = null;
        HttpURLConnection urlConn = null;

        try {
            BaseActivity.logDebug(httpRequest + params);
            String url = httpRequest + URLEncoder.encode(params, "UTF-8");
            URL uu = new URL(url);
            urlConn = (HttpURLConnection) uu.openConnection();
            applyTlsFactory(urlConn, uu);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-9");
            urlConn.setReadTimeout(readTimeoutMs);
            inp = urlConn.getInputStream();
            // No charset is passed, so the reply is decoded with the platform default charset
            // whatever the Content-Type header says.
            isr = new InputStreamReader(inp);
            StringBuffer contents = new StringBuffer();
            while ((c = isr.read()) != -1)
                contents.append((char) c);
            result = contents.toString().trim();
        } catch (Exception err) {
            BaseActivity.logError(err);
        }

        // Each close has its own try, so one failure does not stop the others. Their errors are
        // ignored.
        try {
            if (inp != null) {
                inp.close();
            }
        } catch (Exception err) {
        }

        try {
            if (isr != null) {
                isr.close();
            }
        } catch (Exception err) {
        }

        try {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        } catch (Exception err) {
        }

        return result;
    }

    /**
     * Gives year.month.day with month and day zero-padded, so month 3 and day 7 give the year
     * followed by .03.07.
     */
    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        return "" + year + "." + (month < 10 ? "0" : "") + month + "." + (day < 10 ? "0" : "") + day;
    }
}
