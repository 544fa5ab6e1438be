/*
 * Stand-in (not the real server): the market-data feed server that DataService reaches over raw TCP
 * through SocketConnection and PacketBuffer. It replaces the broker's feed servers server1, server2,
 * dlyserver1 and dlyserver2.example on port 5050 (stubs/hosts.txt points those names at 127.0.0.1).
 * It reads the request lines "<prefix>Tip-<cmd>;<key>;<secret>;0;0<language+1><deviceId>[;<param>]*;0;"
 * and answers the commands the screens send (55 56 57 58 59 60 62 63 66 67 70 71) in the frames
 * DataService parses: FF FE lenLo lenHi payload FD, the payload made of commands [type][len][data]
 * and the extended server-type command [00][lenLo][lenHi][03]. The answers are computed from the
 * request and from a small data set (class path /feed/market.txt: symbols, markets, brokers, news).
 * Prices, depth and trades move on a one-second tick, and every open connection then gets the changed
 * rows of what it last asked for, and the ticker.
 * Port: -Dstubs.feedPort, default 5050. Test hooks: listen, setRefusing, connectionCount,
 * sendServerList (packet 6), kickSession (9), sendVersion (12), setLicenceMask (3; the
 * broker-distribution licence bits are never granted), requests, clearRequests, awaitRequest, dated (the
 * VIOP contract codes and names of market.txt).
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * start loads /feed/market.txt, plays every non-index symbol's day up to now before any index (an
 * index's turnover sums the others), opens one Listener per port and starts a daemon tick thread.
 * Each accepted socket becomes a Conn on its own thread, reading newline-ended request lines;
 * handle logs each line (waking awaitRequest) and then, holding the Conn's lock and then LOCK,
 * lets answer record the command, symbol, codes and rows it sent. Every second tickLoop moves
 * prices, depth and trades under LOCK and calls push on each Conn, which compares the model with
 * those recorded rows and sends only changed cells, depth shifts and newer trades, plus the
 * ticker. A request whose answer throws sets the command to 0, so the tick then sends that
 * connection only the ticker. All output is encoded by Data and packed by Out into frames of at
 * most 60000 bytes, where one command may carry at most 255 bytes.
 */
public final class FeedServer {
    /** LicenseType IMKBAKD, VIOPAKD and IMKBAKDInstant: the broker-distribution licence, never granted. */
    private static final int BROKER_DISTRIBUTION_BITS = (1 << 24) | (1 << 28) | (1 << 29);
    private static final ZoneId ZONE = ZoneId.of("Europe/Istanbul");
    private static final int OPEN_SECOND = 10 * 3600;
    private static final int CLOSE_SECOND = 18 * 3600;
    private static final int DEPTH_ROWS = 10;
    private static final int TRADES_SHOWN = 15;

    // Column names per language (0 Turkish, 1 English); the screens find columns by these names.
    private static final String[][] TABLE_COLUMNS = {
            {"SEMBOL", "FiYAT", "%FARK", "ALIS", "SATIS", "YUKSEK", "DUSUK", "i.HACMi", "SAAT"},
            {"SYMBOL", "LAST", "%CHANGE", "BID", "ASK", "HIGH", "LOW", "T.VOL", "TIME"}};
    private static final String[][] DETAIL_HEADER = {{"BILGI", "DEGER", "SAAT"}, {"FIELD", "VALUE", "TIME"}};
    private static final String[][] DETAIL_LABELS = {
            {"FiYAT", "%FARK", "FARK", "ALIS", "SATIS", "YUKSEK", "DUSUK", "ACILIS", "ONCEKi KAPANIS", "i.HACMi",
                    "LOT", "AORT", "TAVAN", "TABAN"},
            {"LAST", "%CHANGE", "CHANGE", "BID", "ASK", "HIGH", "LOW", "OPEN", "PREV.CLOSE", "T.VOL", "LOTS", "VWAP",
                    "CEILING", "FLOOR"}};
    private static final String[][] DEPTH_COLUMNS = {
            {"ZAMAN", "EMiR", "ADET", "ALIS", "SATIS", "ADET", "EMiR", "ZAMAN"},
            {"TIME", "ORDERS", "LOTS", "BID", "ASK", "LOTS", "ORDERS", "TIME"}};

    /** Guards the market data below; taken after a connection's own lock, never before it. */
    private static final Object LOCK = new Object();
    private static final Random random = new Random(5050);
    private static final Map<String, Sym> symbols = new LinkedHashMap<>();
    private static final List<String[]> markets = new ArrayList<>();
    private static final List<String[]> news = new ArrayList<>();
    private static String[] members = {"GLB"};

    private static final Map<Integer, Listener> listeners = new HashMap<>();
    private static final Set<Integer> refused = new HashSet<>();
    private static final List<Conn> conns = new CopyOnWriteArrayList<>();
    private static final List<String> requestLog = new ArrayList<>();
    private static volatile int licenceMask = 0;
    private static boolean started;

    private FeedServer() {
    }

    /** Loads the data set, listens on 127.0.0.1 at -Dstubs.feedPort (5050) and starts the tick; once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        if (symbols.isEmpty()) {
            load();
        }
        listen(Integer.getInteger("stubs.feedPort", 5050));
        Thread tick = new Thread(FeedServer::tickLoop, "stub-feed-tick");
        tick.setDaemon(true);
        tick.start();
        started = true;
    }

    /** Also serves on another port (a second "server" for failover tests). */
    public static synchronized void listen(int port) {
        if (listeners.containsKey(port)) {
            return;
        }
        refused.remove(port);
        Listener listener = new Listener(port);
        listener.open();
        listeners.put(port, listener);
    }

    /** Refusing closes the port and its connections, so connects fail until it is allowed again. */
    public static synchronized void setRefusing(int port, boolean refuse) {
        if (refuse) {
            Listener listener = listeners.remove(port);
            if (listener != null) {
                listener.close();
            }
            refused.add(port);
        } else if (refused.contains(port)) {
            listen(port);
        }
    }

    /** setRefusing for every port served or refused so far. */
    public static synchronized void setRefusing(boolean refuse) {
        Set<Integer> ports = new HashSet<>(listeners.keySet());
        ports.addAll(refused);
        for (int port : ports) {
            setRefusing(port, refuse);
        }
    }

    public static int connectionCount(int port) {
        int count = 0;
        for (Conn conn : conns) {
            count += conn.port == port ? 1 : 0;
        }
        return count;
    }

    /** Packet 6 to every connection: the new server list, entries "host:port". */
    public static void sendServerList(String... hostPorts) {
        Data data = new Data().u8(hostPorts.length);
        for (String entry : hostPorts) {
            data.str(entry);
        }
        broadcast(6, data);
    }

    /** Packet 9: the session is ended (2 duplicate login, 5 licence changed, others drop the key). */
    public static void kickSession(int reason) {
        broadcast(9, new Data().u8(reason));
    }

    /** Packet 12: the client version is old (1 optional update, others mandatory). */
    public static void sendVersion(int status) {
        broadcast(12, new Data().u8(status));
    }

    /** Packet 3 now and in later cmd-60 answers; the broker-distribution bits are always cleared. */
    public static void setLicenceMask(int mask) {
        licenceMask = mask & ~BROKER_DISTRIBUTION_BITS;
        broadcast(3, new Data().str(String.valueOf(licenceMask)).u8(0));
    }

    /** The request lines received so far (without CR LF), oldest first. */
    public static List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public static void clearRequests() {
        synchronized (requestLog) {
            requestLog.clear();
        }
    }

    /** Waits until a received request line contains fragment; false after timeoutMillis. */
    public static boolean awaitRequest(String fragment, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requestLog) {
            while (true) {
                for (String line : requestLog) {
                    if (line.contains(fragment)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                requestLog.wait(left);
            }
        }
    }

    private static void broadcast(int type, Data data) {
        for (Conn conn : conns) {
            Out out = new Out();
            out.cmd(type, data);
            conn.send(out.bytes());
        }
    }

    // ---------------------------------------------------------------- data set and market model

    private static final class Sym {
        String code, description, market, flags, fullName, type, alias, tick;
        int decimals;
        boolean onTicker;
        double prevClose, open, high, low, last, bid, ask, turnover;
        long lots;
        int second;
        long tradeSeq;
        final ArrayDeque<Trade> trades = new ArrayDeque<>();
        /** Depth levels by price in units of the last decimal: {lots, orders, second of change}. */
        final Map<Long, int[]> levels = new HashMap<>();

        boolean isIndex() {
            return "I".equals(type);
        }
    }

    private static final class Trade {
        long seq;
        double price;
        int quantity, second;
        String buyer, seller;
        char direction;
    }

    /** VIOP expiry n (1 = the nearest listed): the last business day of an even month, a week or more after today. */
    public static LocalDate expiry(int n) {
        LocalDate week = LocalDate.now(ZONE).plusWeeks(1);
        for (LocalDate month = week.withDayOfMonth(1); ; month = month.plusMonths(1)) {
            LocalDate day = month.withDayOfMonth(month.lengthOfMonth());
            while (day.getDayOfWeek().getValue() > 5) {
                day = day.minusDays(1);
            }
            if (month.getMonthValue() % 2 == 0 && !day.isBefore(week) && --n == 0) {
                return day;
            }
        }
    }

    /** The text with {n} made MMYY (the contract code's part) and {nM} the month and year (ARALIK 2026) of expiry n. */
    public static String dated(String text) {
        for (int n = 1; n <= 2; n++) {
            LocalDate e = expiry(n);
            text = text.replace("{" + n + "}", e.format(DateTimeFormatter.ofPattern("MMyy"))).replace("{" + n + "M}",
                    new String[]{"SUBAT", "NISAN", "HAZIRAN", "AGUSTOS", "EKIM", "ARALIK"}[e.getMonthValue() / 2 - 1] + " " + e.getYear());
        }
        return text;
    }

    private static void load() {
        InputStream in = FeedServer.class.getResourceAsStream("/feed/market.txt");
        if (in == null) {
            throw new IllegalStateException("feed data /feed/market.txt is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = dated(line).split("\\|", -1);
                if (f[0].equals("SYM")) {
                    Sym s = new Sym();
                    s.code = f[1];
                    s.description = f[2];
                    s.market = f[3];
                    s.decimals = Integer.parseInt(f[4]);
                    s.flags = f[5];
                    s.fullName = f[6];
                    s.type = f[7];
                    s.alias = f[8];
                    s.prevClose = Double.parseDouble(f[9]);
                    s.tick = f[10];
                    s.onTicker = f[11].equals("1");
                    symbols.put(s.code, s);
                } else if (f[0].equals("MKT")) {
                    markets.add(new String[]{f[1], f[2]});
                } else if (f[0].equals("MBR")) {
                    members = Arrays.copyOfRange(f, 1, f.length);
                } else if (f[0].equals("NEWS")) {
                    news.add(new String[]{f[1], f[2], f[3], f[4]});
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (LOCK) {
            // equities first: an index's turnover is the sum of theirs
            for (Sym s : symbols.values()) {
                if (!s.isIndex()) {
                    openDay(s);
                }
            }
            for (Sym s : symbols.values()) {
                if (s.isIndex()) {
                    openDay(s);
                }
            }
        }
    }

    /** Today's session so far: an opening price near the previous close, then trades (or index moves) up to now. */
    private static void openDay(Sym s) {
        s.open = round(s, s.prevClose * (1 + (random.nextDouble() - 0.5) * 0.01));
        s.last = s.high = s.low = s.open;
        s.bid = s.open;
        s.ask = up(s, s.open);
        s.second = OPEN_SECOND;
        int now = nowSecond();
        int end = now > OPEN_SECOND + 1800 && now < CLOSE_SECOND ? now : CLOSE_SECOND;
        int steps = 150;
        for (int k = 1; k <= steps; k++) {
            int second = OPEN_SECOND + (end - OPEN_SECOND) * k / steps;
            if (s.isIndex()) {
                moveIndex(s, second);
            } else {
                trade(s, buyerLeads(s), second);
            }
        }
    }

    private static void tickMarket() {
        int now = nowSecond();
        for (Sym s : symbols.values()) {
            if (s.isIndex()) {
                if (random.nextDouble() < 0.7) {
                    moveIndex(s, now);
                }
                continue;
            }
            if (random.nextDouble() < 0.35) {
                trade(s, buyerLeads(s), now);
            }
            if (random.nextDouble() < 0.3) {
                boolean bidSide = random.nextBoolean();
                double price = bidSide ? s.bid : s.ask;
                for (int i = random.nextInt(DEPTH_ROWS); i > 0; i--) {
                    price = bidSide ? down(s, price) : up(s, price);
                }
                int[] level = level(s, price);
                level[0] = Math.max(100, level[0] + (random.nextBoolean() ? 1 : -1) * (1 + random.nextInt(2000)));
                level[1] = Math.max(1, level[1] + random.nextInt(3) - 1);
                level[2] = now;
            }
        }
    }

    /** Buyers lead more often the further the price stands below the previous close, and the reverse. */
    private static boolean buyerLeads(Sym s) {
        double pull = Math.max(-0.3, Math.min(0.3, (s.prevClose - s.last) / s.prevClose * 6));
        return random.nextDouble() < 0.5 + pull;
    }

    private static void moveIndex(Sym s, int second) {
        double pull = (s.prevClose - s.last) / s.prevClose * 0.02;
        s.last = round(s, s.last * (1 + random.nextGaussian() * 0.0004 + pull));
        s.high = Math.max(s.high, s.last);
        s.low = Math.min(s.low, s.last);
        s.second = second;
        s.turnover = 0;
        for (Sym e : symbols.values()) {
            s.turnover += "S".equals(e.type) ? e.turnover : 0;
        }
    }

    /** A trade against the best level of the other side; an emptied level moves the spread by one step. */
    private static void trade(Sym s, boolean buy, int second) {
        double price = buy ? s.ask : s.bid;
        if (price > ceiling(s) || price < floor(s)) {
            return;
        }
        int[] level = level(s, price);
        int quantity = 1 + random.nextInt(Math.max(1, Math.min(level[0], 3000)));
        level[0] -= quantity;
        level[1] = Math.max(1, level[1] - random.nextInt(2));
        level[2] = second;
        if (level[0] <= 0) {
            s.levels.remove(key(s, price));
            if (buy) {
                s.bid = s.ask;
                s.ask = up(s, s.ask);
            } else {
                s.ask = s.bid;
                s.bid = down(s, s.bid);
            }
        }
        Trade t = new Trade();
        t.seq = ++s.tradeSeq;
        t.price = price;
        t.quantity = quantity;
        t.second = second;
        t.buyer = members[random.nextInt(members.length)];
        t.seller = members[random.nextInt(members.length)];
        t.direction = buy ? 'A' : 'S';
        s.trades.addLast(t);
        if (s.trades.size() > 600) {
            s.trades.removeFirst();
        }
        s.last = price;
        s.high = Math.max(s.high, price);
        s.low = Math.min(s.low, price);
        s.lots += quantity;
        s.turnover += quantity * price;
        s.second = second;
    }

    private static int[] level(Sym s, double price) {
        return s.levels.computeIfAbsent(key(s, price), k -> {
            int lots = 200 + random.nextInt(15000);
            return new int[]{lots, 1 + lots / 900 + random.nextInt(4), s.second};
        });
    }

    private static long key(Sym s, double price) {
        return Math.round(price * Math.pow(10, s.decimals));
    }

    /** Price step at price: the BIST equity bands, or the symbol's fixed step. */
    private static double step(Sym s, double price) {
        if (!s.tick.equals("bist")) {
            return Double.parseDouble(s.tick);
        }
        double[] bands = {20, 50, 100, 250, 500, 1000, 2500};
        double[] steps = {0.01, 0.02, 0.05, 0.1, 0.25, 0.5, 1, 2.5};
        int i = 0;
        while (i < bands.length && price >= bands[i] - 1e-9) {
            i++;
        }
        return steps[i];
    }

    private static double up(Sym s, double price) {
        return round(s, price + step(s, price));
    }

    private static double down(Sym s, double price) {
        return round(s, price - step(s, price - Math.pow(10, -s.decimals)));
    }

    /** Rounds to the symbol's decimals and onto its price grid. */
    private static double round(Sym s, double price) {
        double step = step(s, price);
        double scale = Math.pow(10, s.decimals);
        return Math.round(Math.round(price / step) * step * scale) / scale;
    }

    private static double ceiling(Sym s) {
        double c = round(s, s.prevClose * 1.1);
        return c > s.prevClose * 1.1 + 1e-9 ? down(s, c) : c;
    }

    private static double floor(Sym s) {
        double f = round(s, s.prevClose * 0.9);
        return f < s.prevClose * 0.9 - 1e-9 ? up(s, f) : f;
    }

    private static String price(Sym s, double value) {
        return String.format(Locale.ROOT, "%." + s.decimals + "f", value);
    }

    private static String change(Sym s) {
        // + 0.0 turns a rounded -0.0 into 0.0
        return String.format(Locale.ROOT, "%.2f", Math.round((s.last - s.prevClose) / s.prevClose * 10000) / 100.0 + 0.0);
    }

    private static String turnover(Sym s) {
        return String.valueOf(Math.round(s.turnover));
    }

    private static String time(int second) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    private static int nowSecond() {
        return LocalTime.now(ZONE).toSecondOfDay();
    }

    private static Sym find(String[] params, int index) {
        return params.length > index ? symbols.get(params[index]) : null;
    }

    // ---------------------------------------------------------------- connections

    private static final class Listener implements Runnable {
        final int port;
        ServerSocket socket;

        Listener(int port) {
            this.port = port;
        }

        void open() {
            try {
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1")), port), 50);
            } catch (IOException e) {
                throw new UncheckedIOException("feed stand-in cannot listen on " + port, e);
            }
            Thread thread = new Thread(this, "stub-feed-" + port);
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            ServerSocket server = socket;
            while (!server.isClosed()) {
                try {
                    Conn conn = new Conn(server.accept(), port);
                    conns.add(conn);
                    Thread thread = new Thread(conn, "stub-feed-conn");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed, or one failed accept
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            for (Conn conn : conns) {
                if (conn.port == port) {
                    conn.close();
                }
            }
        }
    }

    /** One client: its request lines, and what it asked for last, which the tick keeps up to date. */
    private static final class Conn implements Runnable {
        final Socket socket;
        final int port;
        int command;
        int language;
        String sessionKey = "";
        List<String> codes = new ArrayList<>();
        Sym symbol;
        String[][] sentRows;
        String[][] sentBook;
        long sentTradeSeq;
        final Map<String, String> sentTicker = new HashMap<>();
        long lastSend;

        Conn(Socket socket, int port) {
            this.socket = socket;
            this.port = port;
        }

        @Override
        public void run() {
            try (InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != '\n') {
                        line.write(b);
                        continue;
                    }
                    handle(new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim());
                    line.reset();
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void handle(String line) {
            synchronized (requestLog) {
                requestLog.add(line);
                requestLog.notifyAll();
            }
            int at = line.indexOf("Tip-");
            if (at < 0) {
                return;
            }
            String[] f = line.substring(at + 4).split(";", -1);
            int cmd;
            try {
                cmd = Integer.parseInt(f[0]);
            } catch (NumberFormatException e) {
                return;
            }
            // Fields: cmd, key, secret, "0", "0"+(language+1)+deviceId, params..., "0", "".
            int end = f.length >= 7 && f[f.length - 1].isEmpty() && f[f.length - 2].equals("0") ? f.length - 2 : f.length;
            String[] params = end > 5 ? Arrays.copyOfRange(f, 5, end) : new String[0];
            synchronized (this) {
                sessionKey = f.length > 1 ? f[1] : "";
                language = f.length > 4 && f[4].length() > 1 && f[4].charAt(1) == '2' ? 1 : 0;
                Out out = new Out();
                synchronized (LOCK) {
                    try {
                        answer(out, cmd, params);
                    } catch (RuntimeException e) {
                        // a request this stand-in cannot answer: no reply, no updates
                        e.printStackTrace();
                        out = new Out();
                        command = 0;
                    }
                    out.serverType(sessionKey.isEmpty() || sessionKey.equals("0") || sessionKey.equals("null") ? 5 : 1);
                    out.flush();
                    ticker(out, true, true);
                }
                send(out.bytes());
            }
        }

        synchronized void send(byte[] bytes) {
            if (bytes.length == 0) {
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
                lastSend = System.currentTimeMillis();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        /** Called by the tick: the changes since the last send for the current subscription. */
        synchronized void push() {
            Out out = new Out();
            synchronized (LOCK) {
                if (command == 55 || command == 59) {
                    pushTable(out);
                } else if (command == 58 && symbol != null) {
                    pushDetails(out);
                } else if (command == 67 && symbol != null) {
                    pushDepth(out);
                }
                out.flush();
                // all items again after 5 quiet seconds, so the client's 20-second watchdog stays calm
                ticker(out, false, System.currentTimeMillis() - lastSend > 5000);
            }
            send(out.bytes());
        }

        void answer(Out out, int cmd, String[] p) {
            command = cmd;
            symbol = null;
            sentRows = null;
            sentBook = null;
            codes = new ArrayList<>();
            switch (cmd) {
                case 55:
                    // {count, symbol...}
                    codes.addAll(Arrays.asList(p).subList(Math.min(1, p.length), p.length));
                    answerTable(out);
                    break;
                case 59:
                    // {1-based position in the markets list}
                    answerMarketTable(out, p);
                    break;
                case 56:
                    answerNews(out, p);
                    break;
                case 57:
                    answerNewsBody(out, p);
                    break;
                case 58:
                    symbol = find(p, 0);
                    answerDetails(out);
                    break;
                case 60:
                    answerMarkets(out);
                    break;
                case 63:
                    answerLadder(out, find(p, 0));
                    break;
                case 66:
                    answerChart(out, p);
                    break;
                case 67:
                    // {"1", symbol, "0"}
                    symbol = find(p, 1);
                    answerDepth(out, p.length > 1 ? p[1] : "");
                    break;
                case 70:
                    answerSymbolList(out, p.length > 0 ? p[0] : "");
                    break;
                case 71:
                    answerLevels(out, find(p, 0), p.length > 1 ? p[1] : "0");
                    break;
                default:
                    // 62 (trade screens) and anything else: the ticker only
                    break;
            }
        }

        // -------- 55 / 59: the live symbol table, packets 1 (header, full rows) and 2 (changed cells)

        void answerMarketTable(Out out, String[] p) {
            int position = -1;
            try {
                position = Integer.parseInt(p[0].trim());
            } catch (RuntimeException e) {
                // no market: an empty table
            }
            if (position >= 1 && position <= markets.size()) {
                for (Sym s : symbols.values()) {
                    if (s.market.equals(markets.get(position - 1)[1])) {
                        codes.add(s.code);
                    }
                }
            }
            answerTable(out);
        }

        void answerTable(Out out) {
            String[] names = TABLE_COLUMNS[language];
            out.cmd(1, row(0, names, allColumns(names.length), 0));
            sentRows = new String[codes.size()][];
            for (int r = 0; r < codes.size() && r < 254; r++) {
                Sym s = symbols.get(codes.get(r));
                sentRows[r] = tableCells(s, codes.get(r));
                out.cmd(1, row(r + 1, sentRows[r], allColumns(sentRows[r].length), tableStatus(s)));
            }
        }

        void pushTable(Out out) {
            for (int r = 0; r < sentRows.length && sentRows[r] != null; r++) {
                Sym s = symbols.get(codes.get(r));
                String[] cells = tableCells(s, codes.get(r));
                List<Integer> changed = new ArrayList<>();
                for (int c = 1; c < cells.length; c++) {
                    if (!cells[c].equals(sentRows[r][c])) {
                        changed.add(c);
                    }
                }
                if (!changed.isEmpty()) {
                    String[] values = new String[changed.size()];
                    int[] columns = new int[changed.size()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = changed.get(i);
                        values[i] = cells[columns[i]];
                    }
                    out.cmd(2, row(r + 1, values, columns, tableStatus(s)));
                    sentRows[r] = cells;
                }
            }
        }

        /** Symbol, last, %change, bid, ask, high, low, turnover, time (an unknown symbol: blanks). */
        String[] tableCells(Sym s, String code) {
            if (s == null) {
                return new String[]{code, "", "", "", "", "", "", "", ""};
            }
            boolean quoted = !s.isIndex();
            return new String[]{s.code, price(s, s.last), change(s), quoted ? price(s, s.bid) : "",
                    quoted ? price(s, s.ask) : "", price(s, s.high), price(s, s.low), turnover(s), time(s.second)};
        }

        /** Trailing status byte of a row, drawn on the price column: 52 up, 49 down on the day. */
        int tableStatus(Sym s) {
            return s == null || s.last == s.prevClose ? 0 : s.last > s.prevClose ? 52 : 49;
        }

        // -------- 58: instrument details, packet 1 header {3 titles} then one row a field:
        // texts {value, label, time} into columns {1, 0, 2} (Details looks for the label in texts[1])

        void answerDetails(Out out) {
            out.cmd(1, row(0, DETAIL_HEADER[language], allColumns(3), 0));
            if (symbol == null) {
                return;
            }
            String[] values = detailValues(symbol);
            sentRows = new String[values.length][];
            for (int i = 0; i < values.length; i++) {
                sentRows[i] = new String[]{values[i], DETAIL_LABELS[language][i], time(symbol.second)};
                out.cmd(1, row(i + 1, sentRows[i], new int[]{1, 0, 2}, i == 0 ? detailStatus(symbol) : 0));
            }
        }

        void pushDetails(Out out) {
            String[] values = detailValues(symbol);
            for (int i = 0; i < values.length; i++) {
                if (!values[i].equals(sentRows[i][0])) {
                    sentRows[i] = new String[]{values[i], DETAIL_LABELS[language][i], time(nowSecond())};
                    out.cmd(2, row(i + 1, sentRows[i], new int[]{1, 0, 2}, i == 0 ? detailStatus(symbol) : 0));
                }
            }
        }

        /** Details' arrow on the last-price row: 50 up, 51 down. */
        int detailStatus(Sym s) {
            return s.last == s.prevClose ? 0 : s.last > s.prevClose ? 50 : 51;
        }

        String[] detailValues(Sym s) {
            boolean quoted = !s.isIndex();
            return new String[]{price(s, s.last), change(s), price(s, s.last - s.prevClose),
                    quoted ? price(s, s.bid) : "", quoted ? price(s, s.ask) : "", price(s, s.high), price(s, s.low),
                    price(s, s.open), price(s, s.prevClose), turnover(s), String.valueOf(s.lots),
                    s.lots > 0 ? price(s, s.turnover / s.lots) : "", quoted ? price(s, ceiling(s)) : "",
                    quoted ? price(s, floor(s)) : ""};
        }

        // -------- 60: packet 3 (licence mask, no extra markets), packet 8 (the markets list)

        void answerMarkets(Out out) {
            out.cmd(3, new Data().str(String.valueOf(licenceMask)).u8(0));
            Data list = new Data().u8(markets.size());
            for (String[] market : markets) {
                boolean listed = false;
                for (Sym s : symbols.values()) {
                    listed |= s.market.equals(market[1]);
                }
                // a trailing ',' marks a market the list hides
                list.str(listed ? market[0] : market[0] + ",");
            }
            out.cmd(8, list);
        }

        // -------- 56: news titles, packet 4 "id;HH:MMtitle" (ascending id), or packet 10 when none match.
        // {} latest 10, {"n"} latest n, {"-n", lastId[, query]} n items older than lastId matching query.

        void answerNews(Out out, String[] p) {
            int count = 10;
            try {
                count = p.length > 0 ? Math.abs(Integer.parseInt(p[0].trim())) : 10;
            } catch (NumberFormatException e) {
                // default count
            }
            long before = Long.MAX_VALUE;
            if (p.length > 1 && !p[1].trim().isEmpty()) {
                try {
                    before = Long.parseLong(p[1].trim());
                } catch (NumberFormatException e) {
                    // no paging
                }
            }
            String query = p.length > 2 ? String.join(";", Arrays.asList(p).subList(2, p.length)).trim() : "";
            List<String[]> found = new ArrayList<>();
            for (int i = news.size() - 1; i >= 0 && found.size() < (count == 0 ? 10 : count); i--) {
                String[] item = news.get(i);
                String text = (item[2] + " " + item[3].replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
                if (Long.parseLong(item[0]) < before && text.contains(query.toLowerCase(Locale.ROOT))) {
                    found.add(0, item);
                }
            }
            if (found.isEmpty()) {
                out.cmd(10, new Data());
            }
            for (String[] item : found) {
                String title = item[2].length() > 230 ? item[2].substring(0, 230) : item[2];
                out.cmd(4, new Data().text(item[0] + ";" + item[1] + title));
            }
        }

        /** 57 {id}: the body in parts, packet 5 "id;part;count;text;". */
        void answerNewsBody(Out out, String[] p) {
            String id = p.length > 0 ? p[0].trim() : "";
            String body = "";
            for (String[] item : news) {
                body = item[0].equals(id) ? "<p><b>" + item[2] + "</b></p>" + item[3] : body;
            }
            int size = 200;
            int parts = Math.max(1, (body.length() + size - 1) / size);
            for (int k = 0; k < parts; k++) {
                String text = body.substring(Math.min(body.length(), k * size), Math.min(body.length(), (k + 1) * size));
                out.cmd(5, new Data().text(id + ";" + (k + 1) + ";" + parts + ";" + text + ";"));
            }
        }

        // -------- 63: the price ladder from floor to ceiling, packets 15 "sym;group;groups;min;max;size;p;p;..."

        void answerLadder(Out out, Sym s) {
            if (s == null || s.isIndex()) {
                out.cmd(17, new Data().u8(1));
                return;
            }
            List<String> prices = new ArrayList<>();
            for (double v = floor(s); v <= ceiling(s) + 1e-9 && prices.size() < 4000; v = up(s, v)) {
                prices.add(price(s, v));
            }
            String min = prices.get(0);
            String max = prices.get(prices.size() - 1);
            int room = 255 - (s.code + ";9999;9999;" + min + ";" + max + ";" + prices.size() + ";").length();
            List<StringBuilder> groups = new ArrayList<>();
            for (String value : prices) {
                if (groups.isEmpty() || groups.get(groups.size() - 1).length() + value.length() + 1 > room) {
                    groups.add(new StringBuilder());
                }
                groups.get(groups.size() - 1).append(value).append(';');
            }
            for (int g = 0; g < groups.size(); g++) {
                out.cmd(15, new Data().text(s.code + ";" + (g + 1) + ";" + groups.size() + ";" + min + ";" + max + ";"
                        + prices.size() + ";" + groups.get(g)));
            }
        }

        // -------- 66 {symbol, bars, period "1"/"5"/"6"/"G", type "C"/"L"/"B"}: packet 18 (row count),
        // then packets 19 [type][n] rows. Each row starts with two label bytes: hour and minute for the
        // minute periods, month and day for the others. C: close; L: close, volume; B: open, high, low,
        // close, volume.

        void answerChart(Out out, String[] p) {
            Sym s = find(p, 0);
            int count = 150;
            try {
                count = Integer.parseInt(p[1].trim());
            } catch (RuntimeException e) {
                // default count
            }
            String period = p.length > 2 ? p[2] : "G";
            char type = p.length > 3 && p[3].length() > 0 && "CLB".indexOf(p[3].charAt(0)) >= 0 ? p[3].charAt(0) : 'L';
            int perCommand = type == 'C' ? 42 : type == 'L' ? 25 : 11;
            count = Math.max(1, Math.min(count, type == 'C' ? perCommand : 500));
            List<double[]> bars = s == null ? new ArrayList<>() : bars(s, period, count);
            out.cmd(18, new Data().u8(bars.size()).u8(bars.size() >> 8));
            for (int from = 0; from < bars.size(); from += perCommand) {
                List<double[]> chunk = bars.subList(from, Math.min(bars.size(), from + perCommand));
                Data data = new Data().u8(type).u8(chunk.size());
                for (double[] bar : chunk) {
                    data.u8((int) bar[5]).u8((int) bar[6]);
                    if (type == 'C') {
                        data.f32(bar[3]);
                    } else if (type == 'L') {
                        data.f32(bar[3]).f32(bar[4]);
                    } else {
                        data.f32(bar[0]).f32(bar[1]).f32(bar[2]).f32(bar[3]).f32(bar[4]);
                    }
                }
                out.cmd(19, data);
            }
        }

        /** Bars oldest first, {open, high, low, close, volume, label1, label2}; the last one is today/now. */
        List<double[]> bars(Sym s, String period, int count) {
            int minutes = period.equals("1") ? 1 : period.equals("5") ? 5 : period.equals("6") ? 60 : 0;
            double move = minutes == 0 ? 0.015 : minutes == 60 ? 0.005 : minutes == 5 ? 0.002 : 0.001;
            Random r = new Random(s.code.hashCode() * 31L + period.hashCode());
            double baseVolume = Math.max(s.turnover, 1e6) / Math.max(1, count);
            List<double[]> bars = new ArrayList<>();
            LocalDate day = LocalDate.now(ZONE);
            int second = nowSecond() / 60 * 60;
            double close = s.last;
            for (int k = 0; k < count; k++) {
                double open = k == 0 && minutes == 0 ? s.open : round(s, close * (1 + r.nextGaussian() * move * 0.5));
                double high = k == 0 && minutes == 0 ? s.high
                        : round(s, Math.max(open, close) * (1 + Math.abs(r.nextGaussian()) * move * 0.4));
                double low = k == 0 && minutes == 0 ? s.low
                        : round(s, Math.min(open, close) * (1 - Math.abs(r.nextGaussian()) * move * 0.4));
                double volume = Math.round(baseVolume * (0.5 + r.nextDouble()));
                int label1;
                int label2;
                if (minutes == 0) {
                    label1 = day.getMonthValue();
                    label2 = day.getDayOfMonth();
                    do {
                        day = day.minusDays(1);
                    } while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
                } else {
                    int at = Math.floorMod(second - k * minutes * 60, 86400);
                    label1 = at / 3600;
                    label2 = at / 60 % 60;
                }
                bars.add(0, new double[]{open, Math.max(high, Math.max(open, close)), Math.min(low, Math.min(open, close)),
                        close, volume, label1, label2});
                close = round(s, open * (1 + r.nextGaussian() * move * 0.3));
            }
            return bars;
        }

        // -------- 67 {"1", symbol, "0"}: depth and trades. Packet 21 (rows per side), 28 (column names),
        // 23 per level (bid rows 1..10, ask rows 51..60: price, lots, orders, time), 26 per trade. The tick
        // then sends 22 (insert a level, shifting down), 25 (remove a level, shifting up), 24 (changed level)
        // and 26 (new trades).

        void answerDepth(Out out, String code) {
            out.cmd(21, new Data().str(code).u8(DEPTH_ROWS));
            Data header = new Data().u8(1).u8(DEPTH_COLUMNS[language].length);
            for (String name : DEPTH_COLUMNS[language]) {
                header.str(name);
            }
            out.cmd(28, header);
            if (symbol == null || symbol.isIndex()) {
                symbol = null;
                return;
            }
            sentBook = book(symbol);
            for (int i = 0; i < sentBook.length; i++) {
                out.cmd(23, depthRow(rowId(i), sentBook[i]));
            }
            Trade[] trades = symbol.trades.toArray(new Trade[0]);
            for (int i = Math.max(0, trades.length - TRADES_SHOWN); i < trades.length; i++) {
                out.cmd(26, tradeData(trades[i]));
            }
            sentTradeSeq = symbol.tradeSeq;
        }

        void pushDepth(Out out) {
            String[][] book = book(symbol);
            for (int side = 0; side < 2; side++) {
                int first = side * DEPTH_ROWS;
                String[] oldBest = sentBook[first];
                String[] newBest = book[first];
                if (oldBest[0].equals(newBest[0])) {
                    continue;
                }
                if (book[first + 1][0].equals(oldBest[0])) {
                    // a new best level: insert on top, the others move down one row
                    System.arraycopy(sentBook, first, sentBook, first + 1, DEPTH_ROWS - 1);
                    sentBook[first] = newBest;
                    out.cmd(22, depthRow(rowId(first), newBest));
                } else if (newBest[0].equals(sentBook[first + 1][0])) {
                    // the best level is gone: the others move up one row, the last is blank
                    System.arraycopy(sentBook, first + 1, sentBook, first, DEPTH_ROWS - 1);
                    sentBook[first + DEPTH_ROWS - 1] = new String[]{"", "", "", ""};
                    out.cmd(25, new Data().str(symbol.code).u8(rowId(first)));
                }
            }
            for (int i = 0; i < book.length; i++) {
                if (!Arrays.equals(book[i], sentBook[i])) {
                    sentBook[i] = book[i];
                    out.cmd(24, depthRow(rowId(i), book[i]));
                }
            }
            for (Trade t : symbol.trades) {
                if (t.seq > sentTradeSeq) {
                    out.cmd(26, tradeData(t));
                }
            }
            sentTradeSeq = symbol.tradeSeq;
        }

        /** Rows 0..9 bids from the best down, 10..19 asks from the best up: {price, lots, orders, time}. */
        String[][] book(Sym s) {
            String[][] rows = new String[2 * DEPTH_ROWS][];
            double bid = s.bid;
            double ask = s.ask;
            for (int i = 0; i < DEPTH_ROWS; i++) {
                rows[i] = levelCells(s, bid);
                rows[DEPTH_ROWS + i] = levelCells(s, ask);
                bid = down(s, bid);
                ask = up(s, ask);
            }
            return rows;
        }

        String[] levelCells(Sym s, double price) {
            int[] level = level(s, price);
            return new String[]{price(s, price), String.valueOf(level[0]), String.valueOf(level[1]), time(level[2])};
        }

        int rowId(int index) {
            return index < DEPTH_ROWS ? index + 1 : 51 + index - DEPTH_ROWS;
        }

        Data depthRow(int id, String[] cells) {
            int second = 0;
            if (cells[3].length() == 8) {
                second = LocalTime.parse(cells[3]).toSecondOfDay();
            }
            return new Data().str(symbol.code).u8(id).str(cells[0]).i32(cells[1].isEmpty() ? 0 : Integer.parseInt(cells[1]))
                    .str(cells[2]).time(second);
        }

        Data tradeData(Trade t) {
            return new Data().str(symbol.code).u8(0).u8(0).u8(0).u8(0).str(price(symbol, t.price)).i32(t.quantity)
                    .str(t.buyer).str(t.seller).time(t.second).u8(t.direction);
        }

        // -------- 70 {checksum}: packets 30 "0;" (replace all), 29 per symbol, 31 "checksum;";
        // only 31 when the client already has the current list.

        void answerSymbolList(Out out, String clientChecksum) {
            List<String> rows = new ArrayList<>();
            CRC32 crc = new CRC32();
            for (Sym s : symbols.values()) {
                String row = s.code + ";" + s.description + ";" + s.market + ";" + s.decimals + ";" + s.flags + ";"
                        + s.fullName + ";" + s.type + ";" + s.alias;
                rows.add(row);
                crc.update(row.getBytes(StandardCharsets.ISO_8859_1));
                crc.update('\n');
            }
            String checksum = String.format(Locale.ROOT, "%08X", crc.getValue());
            if (!checksum.equals(clientChecksum.trim())) {
                out.cmd(30, new Data().str("0"));
                for (String row : rows) {
                    out.cmd(29, new Data().text(row));
                }
            }
            out.cmd(31, new Data().str(checksum));
        }

        // -------- 71 {symbol, session}: lots traded per price, packets 7 [session][last][n] n x (float
        // price, int buyer-led lots, int seller-led lots), up to 21 levels each, the last one flagged 1.

        void answerLevels(Out out, Sym s, String session) {
            int code = session.trim().equals("1") ? 1 : session.trim().equals("2") ? 2 : 0;
            TreeMap<Double, int[]> levels = new TreeMap<>((a, b) -> Double.compare(b, a));
            if (s != null) {
                for (Trade t : s.trades) {
                    boolean inSession = code == 0 || (code == 1 ? t.second < 13 * 3600 : t.second >= 14 * 3600);
                    if (inSession) {
                        levels.computeIfAbsent(t.price, k -> new int[2])[t.direction == 'A' ? 0 : 1] += t.quantity;
                    }
                }
            }
            List<Map.Entry<Double, int[]>> entries = new ArrayList<>(levels.entrySet());
            int from = 0;
            do {
                List<Map.Entry<Double, int[]>> chunk = entries.subList(from, Math.min(entries.size(), from + 21));
                from += 21;
                Data data = new Data().u8(code).u8(from >= entries.size() ? 1 : 0).u8(chunk.size());
                for (Map.Entry<Double, int[]> e : chunk) {
                    data.f32(e.getKey()).i32(e.getValue()[0]).i32(e.getValue()[1]);
                }
                out.cmd(7, data);
            } while (from < entries.size());
        }

        // -------- the ticker: packet 13 (item count), 11 type 1 (text: the latest headline), 11 type
        // 2.. [type][trend 52 up / 49 down][0]"name;value;%change;"

        void ticker(Out out, boolean reset, boolean all) {
            List<Sym> items = new ArrayList<>();
            for (Sym s : symbols.values()) {
                if (s.onTicker) {
                    items.add(s);
                }
            }
            if (all) {
                sentTicker.clear();
            }
            if (reset) {
                out.cmd(13, new Data().u8(items.size() + 1));
                String headline = news.isEmpty() ? "" : news.get(news.size() - 1)[2];
                out.cmd(11, new Data().u8(1).text(headline.length() > 250 ? headline.substring(0, 250) : headline));
            }
            for (int i = 0; i < items.size(); i++) {
                Sym s = items.get(i);
                String value = price(s, s.last);
                String text = value + "|" + change(s);
                if (!text.equals(sentTicker.get(s.code))) {
                    sentTicker.put(s.code, text);
                    out.cmd(11, new Data().u8(i + 2).u8(tableStatus(s)).u8(0).str(s.code).str(value).str("%" + change(s)));
                }
            }
            out.flush();
        }

        /** Packet 1/2 body: [row id][n][0][6 x 0] n x ([column]"value;") [status]. */
        Data row(int id, String[] values, int[] columns, int status) {
            Data data = new Data().u8(id).u8(values.length).u8(0).u8(0).u8(0).u8(0).u8(0).u8(0).u8(0);
            for (int i = 0; i < values.length; i++) {
                data.u8(columns[i]).str(values[i]);
            }
            return data.u8(status);
        }

        int[] allColumns(int n) {
            int[] columns = new int[n];
            for (int i = 0; i < n; i++) {
                columns[i] = i;
            }
            return columns;
        }
    }

    private static void tickLoop() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            try {
                synchronized (LOCK) {
                    tickMarket();
                }
                for (Conn conn : conns) {
                    conn.push();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- wire format

    /** Command data: bytes, little-endian int32, float32 bits, text as single bytes, ';'-ended strings. */
    private static final class Data {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Data u8(int value) {
            bytes.write(value);
            return this;
        }

        Data i32(int value) {
            for (int i = 0; i < 4; i++) {
                bytes.write(value >>> (8 * i));
            }
            return this;
        }

        Data f32(double value) {
            return i32(Float.floatToIntBits((float) value));
        }

        Data text(String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            bytes.write(b, 0, b.length);
            return this;
        }

        Data str(String s) {
            return text(s).u8(';');
        }

        Data time(int second) {
            return u8(second / 3600).u8(second / 60 % 60).u8(second % 60);
        }
    }

    /** Commands packed into frames FF FE lenLo lenHi payload FD (len = payload + 1). */
    private static final class Out {
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();

        void cmd(int type, Data data) {
            byte[] b = data.bytes.toByteArray();
            if (b.length > 255) {
                throw new IllegalArgumentException("command " + type + " longer than 255 bytes");
            }
            if (frame.size() + b.length + 2 > 60000) {
                flush();
            }
            frame.write(type);
            frame.write(b.length);
            frame.write(b, 0, b.length);
        }

        /** The extended command 103 (server type), [00][lenLo][lenHi][3][type]; it also keeps a
         *  zero-length command from being the last one of a frame, which DataService would not read. */
        void serverType(int type) {
            frame.write(0);
            frame.write(2);
            frame.write(0);
            frame.write(3);
            frame.write(type);
        }

        void flush() {
            if (frame.size() == 0) {
                return;
            }
            int length = frame.size() + 1;
            all.write(0xFF);
            all.write(0xFE);
            all.write(length & 0xFF);
            all.write(length >> 8);
            all.write(frame.toByteArray(), 0, frame.size());
            all.write(0xFD);
            frame.reset();
        }

        byte[] bytes() {
            flush();
            return all.toByteArray();
        }
    }
}
