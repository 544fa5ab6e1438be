/*
 * Stand-in for the market-data REST server on https://api.feedhost.example (the real vendor service
 * can't be had): discovery, token (Basic auth -> JWT-like token whose second part carries "exp"),
 * topach, category tree, symbols, exchanges, markets, VIOP markets, members, sectors, broker
 * distribution (AKD), price distribution, bars, news meta, news search and pages. Every answer is
 * computed from the small data set below and the query; protected calls need a valid token. Its
 * own demo accounts and the session keys the broker login (SoapServer) issued may ask for a token.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request goes through handle, which parses the path and query and then, under the class
 * lock, lets discovery, login and news meta through without a token, checks the token on
 * everything else and hands it to protectedCall; an Integer answer goes back as that bare status
 * code, any other value as Gson JSON with 200. The static block fills the accounts, draws a fresh
 * random HMAC key for each run (so tokens never outlive the process), builds the symbols, derives
 * a repeatable trade list from a fixed seed and adds the news. login signs header.payload with
 * HMAC-SHA256, and validToken recomputes that signature and compares "exp" (seconds) with the
 * clock. akd, priceDistribution and bars all aggregate the rows trades() picks, and trades()
 * writes the start and end it chose back into the query map, which akd then echoes. newsSearch
 * files its sorted hits under a new id in SEARCHES and newsPage only pages through such a stored
 * list, so a page request needs an earlier search's id.
 */
public final class FeedRest {
    public static final String HOST = "api.feedhost.example";
    public static final String BASE = "https://" + HOST;
    /** MQTT broker URL handed out in discovery (FeedBroker listens there). */
    public static final String MQTT_URL = "ssl://" + HOST + ":8883";

    /** user -> {password, token lifetime in seconds, licensed for broker distribution ("1"/"0")}. */
    static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    static final String[] MEMBERS = {"AKM", "BGL", "DNZ", "GRM", "ISY", "YKY", "ZRT"};
    /** The trading days served: the last three business days before today, oldest first. */
    public static final String[] DAYS = Stream.iterate(LocalDate.now().minusDays(1), d -> d.minusDays(1))
            .filter(d -> d.getDayOfWeek().getValue() < 6).limit(3).sorted().map(LocalDate::toString).toArray(String[]::new);
    static final String[] NEWS_TOPICS = {"dividend announcement", "quarterly results", "board meeting", "capital increase", "new contract"};
    static final String[] NEWS_CATEGORIES = {"COMPANY", "ECONOMY", "KAP"};
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] SECRET = new byte[32];
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    static final List<Map<String, Object>> SYMBOLS = new ArrayList<>();
    /** Reference price of each symbol; trades are spread around it. */
    static final Map<String, Double> PRICES = new HashMap<>();
    static final List<Object[]> TRADES = new ArrayList<>(); // symbol, LocalDateTime, price, quantity, buyer, seller, aggressor
    static final List<Map<String, Object>> NEWS = new ArrayList<>();
    private static final Map<String, List<Map<String, Object>>> SEARCHES = new ConcurrentHashMap<>();
    private static boolean started;

    static {
        ACCOUNTS.put("DEMO-KEY", new String[]{"DEMO-SECRET", "3600", "1"});
        ACCOUNTS.put("SHORT-KEY", new String[]{"SHORT-SECRET", "30", "1"});
        ACCOUNTS.put("NOAKD-KEY", new String[]{"NOAKD-SECRET", "3600", "0"});
        new SecureRandom().nextBytes(SECRET);
        symbol("GARAN", "E", "EQ", "BIST", 1, 1, 12.40, null);
        symbol("AKBNK", "E", "EQ", "BIST", 1, 2, 9.85, null);
        symbol("THYAO", "E", "EQ", "BIST", 2, 3, 48.20, null);
        symbol("ASELS", "E", "EQ", "BIST", 3, 4, 21.30, null);
        symbol("XU100", "I", "IDX", "BIST", 0, 5, 1500.0, null);
        symbol("GRNAV", "V", "WR", "BIST", 1, 6, 0.45, "GARAN");
        symbol("F_XU0301227", "F", "FUT", "VIOP", 0, 7, 1650.0, "XU030");
        symbol("O_GARAN1227C120", "O", "OPT", "VIOP", 0, 8, 0.80, "GARAN");
        symbol("OLDCO", "E", "EQ", "BIST", 3, 9, 1.0, null).put("deleted", true);
        long seed = 7;
        for (String code : new String[]{"GARAN", "AKBNK", "THYAO", "ASELS"}) {
            double base = PRICES.get(code);
            for (String day : DAYS) {
                for (int k = 0; k < 16; k++) {
                    seed = (seed * 1103515245L + 12345L) & 0x7fffffffL;
                    long r = seed >> 8;
                    int buyer = (int) (r % 7);
                    int seller = (int) ((r / 7 + 1 + buyer) % 7);
                    double price = Math.round(base * (1 + ((r % 41) - 20) / 1000.0) * 100) / 100.0;
                    TRADES.add(new Object[]{code, LocalDate.parse(day).atTime(10, 0).plusMinutes(25L * k), price,
                            100L * (1 + r % 50), MEMBERS[buyer], MEMBERS[seller == buyer ? (seller + 1) % 7 : seller], "BS-".charAt((int) (r % 3))});
                }
            }
        }
        for (int i = 0; i < 30; i++) {
            addNews(i, LocalDate.parse(DAYS[1]).atTime(9, 0).plusHours(i));
        }
    }

    private FeedRest() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Https.route(HOST, "/", FeedRest::handle);
        started = true;
    }

    private static Map<String, Object> symbol(String code, String type, String market, String exchange, int sectorId, int id, double price, String underlying) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("symbolCode", code);
        s.put("symbolId", id);
        s.put("symbolType", type);
        s.put("marketCode", market);
        s.put("exchangeCode", exchange);
        s.put("exchangeId", "BIST".equals(exchange) ? 1 : 2);
        s.put("sectorId", sectorId);
        s.put("description", code + " " + market);
        s.put("underlying", underlying);
        s.put("strikePrice", "O".equals(type) ? 12.0 : 0.0);
        PRICES.put(code, price);
        s.put("fraction", 2);
        s.put("multiplier", 1.0);
        s.put("tradeStatus", 1);
        s.put("tradableStatus", 1);
        s.put("indexes", "E".equals(type) ? Arrays.asList("XU100", "XU030") : new ArrayList<>());
        s.put("deleted", false);
        s.put("modifiedAt", 1765000000000L + id);
        SYMBOLS.add(s);
        return s;
    }

    static synchronized Map<String, Object> findSymbol(String code) {
        return SYMBOLS.stream().filter(s -> s.get("symbolCode").equals(code)).findFirst().orElse(null);
    }

    /** Changes a symbol's description (a reference-data update) and returns the symbol's JSON. */
    static synchronized String updateSymbol(String code, String description) {
        Map<String, Object> s = findSymbol(code);
        s.put("description", description);
        s.put("modifiedAt", System.currentTimeMillis());
        return GSON.toJson(s);
    }

    /** Adds news number i (headline, symbol, category, language derived from i) and returns it. */
    static synchronized Map<String, Object> addNews(int i, LocalDateTime time) {
        String symbol = new String[]{"GARAN", "AKBNK", "THYAO", "ASELS"}[i % 4];
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", "N" + (1000 + i));
        n.put("headline", symbol + " " + NEWS_TOPICS[i % NEWS_TOPICS.length]);
        n.put("content", symbol + " " + NEWS_TOPICS[i % NEWS_TOPICS.length] + ", news no " + (i + 1));
        n.put("date", time.format(MINUTE));
        n.put("dailyNewsNo", String.valueOf(i + 1));
        n.put("language", i % 5 == 4 ? "EN" : "TR");
        n.put("category", Arrays.asList(NEWS_CATEGORIES[i % 3]));
        n.put("timestamp", time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        n.put("isFlash", i % 7 == 0);
        n.put("symbol", symbol);
        n.put("source", i % 2 == 0 ? "WIRE" : "KAP");
        NEWS.add(n);
        return n;
    }

    static int newsCount() {
        synchronized (FeedRest.class) {
            return NEWS.size();
        }
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Object body;
        synchronized (FeedRest.class) {
            if (path.equals("/disco.json")) {
                body = discovery();
            } else if (path.equals("/login")) {
                body = login(ex.getRequestHeaders().getFirst("Authorization"));
            } else if (path.equals("/news/meta")) {
                body = newsMeta();
            } else if (validToken(ex.getRequestHeaders().getFirst("Authorization")) == null) {
                body = 401;
            } else {
                body = protectedCall(path, q);
            }
        }
        if (body instanceof Integer) {
            Https.send(ex, (Integer) body, "", "text/plain", "UTF-8");
        } else {
            Https.send(ex, 200, GSON.toJson(body), "application/json", "UTF-8");
        }
    }

    private static Object protectedCall(String path, Map<String, String> q) {
        switch (path) {
            case "/topach":
                return topach();
            case "/meta/symbols":
                return symbols(q);
            case "/meta/exchanges":
                return Arrays.asList(row("exchangeCode", "BIST", "exchangeId", 1, "description", "Equity exchange"),
                        row("exchangeCode", "VIOP", "exchangeId", 2, "description", "Derivatives exchange"));
            case "/meta/markets":
                return Arrays.asList(row("marketCode", "EQ", "description", "Equity market"), row("marketCode", "IDX", "description", "Indices"),
                        row("marketCode", "WR", "description", "Warrants"));
            case "/meta/viopMarkets":
                return Arrays.asList(row("marketCode", "FUT", "marketId", 1, "description", "Futures"),
                        row("marketCode", "OPT", "marketId", 2, "description", "Options"));
            case "/meta/members":
                return Arrays.stream(MEMBERS).map(m -> row("memberCode", m, "shortName", m + " Securities", "description", m + " Securities Inc.", "type", "B"))
                        .collect(Collectors.toList());
            case "/meta/sectors":
                return Arrays.asList(row("sectorCode", "BNK", "sectorId", 1, "description", "Banks"),
                        row("sectorCode", "TRN", "sectorId", 2, "description", "Transport"), row("sectorCode", "IND", "sectorId", 3, "description", "Industry"));
            case "/akd":
                return q.get("symbol") == null ? 400 : akd(q);
            case "/tpd":
                return q.get("symbol") == null ? 400 : priceDistribution(q);
            case "/bar":
                return q.get("symbol") == null || q.get("start") == null || periodMinutes(q.get("period")) == 0 ? 400 : bars(q);
            case "/news/search":
                return newsSearch(q);
            case "/news/page":
                return newsPage(q);
            default:
                if (path.startsWith("/msl")) {
                    return categories(path.substring(4), "true".equals(q.get("inline")));
                }
                return 404;
        }
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static Object discovery() {
        Map<String, Object> url = new HashMap<>();
        Function<String, Object> u = p -> row("url", BASE + p);
        Map<String, Object> rest = row("metaData", row("markets", u.apply("/meta/markets"), "exchanges", u.apply("/meta/exchanges"),
                        "symbols", u.apply("/meta/symbols"), "sectors", u.apply("/meta/sectors"), "viopMarkets", u.apply("/meta/viopMarkets"),
                        "members", u.apply("/meta/members")),
                "marketSymbolList", u.apply("/msl"), "news", row("page", u.apply("/news/page"), "search", u.apply("/news/search"), "meta", u.apply("/news/meta")),
                "bar", u.apply("/bar"), "topach", u.apply("/topach"), "akd", u.apply("/akd"), "tpd", u.apply("/tpd"));
        Map<String, Object> mqtt = new LinkedHashMap<>();
        for (String prefix : new String[]{"mx/news", "mx/symbol", "mx/trade", "mx/depth", "mx/stats", "mx/analytics", "mx/derivative"}) {
            // tcp is the first choice; the tier without transport is the fallback (the messenger's).
            mqtt.put(prefix, row("qos", row("tcp", row("live", MQTT_URL), "live", MQTT_URL)));
        }
        url.put("rest", rest);
        url.put("mqtt", mqtt);
        return url;
    }

    private static Object login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return 401;
        }
        String[] userPass = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String[] account = ACCOUNTS.get(userPass[0]);
        if (account == null && SoapServer.secretOf(userPass[0]) != null) {
            // a session the broker login (SoapServer) issued
            account = new String[]{SoapServer.secretOf(userPass[0]), "3600", "1"};
        }
        if (account == null || userPass.length < 2 || !account[0].equals(userPass[1])) {
            return 401;
        }
        if (!"1".equals(account[2])) {
            return row("authenticated", false);
        }
        long exp = System.currentTimeMillis() / 1000 + Long.parseLong(account[1]);
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"sub\":\"" + userPass[0] + "\",\"exp\":" + exp + ",\"jti\":" + SEQUENCE.incrementAndGet() + "}");
        return row("token", header + "." + payload + "." + sign(header + "." + payload), "authenticated", true);
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the user of a valid, unexpired token ("jwt <token>" or the bare token), else null. */
    static String validToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.replaceFirst("^jwt ", "").split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        Map<?, ?> claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        return ((Number) claims.get("exp")).longValue() * 1000 > System.currentTimeMillis() ? (String) claims.get("sub") : null;
    }

    private static Object topach() {
        Function<String, Object> t = topic -> row("qos", "live", "prefix", topic.substring(0, topic.indexOf('/', 3)), "topic", topic);
        Map<String, Object> market = new LinkedHashMap<>();
        Map<String, Object> depth = new LinkedHashMap<>();
        Map<String, Object> trade = new LinkedHashMap<>();
        for (String type : new String[]{"E", "I", "V", "F", "O"}) {
            market.put(type, t.apply("mx/symbol/%s"));
            depth.put(type, t.apply("mx/depth/%s"));
            trade.put(type, t.apply("mx/trade/%s"));
        }
        return row("mqtt", row("market", market, "depth", depth, "trade", trade,
                "stats", row("low", t.apply("mx/stats/low"), "high", t.apply("mx/stats/high"), "volume", t.apply("mx/stats/volume")),
                "analytics", row("warrant", t.apply("mx/analytics/warrant/%s"), "option", t.apply("mx/analytics/option/%s")),
                "news", t.apply("mx/news/all"), "newsComment", t.apply("mx/news/comment"), "newsKap", t.apply("mx/news/kap")));
    }

    private static Object symbols(Map<String, String> q) {
        if (q.containsKey("modifiedAt")) {
            long since = Long.parseLong(q.get("modifiedAt"));
            return SYMBOLS.stream().filter(s -> (long) s.get("modifiedAt") > since).collect(Collectors.toList());
        }
        return SYMBOLS.stream().filter(s -> !"Active".equals(q.get("status")) || !(boolean) s.get("deleted")).collect(Collectors.toList());
    }

    /** Tree: market -> symbol type; "/equity/E" style paths list the symbols under a node. */
    private static Object categories(String path, boolean inline) {
        Map<String, Map<String, List<String>>> tree = new TreeMap<>();
        for (Map<String, Object> s : SYMBOLS) {
            if (!(boolean) s.get("deleted")) {
                tree.computeIfAbsent((String) s.get("exchangeCode"), k -> new TreeMap<>())
                        .computeIfAbsent((String) s.get("marketCode"), k -> new ArrayList<>()).add((String) s.get("symbolCode"));
            }
        }
        if (!path.isEmpty()) {
            String[] keys = path.substring(1).split("/");
            Map<String, List<String>> markets = tree.get(keys[0]);
            if (markets == null || keys.length > 2 || keys.length == 2 && !markets.containsKey(keys[1])) {
                return 404;
            }
            return keys.length == 2 ? markets.get(keys[1])
                    : markets.values().stream().flatMap(List::stream).collect(Collectors.toList());
        }
        List<Object> children = new ArrayList<>();
        tree.forEach((exchange, markets) -> {
            List<Object> sub = new ArrayList<>();
            markets.forEach((market, list) -> sub.add(inline ? row("key", market, "desc", market + " market", "value", list)
                    : row("key", market, "desc", market + " market", "value", new ArrayList<>())));
            children.add(row("key", exchange, "desc", exchange, "desc_tr", exchange + " piyasasi", "children", sub));
        });
        return row("children", children);
    }

    /** Trades of the symbol in [start, end]; without a range, the last trading day of the symbol. */
    private static List<Object[]> trades(Map<String, String> q) {
        List<Object[]> all = TRADES.stream().filter(t -> t[0].equals(q.get("symbol"))).collect(Collectors.toList());
        String last = all.isEmpty() ? DAYS[DAYS.length - 1] : ((LocalDateTime) all.get(all.size() - 1)[1]).toLocalDate().toString();
        String start = q.getOrDefault("start", last);
        String end = q.containsKey("start") ? q.getOrDefault("end", "9999-12-31") : last;
        q.put("start", start);
        q.put("end", end);
        return all.stream().filter(t -> {
            String day = ((LocalDateTime) t[1]).toLocalDate().toString();
            return day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
        }).collect(Collectors.toList());
    }

    private static Object akd(Map<String, String> q) {
        int top = Integer.parseInt(q.getOrDefault("top", "5"));
        // per member: bought lots, sold lots, bought money, sold money
        Map<String, double[]> byMember = new TreeMap<>();
        for (Object[] t : trades(q)) {
            double lots = (long) t[3];
            double money = lots * (double) t[2];
            double[] b = byMember.computeIfAbsent((String) t[4], k -> new double[4]);
            b[0] += lots;
            b[2] += money;
            double[] s = byMember.computeIfAbsent((String) t[5], k -> new double[4]);
            s[1] += lots;
            s[3] += money;
        }
        double total = byMember.values().stream().mapToDouble(v -> v[0]).sum();
        double netAll = byMember.values().stream().mapToDouble(v -> Math.max(0, v[0] - v[1])).sum();
        Map<String, Object> tops = new LinkedHashMap<>();
        Map<String, Object> rest = new LinkedHashMap<>();
        for (int side = 0; side < 2; side++) {
            final int sd = side;
            List<Map.Entry<String, double[]>> net = byMember.entrySet().stream().filter(e -> net(e.getValue(), sd) > 0)
                    .sorted(Comparator.comparingDouble(e -> -net(e.getValue(), sd))).collect(Collectors.toList());
            double netTotal = net.stream().mapToDouble(e -> net(e.getValue(), sd)).sum();
            List<Object> list = new ArrayList<>();
            double restNet = 0;
            for (int i = 0; i < net.size(); i++) {
                double[] v = net.get(i).getValue();
                if (i < top) {
                    list.add(row("agent", net.get(i).getKey(), "quantity", (int) v[sd], "netQuantity", (int) net(v, sd),
                            "netPercent", percent(net(v, sd), netTotal), "cost", price(v[2 + sd], v[sd]),
                            "priceMean", price(v[2] + v[3], v[0] + v[1]), "volume", v[2 + sd]));
                } else {
                    restNet += net(v, sd);
                }
            }
            tops.put(side == 0 ? "bid" : "ask", list);
            rest.put(side == 0 ? "bid" : "ask", row("netQuantity", (int) restNet, "netPercent", percent(restNet, netTotal)));
        }
        List<Map.Entry<String, double[]>> byVolume = byMember.entrySet().stream()
                .sorted(Comparator.comparingDouble(e -> -(e.getValue()[0] + e.getValue()[1]))).collect(Collectors.toList());
        List<Object> totals = new ArrayList<>();
        List<Object> all = new ArrayList<>();
        double restQuantity = 0;
        for (int i = 0; i < byVolume.size(); i++) {
            double[] v = byVolume.get(i).getValue();
            double lots = v[0] + v[1];
            if (i < top) {
                totals.add(row("agent", byVolume.get(i).getKey(), "quantity", (int) lots, "netQuantity", (int) (v[0] - v[1]),
                        "cost", price(v[2] + v[3], lots), "percent", percent(lots, 2 * total)));
            } else {
                restQuantity += lots;
            }
            all.add(row("agent", byVolume.get(i).getKey(), "quantity", (int) lots, "percent", percent(lots, 2 * total),
                    "bid", side(v, 0, netAll), "ask", side(v, 1, netAll)));
        }
        tops.put("total", totals);
        rest.put("total", row("quantity", (int) restQuantity, "percent", percent(restQuantity, 2 * total)));
        tops.put("rest", rest);
        double bought = byMember.values().stream().mapToDouble(v -> v[2]).sum();
        Map<String, Object> sums = row("bid", row("quantity", (int) total, "cost", price(bought, total), "volume", bought),
                "ask", row("quantity", (int) total, "cost", price(bought, total), "volume", bought), "quantity", (int) total);
        return row("start", q.get("start"), "end", q.get("end"), "tops", tops, "sums", sums, "all", all);
    }

    private static double net(double[] v, int side) {
        return side == 0 ? v[0] - v[1] : v[1] - v[0];
    }

    /** A member's side; its net share is of the net lots all net buyers (as many as all net sellers) took. */
    private static Map<String, Object> side(double[] v, int sd, double netAll) {
        return row("quantity", (int) v[sd], "netQuantity", (int) net(v, sd), "cost", price(v[2 + sd], v[sd]),
                "priceMean", price(v[2 + sd], v[sd]), "volume", v[2 + sd], "netPercent", percent(net(v, sd), netAll));
    }

    private static double percent(double part, double whole) {
        return whole == 0 ? 0 : Math.round(part * 10000 / whole) / 100.0;
    }

    private static double price(double money, double lots) {
        return lots == 0 ? 0 : Math.round(money * 1000 / lots) / 1000.0;
    }

    private static Object priceDistribution(Map<String, String> q) {
        Map<Double, long[]> byPrice = new TreeMap<>();
        for (Object[] t : trades(q)) {
            long[] v = byPrice.computeIfAbsent((Double) t[2], k -> new long[3]);
            v["BS-".indexOf((char) t[6])] += (long) t[3];
        }
        List<Object> list = new ArrayList<>();
        byPrice.forEach((price, v) -> list.add(row("price", price, "bidQuantity", v[0], "askQuantity", v[1], "undirectedQuantity", v[2])));
        return list;
    }

    private static int periodMinutes(String period) {
        return period == null ? 0 : Map.of("1min", 1, "5min", 5, "1hour", 60, "1day", 1440).getOrDefault(period, 0);
    }

    private static Object bars(Map<String, String> q) {
        int minutes = periodMinutes(q.get("period"));
        Map<LocalDateTime, List<Object[]>> buckets = new TreeMap<>();
        for (Object[] t : trades(q)) {
            LocalDateTime time = (LocalDateTime) t[1];
            long minuteOfDay = time.getHour() * 60L + time.getMinute();
            buckets.computeIfAbsent(time.toLocalDate().atStartOfDay().plusMinutes(minutes >= 1440 ? 0 : minuteOfDay / minutes * minutes),
                    k -> new ArrayList<>()).add(t);
        }
        List<Object> bars = new ArrayList<>();
        buckets.forEach((time, list) -> bars.add(row("date", time.format(MINUTE), "open", list.get(0)[2],
                "high", list.stream().mapToDouble(t -> (double) t[2]).max().getAsDouble(),
                "low", list.stream().mapToDouble(t -> (double) t[2]).min().getAsDouble(), "close", list.get(list.size() - 1)[2],
                "volume", list.stream().mapToLong(t -> (long) t[3]).sum())));
        return bars;
    }

    private static Object newsMeta() {
        return row("categories", Arrays.asList(NEWS_CATEGORIES),
                "sources", NEWS.stream().map(n -> n.get("source")).collect(Collectors.toCollection(LinkedHashSet::new)));
    }

    /** Query words: free text (in headline or content), headline:, date:, before:, after:, symbol:, source:a,b, category:a,b. */
    private static Object newsSearch(Map<String, String> q) {
        String language = q.getOrDefault("language", "TR");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> n : NEWS) {
            boolean match = language.equals(n.get("language"));
            for (String word : q.getOrDefault("query", "").trim().split("\\s+")) {
                if (!match || word.isEmpty()) {
                    continue;
                }
                int colon = word.indexOf(':');
                String key = colon < 0 ? "" : word.substring(0, colon);
                String value = word.substring(colon + 1).toLowerCase(Locale.ROOT);
                String day = ((String) n.get("date")).substring(0, 10);
                switch (key) {
                    case "headline":
                        match = ((String) n.get("headline")).toLowerCase(Locale.ROOT).contains(value);
                        break;
                    case "date":
                        match = day.equals(value);
                        break;
                    case "before":
                        match = day.compareTo(value) < 0;
                        break;
                    case "after":
                        match = day.compareTo(value) > 0;
                        break;
                    case "symbol":
                        match = n.get("symbol").toString().equalsIgnoreCase(value);
                        break;
                    case "source":
                        match = Arrays.asList(value.split(",")).contains(n.get("source").toString().toLowerCase(Locale.ROOT));
                        break;
                    case "category":
                        List<String> wanted = Arrays.asList(value.split(","));
                        match = ((List<?>) n.get("category")).stream().anyMatch(c -> wanted.contains(c.toString().toLowerCase(Locale.ROOT)));
                        break;
                    default:
                        match = (n.get("headline") + " " + n.get("content")).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
                }
            }
            if (match) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparingLong(n -> -(long) n.get("timestamp")));
        String qid = "q" + SEQUENCE.incrementAndGet();
        SEARCHES.put(qid, hits);
        return row("id", qid);
    }

    private static Object newsPage(Map<String, String> q) {
        List<Map<String, Object>> hits = SEARCHES.get(q.get("qid"));
        if (hits == null) {
            return 404;
        }
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int from = Math.min(hits.size(), Integer.parseInt(q.getOrDefault("page", "0")) * size);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> n : hits.subList(from, Math.min(hits.size(), from + size))) {
            Map<String, Object> copy = new LinkedHashMap<>(n);
            if (!"true".equals(q.get("content"))) {
                copy.remove("content");
            }
            page.add(copy);
        }
        return page;
    }
}
