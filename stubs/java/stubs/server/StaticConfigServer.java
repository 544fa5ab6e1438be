/*
 * Stand-in for the broker's static file server (https://static.example/mobile/android/...), which
 * publishes the phone configuration global_phone.txt (order types, validities, price-step bands,
 * limits). It builds that JSON from its own tables below on each request; an unknown file is 404,
 * setPublished(false) takes the file down (as before a release is published), and setMissingKey
 * publishes it without one key (as a faulty release would).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

public final class StaticConfigServer {
    private static boolean started;
    private static volatile boolean published = true;
    private static volatile String missingKey;

    /** {key, serviceValue, titleTR, titleEN, visible} */
    static final String[][] EQUITY_PRICE_TYPES = {
            {"LMT", "LMT", "Limit", "Limit", "1"},
            {"PYS", "PYS", "Piyasa", "Market", "1"},
            {"MPY", "MPY", "Piyasadan Limite", "Market to Limit", "1"},
            {"IBG", "LMT", "Buzdağı", "Iceberg", "1"}};
    static final String[][] EQUITY_EXPIRE_TYPES = {
            {"GUN", "GUN", "Günlük", "Day", "1"},
            {"KIE", "KIE", "Kalanı İptal Et", "Immediate or Cancel", "1"},
            {"IKG", "IKG", "İptal Edilene Kadar", "Good Till Cancel", "1"},
            {"TAR", "TAR", "Tarihli", "Good Till Date", "1"},
            {"DEN", "DEN", "Dengeleyici", "Balancing", "1"}};
    /** {key, serviceValue, titleTR, titleEN, visible, allowed validities} */
    public static final String[][] VIOP_PRICE_TYPES = {
            {"LMT", "LMT", "Limit", "Limit", "1", "GUN KIE GIE TAR"},
            {"PYS", "PYS", "Piyasa", "Market", "1", "KIE GIE"},
            {"PLM", "PLM", "Piyasadan Limite", "Market to Limit", "1", "GUN KIE GIE"},
            {"SLM", "SLM", "Şartlı Limit", "Stop Limit", "1", "GUN TAR"},
            {"SPY", "SPY", "Şartlı Piyasa", "Stop Market", "1", "GUN"},
            {"SPL", "SPL", "Şartlı Piyasadan Limite", "Stop Market to Limit", "1", "GUN"}};
    static final String[][] VIOP_EXPIRE_TYPES = {
            {"GUN", "GUN", "Günlük", "Day", "1"},
            {"KIE", "KIE", "Kalanı İptal Et", "Fill and Kill", "1"},
            {"GIE", "GIE", "Gerçekleşmezse İptal Et", "Fill or Kill", "1"},
            {"TAR", "TAR", "Tarihli", "Good Till Date", "1"}};
    /** Price-step bands per symbol type: lower limits and the step from each limit up. */
    static final String[] BAND_TYPES = {"S", "M", "V", "F", "O"};
    static final double[][] BAND_LIMITS = {
            {0, 20, 50, 100, 250, 500, 1000, 2500}, {0}, {0}, {0, 1000}, {0}};
    static final double[][] BAND_STEPS = {
            {0.01, 0.02, 0.05, 0.1, 0.25, 0.5, 1, 2.5}, {0.01}, {0.01}, {0.01, 0.25}, {0.01}};
    /** VIOP markets open in the evening session. */
    public static final String[] AFTER_HOURS_MARKETS = {"XU030", "USDTRY", "EURTRY"};

    private StaticConfigServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        Https.route("static.example", "/mobile/android/", exchange -> {
            String file = exchange.getRequestURI().getPath().substring("/mobile/android/".length());
            if (!published || !file.equals("global_phone.txt")) {
                Https.send(exchange, 404, "not found: " + file, "text/plain", "UTF-8");
            } else {
                JsonObject config = config();
                if (missingKey != null) {
                    config.remove(missingKey);
                }
                Https.send(exchange, 200, config.toString(), "text/plain", "UTF-8");
            }
        });
        started = true;
    }

    public static void setPublished(boolean value) {
        published = value;
    }

    public static void setMissingKey(String key) {
        missingKey = key;
    }

    /** The configuration the server publishes. */
    public static JsonObject config() {
        JsonObject root = new JsonObject();
        root.addProperty("monetaryFractionCount", 2);
        root.addProperty("stockFractionCount", 2);
        root.addProperty("nasdaqVersion", 3);
        root.addProperty("icebergMinRatio", 20);
        root.addProperty("midpointMinCost", 100000);
        root.addProperty("midpointMaxCost", 30000000);
        root.addProperty("triggerSymbolCanBeStock", true);
        root.addProperty("timeZone", "GMT+3");
        root.add("priceTypes", types(EQUITY_PRICE_TYPES, false));
        root.add("expireTypes", types(EQUITY_EXPIRE_TYPES, false));
        root.add("priceTypesViop", types(VIOP_PRICE_TYPES, true));
        root.add("expireTypesViop", types(VIOP_EXPIRE_TYPES, false));
        JsonObject message = new JsonObject();
        message.addProperty("TR", "Piyasa emirlerinde yalnızca KIE ve GİE süreleri seçilebilir.");
        message.addProperty("EN", "Market orders can only be Fill and Kill or Fill or Kill.");
        root.add("marketOrderExpireTypeMsg", message);
        JsonArray steps = new JsonArray();
        for (int t = 0; t < BAND_TYPES.length; t++) {
            JsonArray bands = new JsonArray();
            for (int i = 0; i < BAND_LIMITS[t].length; i++) {
                JsonObject band = new JsonObject();
                band.addProperty("lowLimit", String.valueOf(BAND_LIMITS[t][i]));
                band.addProperty("step", BAND_STEPS[t][i]);
                bands.add(band);
            }
            JsonObject type = new JsonObject();
            type.addProperty("symbolType", BAND_TYPES[t]);
            type.add("steps", bands);
            steps.add(type);
        }
        root.add("priceSteps", steps);
        root.addProperty("viopAfterHoursTrading", true);
        JsonArray markets = new JsonArray();
        for (String market : AFTER_HOURS_MARKETS) {
            markets.add(market);
        }
        root.add("viopAfterHoursMarkets", markets);
        return root;
    }

    private static JsonArray types(String[][] rows, boolean withExpire) {
        JsonArray array = new JsonArray();
        for (String[] row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("key", row[0]);
            item.addProperty("serviceValue", row[1]);
            item.addProperty("titleTR", row[2]);
            item.addProperty("titleEN", row[3]);
            item.addProperty("visible", row[4].equals("1"));
            if (withExpire) {
                JsonArray expire = new JsonArray();
                for (String code : row[5].split(" ")) {
                    expire.add(code);
                }
                item.add("expire", expire);
            }
            array.add(item);
        }
        return array;
    }
}
