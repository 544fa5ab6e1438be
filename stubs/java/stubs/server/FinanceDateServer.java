/*
 * Stand-in for the finance data center's date service (not reachable here):
 * GET https://web.finance-data.example/FinanceDataCenter/Date.aspx answers today's date in
 * Istanbul time as "dd.MM.yyyy". The client (c2dm.ServerDateTask) turns it into the date token of
 * the related-news service (RelatedNewsServer).
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class FinanceDateServer {
    private static boolean started;

    private FinanceDateServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Https.route("web.finance-data.example", "/FinanceDataCenter/Date.aspx",
                exchange -> Https.send(exchange, 200, dateText(0), "text/plain", "UTF-8"));
        started = true;
    }

    /** The date text of today (daysBack 0) or of an earlier day. */
    static String dateText(int daysBack) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
        return format.format(new Date(System.currentTimeMillis() - daysBack * 24L * 3600 * 1000));
    }
}
