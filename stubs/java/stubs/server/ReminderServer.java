/*
 * Stand-in for the reminder services of www.reminders.example (not reachable here). Requests are
 * GETs whose "param" value is one ';'-separated text (see notes on the client's c2dm classes); the
 * reminders are kept per device in memory.
 * News reminders, /Services/ReminderHaber/Process.aspx: 4 list ("" or "id;symbol$$id;symbol"),
 *   1 add (needs a push token; a symbol already listed or a full list is refused), 3 delete;
 *   answers "1" or "0;<reason>".
 * Price reminders, /services/reminder/process.aspx: 1 insert (condition 1-5, price > 0),
 *   3 device update (user -> push token), 2 remove (all of a device); answers "1" or "0;<reason>".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReminderServer {
    static final String HOST = "www.reminders.example";
    /** Most news reminders one device may hold. */
    static final int MAX_NEWS_REMINDERS = 10;
    private static final Map<String, Map<String, String>> newsReminders = new HashMap<>();
    private static final Map<String, List<String[]>> priceReminders = new HashMap<>();
    private static final Map<String, String> userTokens = new HashMap<>();
    private static int nextId = 1;
    private static boolean started;

    private ReminderServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Https.route(HOST, "/Services/ReminderHaber/Process.aspx", exchange -> reply(exchange, news(param(exchange))));
        Https.route(HOST, "/services/reminder/process.aspx", exchange -> reply(exchange, price(param(exchange))));
        started = true;
    }

    /** The price reminders stored for a device: {symbol, condition, price, account, push token}. */
    public static synchronized List<String[]> priceReminders(String deviceId) {
        return new ArrayList<>(priceReminders.getOrDefault(deviceId, new ArrayList<>()));
    }

    /** The push token last registered for a user, or null. */
    public static synchronized String userToken(String userId) {
        return userTokens.get(userId);
    }

    static synchronized String news(String param) {
        String[] f = param.split(";", -1);
        if (f.length < 4) {
            return "0;Eksik istek";
        }
        Map<String, String> list = newsReminders.computeIfAbsent(f[1], k -> new LinkedHashMap<>());
        switch (f[0]) {
            case "4": {
                StringBuilder rows = new StringBuilder();
                for (Map.Entry<String, String> e : list.entrySet()) {
                    rows.append(rows.length() == 0 ? "" : "$$").append(e.getValue()).append(';').append(e.getKey());
                }
                return rows.toString();
            }
            case "1": {
                if (f.length < 10 || f[8].isEmpty()) {
                    return "0;Eksik istek";
                }
                if (f[3].isEmpty() || f[3].equals("null")) {
                    return "0;Bildirim anahtari yok";
                }
                if (list.containsKey(f[8])) {
                    return "0;" + f[8] + " zaten listede";
                }
                if (list.size() >= MAX_NEWS_REMINDERS) {
                    return "0;En fazla " + MAX_NEWS_REMINDERS + " sembol";
                }
                list.put(f[8], String.valueOf(nextId++));
                return "1";
            }
            case "3":
                if (f.length < 5 || list.remove(f[4]) == null) {
                    return "0;Bulunamadi";
                }
                return "1";
            default:
                return "0;Bilinmeyen islem";
        }
    }

    static synchronized String price(String param) {
        String[] f = param.split(";", -1);
        switch (f[0]) {
            case "1": {
                if (f.length < 12 || f[2].isEmpty()) {
                    return "0;Eksik istek";
                }
                int condition;
                double price;
                try {
                    condition = Integer.parseInt(f[4]);
                    price = Double.parseDouble(f[5].replace(',', '.'));
                } catch (NumberFormatException e) {
                    return "0;Gecersiz fiyat";
                }
                if (condition < 1 || condition > 5) {
                    return "0;Gecersiz kosul";
                }
                if (!(price > 0)) {
                    return "0;Gecersiz fiyat";
                }
                priceReminders.computeIfAbsent(f[1], k -> new ArrayList<>())
                        .add(new String[] {f[2], f[4], f[5], f[6], f[10]});
                return "1";
            }
            case "3":
                if (f.length < 4 || f[3].isEmpty() || f[3].equals("null")) {
                    return "0;Bildirim anahtari yok";
                }
                userTokens.put(f[1], f[3]);
                return "1";
            case "2":
                if (f.length < 3) {
                    return "0;Eksik istek";
                }
                priceReminders.remove(f[2]);
                return "1";
            default:
                return "0;Bilinmeyen islem";
        }
    }

    private static String param(HttpExchange exchange) {
        String value = RelatedNewsServer.query(exchange).get("param");
        return value == null ? "" : value;
    }

    private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        Https.send(exchange, 200, body, "text/plain", "UTF-8");
    }
}
