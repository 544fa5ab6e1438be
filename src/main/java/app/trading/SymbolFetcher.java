package app.trading;

import app.instrument.ErrorMessages;
import app.parsers.DefaultResponseParser;
import app.trade.model.ServiceResult;
import app.trading.model.SecurityGroup;
import holder.ValueHolder;
import order.RequestType2;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the VIOP symbol listing, reads it as ISO-8859-9 text and parses it
 * with {@link DefaultResponseParser} in "SecurityList" mode.
 */
public class SymbolFetcher {

    public static ArrayList<String> symbolNames;

    private static HttpURLConnection openConnection(String base, String query) throws Exception {
        // These are process-wide system properties, so keep-alive is turned off for every
        // connection opened afterwards, not just this one.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("https.keepAlive", "false");
        URL url = new URL(base + "?" + query);
        HttpURLConnection con;
        if (url.getProtocol().equalsIgnoreCase("https")) {
            con = (HttpsURLConnection) url.openConnection();
            // Https connections go through NetworkUtils.applyTlsFactory before any request is
            // sent.
            NetworkUtils.applyTlsFactory(con, url);
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setUseCaches(false);
        // Both timeouts are 10 seconds (10000 ms).
        con.setReadTimeout(10000);
        con.setConnectTimeout(10000);
        return con;
    }

    /**
     * Fetches and parses the VIOP symbol listing.
     *
     * @return a {@link ValueHolder} whose {@code result} carries the parsed
     *         {@code HashMap<String, SecurityGroup>} on success, or a non-1
     *         {@link ServiceResult#getStatus()} on failure. Callers should
     *         treat any status code other than {@code 1} as a failure.
     */
    public static ValueHolder<HashMap<String, SecurityGroup>> fetchSymbols() {
        ValueHolder<HashMap<String, SecurityGroup>> result = new ValueHolder<>();
        // Starts as status 1, the success code. The error paths below overwrite it.
        result.setType(new ServiceResult(null, 1));
        String json = null;
        HttpURLConnection con = null;
        try {
            // The query is empty, so the requested URL ends in a bare "?".
            con = openConnection("https://www.symbols.example/ebroker/trader/ISEVIOPSymbols.asp", "");
            // The body is decoded as ISO-8859-9 (Latin-5), not UTF-8.
            json = ErrorMessages.readStream(con.getInputStream(), "ISO-8859-9");
            DefaultApplication.logDefault(json);
            // An empty or whitespace-only body is treated as a failed download.
            if (json == null || json.trim().length() <= 0) {
                throw new IOException("bağlantı kurulamadı!");
            }
        } catch (Exception e) {
            // A failed download is logged and marked with status 3; the parser below is skipped
            try {
                BaseActivity.logError(e);
                result.getType().setStatus(3);
                result.getType().setMessage(e.getMessage());
            } catch (Exception ex) {
                // Here recording the first error itself threw; status 3 or 6 is set.
                try {
                    BaseActivity.logError(ex);
                    result.getType().setStatus(3);
                    result.getType().setMessage(ex.getMessage());
                } catch (Exception ex2) {
                    BaseActivity.logError(ex2);
                    result.getType().setMessage(ex2.getMessage());
                    result.getType().setStatus(6);
                    return result;
                }
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }
        }
        // Runs both after success and after a logged download failure. Errors from disconnect are
        // ignored.
        if (con != null) {
            try {
                con.disconnect();
            } catch (Exception ignored) {
            }
        }
        if (result.getType().getStatus() != 1) {
            return result;
        }

        try {
            // Only reached after a successful download. The parser's holder
            // replaces result, so any status set above is discarded.
            result = new DefaultResponseParser().parse(RequestType2.SecurityList.code, json, null);
        } catch (Exception e) {
            try {
                BaseActivity.logError(e);
                result.getType().setMessage(e.getMessage());
                // Status 4 marks a parse failure. Status 6 is used when even recording the error
                // throws.
                result.getType().setStatus(4);
            } catch (Exception ex) {
                BaseActivity.logError(ex);
                result.getType().setMessage(ex.getMessage());
                result.getType().setStatus(6);
                return result;
            }
        }
        return result;
    }
}
