/*
 * Stand-in (not the real server) for the broker's trading server and the files beside it. It
 * replaces:
 * - the HCP trading server that app.instrument.ErrorMessages.openConnection posts to:
 *   https://trade.brokerage.example/hcp/{ise-querry,ise,viop}, form field InBoundHcp=<hcp> (value
 *   URL-encoded as ISO-8859-9) with a <login> block and one <request><class>...; it answers XML in
 *   ISO-8859-9 in the shapes XmlResponseHandler (equities) and VopRequestDispatcher with
 *   app.alrerio.response.* (VIOP) read;
 * - the price limits GET https://trade.brokerage.example/prices?symbol=S&stock=B (webtask.OrderPriceTask):
 *   "symbol;symbolType;bestBid;bestAsk;lowLimit;highLimit;lastPrice";
 * - the VIOP symbol master GET https://www.symbols.example/ebroker/trader/ISEVIOPSymbols.asp
 *   (app.trading.SymbolFetcher): "OK", a message, MAR: groups and CON: contracts;
 * - the strategy reports JSON GET https://app.brokerage.example/api/StrategyReports and the report
 *   pages GET https://reports.brokerage.example/GetFile.aspx?ID=n (small HTML pages).
 * It holds in memory customers with sub-accounts (cash, shares, VIOP collateral and positions) and
 * the order books; prices are the previous closes of the feed stand-in's data (/feed/market.txt):
 * best bid = that price, best ask = one tick up, limits = +-10% on the price grid. Orders fill at
 * once when they cross (market orders always do), else wait; KIE/GIE orders that don't fill are
 * cancelled. Test hooks: the credentials below, equityOrders(), chainOrders(), viopOrders(), reset().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TradeServer {
    public static final String HOST = "trade.brokerage.example";
    /** First customer: a VIOP sub-account (primary) and an equity-only sub-account. */
    public static final String CUSTOMER_NO = "70001";
    public static final String USER = "demo";
    public static final String PASSWORD = "2468";
    public static final String SUBACCOUNT_VIOP = "70001-1";
    public static final String SUBACCOUNT_EQUITY = "70001-2";
    /** Second customer: one equity-only sub-account. */
    public static final String CUSTOMER2_NO = "70002";
    public static final String USER2 = "ayse";
    public static final String PASSWORD2 = "1357";
    public static final String SUBACCOUNT2 = "70002-1";

    static final String CHARSET = "ISO-8859-9";
    static final ZoneId ZONE = ZoneId.of("Europe/Istanbul");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** VIOP initial margin as a share of the contract value; maintenance margin is 75% of it. */
    private static final double MARGIN_RATE = 0.10;
    private static final LocalTime CLOSE = LocalTime.of(18, 10);

    private static final String[] ISE_QUERY_CLASSES = {"ECHO", "INSTANT-POSITION", "INSTANT-POSITION-SUMMARY",
            "GET-TRADE-LIMIT-BY-TYPE", "GET-AVAILABLE-DAY-INFO"};
    private static final String[] ISE_CLASSES = {"EQUITY-ORDER", "EQUITY-ORDER-MODIFY", "EQ_ORDER_DELETE",
            "EQ_CHAINORDER_UPDATE", "EQ_CHAINORDER_LIST", "EQ_CHAINTOORDER_ADD", "TODAYS-TRANSACTIONS"};

    /** VIOP contracts: symbol (as in market.txt), FIN_INST_ID, group, underlying, contract size, expiry n (FeedServer.expiry). */
    private static final String[][] CONTRACTS = {
            {"F_XU030{1}", "1201", "XU030", "XU030", "10", "1"},
            {"F_XU030{2}", "1202", "XU030", "XU030", "10", "2"},
            {"F_THYAO{1}", "2301", "PAYF", "THYAO", "100", "1"}};

    /** Strategy reports: group, report name, report text; the date is that many business days back. */
    private static final String[][] REPORTS = {
            {"Günlük Bülten", "Sabah Notu", "0", "Piyasalar güne yatay başlangıç yapıyor."},
            {"Günlük Bülten", "Akşam Notu", "1", "BIST 100 günü hafif yükselişle kapattı."},
            {"Hisse Önerileri", "Model Portföy", "2", "Bankacılık ağırlığı korunuyor."},
            {"VIOP Stratejileri", "Endeks Vadeli Görünüm", "1", "XU030 vadelide destek ve direnç seviyeleri."}};

    private static final class Sym {
        String code, type, alias, tick, description;
        int decimals;
        double prevClose;
    }

    private static final class Holding {
        double qty, cost;

        Holding(double qty, double cost) {
            this.qty = qty;
            this.cost = cost;
        }
    }

    private static final class Account {
        final String no;
        final boolean viop;
        double cash, todayFlow, collateral;
        final Map<String, Holding> shares = new LinkedHashMap<>();
        final Map<String, Holding> contracts = new LinkedHashMap<>();
        final List<Map<String, String>> statement = new ArrayList<>();

        Account(String no, boolean viop) {
            this.no = no;
            this.viop = viop;
        }
    }

    private static final class Customer {
        final String no, user, password;
        final List<Account> accounts = new ArrayList<>();

        Customer(String no, String user, String password) {
            this.no = no;
            this.user = user;
            this.password = password;
        }
    }

    private static final class EqOrder {
        int id, units, filled, maxFloor;
        Account acc;
        Sym sym;
        boolean buy, shortfall;
        double price, fillPrice;
        String type, tif, expire, valueDate, time, state;
    }

    private static final class Chain {
        int chainNo, id, parent, sentId;
        Account acc;
        Sym sym;
        boolean buy;
        int units;
        double price;
        String type, tif, expire, created, createdTime, status;
    }

    private static final class Contract {
        String symbol, id, group, underlying;
        double size;
        LocalDate expiry;
    }

    private static final class ViopOrder {
        int id, units, filled, session;
        Account acc;
        Contract contract;
        boolean buy;
        double price, trigger, fillPrice;
        String type, tif, valor, endValor, trigSymbol, trigType, time, status;
    }

    private static final Map<String, Sym> market = new LinkedHashMap<>();
    private static final Map<String, Contract> contracts = new LinkedHashMap<>();
    private static final List<Customer> customers = new ArrayList<>();
    private static final List<EqOrder> eqOrders = new ArrayList<>();
    private static final List<Chain> chains = new ArrayList<>();
    private static final List<ViopOrder> viopOrders = new ArrayList<>();
    private static int nextId;
    private static boolean started;

    private TradeServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        loadMarket();
        reset();
        Https.route(HOST, "/hcp/", TradeServer::hcp);
        Https.route(HOST, "/prices", exchange -> {
            String line = priceLine(query(exchange, "symbol"));
            Https.send(exchange, line == null ? 404 : 200, line == null ? "unknown symbol" : line, "text/plain", "UTF-8");
        });
        Https.route("www.symbols.example", "/ebroker/trader/ISEVIOPSymbols.asp",
                exchange -> Https.send(exchange, 200, symbolMaster(), "text/plain", CHARSET));
        Https.route("app.brokerage.example", "/api/StrategyReports",
                exchange -> Https.send(exchange, 200, reportsJson(), "application/json", "UTF-8"));
        Https.route("reports.brokerage.example", "/GetFile.aspx", exchange -> {
            String page = reportPage(query(exchange, "ID"));
            Https.send(exchange, page == null ? 404 : 200, page == null ? "no such report" : page, "text/html", "UTF-8");
        });
        started = true;
    }

    /** Test hook: the customers' holdings as at the start, no orders. */
    public static synchronized void reset() {
        customers.clear();
        eqOrders.clear();
        chains.clear();
        viopOrders.clear();
        nextId = 50001;
        Customer c = new Customer(CUSTOMER_NO, USER, PASSWORD);
        Account a = new Account(SUBACCOUNT_VIOP, true);
        a.cash = 250000;
        a.collateral = 100000;
        a.shares.put("GARAN", new Holding(1000, 120.50));
        a.shares.put("THYAO", new Holding(200, 300.10));
        a.contracts.put(FeedServer.dated("F_XU030{1}"), new Holding(2, 13150.00));
        c.accounts.add(a);
        Account b = new Account(SUBACCOUNT_EQUITY, false);
        b.cash = 40000;
        b.shares.put("AKBNK", new Holding(500, 65.20));
        c.accounts.add(b);
        customers.add(c);
        Customer d = new Customer(CUSTOMER2_NO, USER2, PASSWORD2);
        Account e = new Account(SUBACCOUNT2, false);
        e.cash = 15000;
        e.shares.put("ASELS", new Holding(100, 150.00));
        d.accounts.add(e);
        customers.add(d);
    }

    /** Test hook: the stored equity orders, fields named as in the eq-order reply element. */
    public static synchronized List<Map<String, String>> equityOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (EqOrder o : eqOrders) {
            list.add(fields(o));
        }
        return list;
    }

    /** Test hook: the stored chain orders, fields named as in the ChainOrder reply element. */
    public static synchronized List<Map<String, String>> chainOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Chain o : chains) {
            list.add(fields(o));
        }
        return list;
    }

    /** Test hook: the stored VIOP orders, fields named as in the VIOP_GETCUSTOMERTRANSACTIONS Group. */
    public static synchronized List<Map<String, String>> viopOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (ViopOrder o : viopOrders) {
            list.add(fields(o));
        }
        return list;
    }

    /** True for a customer number the server knows (used by the SOAP company login). */
    static synchronized boolean isCustomer(String customerNo) {
        for (Customer c : customers) {
            if (c.no.equals(customerNo)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- HCP

    private static void hcp(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestMethod().equals("POST") ? Https.body(exchange, CHARSET)
                : String.valueOf(exchange.getRequestURI().getRawQuery());
        int eq = raw.indexOf('=');
        String text = URLDecoder.decode(eq < 0 ? raw : raw.substring(eq + 1), CHARSET);
        String path = exchange.getRequestURI().getPath().substring("/hcp/".length());
        String reply;
        synchronized (TradeServer.class) {
            reply = answer(path, text);
        }
        Https.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"ISO-8859-9\"?>" + reply, "text/xml", CHARSET);
    }

    private static String answer(String path, String request) {
        String cls = tag(request, "class");
        boolean known = path.equals("viop") ? cls.startsWith("VIOP_")
                : path.equals("ise") ? contains(ISE_CLASSES, cls) : path.equals("ise-querry") && contains(ISE_QUERY_CLASSES, cls);
        if (!known) {
            return "<hcp><response><class>UNKNOWN</class><error>Tanımsız istek " + esc(cls) + "</error></response></hcp>";
        }
        Customer customer = null;
        for (Customer c : customers) {
            if (c.no.equals(tag(request, "account-number")) && c.user.equals(tag(request, "user-id"))
                    && c.password.equals(tag(request, "password"))) {
                customer = c;
            }
        }
        if (customer == null) {
            String text = "Müşteri numarası, kullanıcı adı veya şifre hatalı.";
            return "<hcp><login>" + text + "</login>" + (cls.equals("ECHO") ? "" : "<error>" + text + "</error>") + "</hcp>";
        }
        String chosen = tag(request, "chosen-subaccount");
        List<Account> accounts = new ArrayList<>();
        if (chosen.equals("-2") && cls.startsWith("INSTANT-POSITION")) {
            accounts.addAll(customer.accounts);
        } else if (chosen.isEmpty() || chosen.equals("0") || chosen.equals("null")) {
            accounts.add(customer.accounts.get(0));
        } else {
            for (Account a : customer.accounts) {
                if (a.no.equals(chosen)) {
                    accounts.add(a);
                }
            }
        }
        StringBuilder out = new StringBuilder("<hcp><response><class>").append(cls).append("</class>");
        if (accounts.isEmpty()) {
            el(out, "error", cls.startsWith("VIOP_") ? "Alt hesap bulunamadı 10051" : "Alt hesap bulunamadı");
        } else if (cls.startsWith("VIOP_")) {
            viop(cls, request, accounts.get(0), out);
        } else {
            equity(cls, request, customer, accounts, out);
        }
        return out.append("</response></hcp>").toString();
    }

    private static void equity(String cls, String rq, Customer customer, List<Account> accounts, StringBuilder out) {
        Account acc = accounts.get(0);
        switch (cls) {
            case "ECHO":
                out.append("<subaccounts>");
                for (Account a : customer.accounts) {
                    out.append("<subaccount-number>(").append(a.no).append(a == customer.accounts.get(0) ? "*" : "")
                            .append(")</subaccount-number>");
                }
                out.append("</subaccounts>");
                break;
            case "GET-AVAILABLE-DAY-INFO": {
                ZonedDateTime now = ZonedDateTime.now(ZONE);
                boolean open = isBusinessDay(now.toLocalDate()) && now.toLocalTime().isAfter(LocalTime.of(9, 40))
                        && now.toLocalTime().isBefore(CLOSE);
                el(out, "SessionDate", DAY.format(businessDay(now.toLocalDate())));
                el(out, "ActiveSession", open ? "1" : "0");
                break;
            }
            case "GET-TRADE-LIMIT-BY-TYPE":
                el(out, "limittype", tag(rq, "limittype").isEmpty() ? "Hisse-T2" : tag(rq, "limittype"));
                el(out, "tradelimit", money(tradeLimit(acc)));
                break;
            case "INSTANT-POSITION":
                instantPosition(accounts, out);
                break;
            case "INSTANT-POSITION-SUMMARY":
                positionSummary(accounts, out);
                break;
            case "EQUITY-ORDER":
                equityOrder(rq, acc, out);
                break;
            case "TODAYS-TRANSACTIONS":
                for (EqOrder o : eqOrders) {
                    if (o.acc == acc) {
                        element(out, "eq-order", fields(o));
                    }
                }
                break;
            case "EQUITY-ORDER-MODIFY":
                modify(rq, acc, out);
                break;
            case "EQ_ORDER_DELETE": {
                Chain c = findChain(acc, tag(rq, "transactionId"));
                if (c == null || !c.status.equals("PENDING")) {
                    el(out, "OrdersMessage", c == null ? "Zincir emir bulunamadı." : c.status.equals("SENT")
                            ? "Zincir emir iletilmiş, iptal edilemez." : "Zincir emir zaten iptal edilmiş.");
                } else {
                    c.status = "DeleteOrder";
                    el(out, "OrdersMessage", "Zincir emir " + c.id + " Silindi");
                }
                break;
            }
            case "EQ_CHAINORDER_UPDATE":
                chainUpdate(rq, acc, out);
                break;
            case "EQ_CHAINORDER_LIST": {
                String date = tag(rq, "transactionDate");
                out.append("<ChainOrders>");
                for (Chain c : chains) {
                    if (c.acc == acc && (date.isEmpty() || c.created.equals(date))) {
                        element(out, "ChainOrder", fields(c));
                    }
                }
                out.append("</ChainOrders>");
                break;
            }
            default: // EQ_CHAINTOORDER_ADD
                chainAdd(rq, acc, out);
        }
    }

    private static void instantPosition(List<Account> accounts, StringBuilder out) {
        double equities = 0, cash = 0, viop = 0, t0 = 0, t2 = 0;
        out.append("<instant-position>");
        for (Account a : accounts) {
            for (Map.Entry<String, Holding> e : a.shares.entrySet()) {
                Holding h = e.getValue();
                if (Math.abs(h.qty) < 1e-9) {
                    continue;
                }
                double price = market.get(e.getKey()).prevClose;
                equities += h.qty * price;
                pLine(out, e.getKey(), "ISEEQ", h.qty, h.qty * price, price, h.cost, (price - h.cost) * h.qty, e.getKey());
            }
            cash += a.cash + a.todayFlow;
            t0 += a.cash;
            t2 += a.cash + a.todayFlow;
            pLine(out, "TL " + a.no, "CASH", a.cash + a.todayFlow, a.cash + a.todayFlow, 1, 1, 0, "TL");
            if (a.viop) {
                double collateral = a.collateral + viopProfit(a);
                viop += collateral;
                pLine(out, "VIOP TL " + a.no, "CASH", collateral, collateral, 1, 1, 0, "VIOP-TL");
                for (Map.Entry<String, Holding> e : a.contracts.entrySet()) {
                    Holding h = e.getValue();
                    if (Math.abs(h.qty) < 1e-9) {
                        continue;
                    }
                    Contract c = contracts.get(e.getKey());
                    double price = market.get(c.symbol).prevClose;
                    pLine(out, c.symbol + (h.qty > 0 ? " (LONG)" : " (SHORT)"), "VIOP", Math.abs(h.qty),
                            Math.abs(h.qty) * price * c.size, price, h.cost, (price - h.cost) * h.qty * c.size, c.symbol);
                }
            }
        }
        el(out, "Hisse", money(equities));
        el(out, "Nakit", money(cash));
        el(out, "VIOP", money(viop));
        el(out, "total", money(equities + cash + viop));
        out.append("</instant-position>");
        el(out, "t0-amount", money(t0));
        el(out, "t1-amount", money(t0));
        el(out, "t2-amount", money(t2));
    }

    private static void pLine(StringBuilder out, String sec, String type, double amt, double bln, double price,
                              double cost, double profit, String code) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("sec", sec);
        f.put("type", type);
        f.put("amt", money(amt));
        f.put("bln", money(bln));
        f.put("price", money(price));
        f.put("maliyet", money(cost));
        f.put("potansiyelKar", money(profit));
        f.put("code", code);
        f.put("total_stock", money(amt));
        element(out, "p-line", f);
    }

    private static void positionSummary(List<Account> accounts, StringBuilder out) {
        double equities = 0, t0 = 0, t2 = 0, viop = 0, limit = 0;
        for (Account a : accounts) {
            for (Map.Entry<String, Holding> e : a.shares.entrySet()) {
                equities += e.getValue().qty * market.get(e.getKey()).prevClose;
            }
            t0 += a.cash;
            t2 += a.cash + a.todayFlow;
            limit += tradeLimit(a);
            if (a.viop) {
                viop += a.collateral + viopProfit(a);
            }
        }
        double total = equities + t2 + viop;
        String[][] rows = {
                {"Toplam Varlıklarım", money(total)},
                {"Toplam Net Varlıklar", money(total)},
                {"Nakit Bakiyesi (T)", money(t0)},
                {"Özkaynak Oranı(T2)", total > 0 ? "100.00" : "0.00"},
                {"Hisse Senedi", money(equities)},
                {"Varant", "0.00"},
                {"Yatırım Fonu", "0.00"},
                {"Brüt Repo Dönüş Tutarı", "0.00"},
                {"Tahvil/Bono", "0.00"},
                {"Kull.güniçi hisse limiti", money(limit)},
                {"Kullanılabilir Kredi Limiti", "0.00"},
                {"Kredi Sözleşme Limiti", "0.00"}};
        out.append("<instant-position>");
        for (String[] row : rows) {
            out.append("<t name=\"").append(esc(row[0])).append("\"><v>").append(row[1]).append("</v></t>");
        }
        out.append("</instant-position>");
    }

    /** Cash after today's trades, less what open buy orders hold. */
    private static double tradeLimit(Account a) {
        double limit = a.cash + a.todayFlow;
        for (EqOrder o : eqOrders) {
            if (o.acc == a && o.buy && o.state.equals("WAITING")) {
                limit -= (o.units - o.filled) * o.price;
            }
        }
        return limit;
    }

    /** Shares free to sell: holding less what open sell orders hold. */
    private static double freeShares(Account a, String symbol) {
        Holding h = a.shares.get(symbol);
        double free = h == null ? 0 : h.qty;
        for (EqOrder o : eqOrders) {
            if (o.acc == a && !o.buy && o.sym.code.equals(symbol) && o.state.equals("WAITING")) {
                free -= o.units - o.filled;
            }
        }
        return free;
    }

    private static void equityOrder(String rq, Account acc, StringBuilder out) {
        EqOrder o = new EqOrder();
        o.acc = acc;
        o.sym = stock(tag(rq, "equity"));
        o.buy = tag(rq, "buysell").equals("A");
        o.shortfall = tag(rq, "shortfall").equals("1");
        o.units = (int) number(tag(rq, "units"));
        o.price = number(tag(rq, "price"));
        o.type = tag(rq, "transactionType");
        o.tif = tag(rq, "timeInForce");
        o.expire = tag(rq, "expireDate");
        o.valueDate = tag(rq, "value-date");
        o.maxFloor = (int) number(tag(rq, "maxFloor"));
        String error = checkEquity(o, !tag(rq, "checkUpperLowerLimitControl").equals("0"));
        if (error != null) {
            el(out, "message", error);
            return;
        }
        o.id = nextId++;
        o.time = TIME.format(ZonedDateTime.now(ZONE));
        o.state = "WAITING";
        eqOrders.add(o);
        fill(o);
        el(out, "TransactionId", String.valueOf(o.id));
        el(out, "message", "Emriniz iletildi: " + o.id + " - " + o.sym.code + " " + o.units + " adet "
                + (o.buy ? "alış" : "satış"));
    }

    /** The reason an equity order is refused, or null. */
    private static String checkEquity(EqOrder o, boolean limits) {
        if (o.sym == null) {
            return "Hisse bulunamadı.";
        }
        if (o.units <= 0) {
            return "Adet sıfırdan büyük olmalıdır.";
        }
        if (!contains(new String[]{"LMT", "PYS", "MPY", "IO"}, o.type)) {
            return "Geçersiz fiyat tipi " + o.type;
        }
        if (!contains(new String[]{"GUN", "KIE", "IKG", "TAR", "DEN"}, o.tif)) {
            return "Geçersiz süre tipi " + o.tif;
        }
        if (o.tif.equals("TAR") && parseDay(o.expire) == null) {
            return "Tarihli emirde geçerlilik tarihi gereklidir.";
        }
        if (o.maxFloor > 0 && o.maxFloor >= o.units) {
            return "Görünen adet emir adedinden küçük olmalıdır.";
        }
        if (isMarket(o.type)) {
            o.price = 0;
        } else {
            if (o.price <= 0) {
                return "Fiyat sıfırdan büyük olmalıdır.";
            }
            if (Math.abs(round(o.sym, o.price) - o.price) > 1e-6) {
                return "Hatalı fiyat adımı.";
            }
            if (limits && (o.price < floor(o.sym) - 1e-9 || o.price > ceiling(o.sym) + 1e-9)) {
                return "Fiyat taban ve tavan fiyat aralığında olmalıdır (" + price(o.sym, floor(o.sym)) + " - "
                        + price(o.sym, ceiling(o.sym)) + ").";
            }
        }
        if (o.buy && o.units * (isMarket(o.type) ? ceiling(o.sym) : o.price) > tradeLimit(o.acc) + 1e-6) {
            return "Yetersiz işlem limiti.";
        }
        if (!o.buy && !o.shortfall && o.units > freeShares(o.acc, o.sym.code) + 1e-9) {
            return "Yetersiz hisse bakiyesi.";
        }
        return null;
    }

    private static boolean isMarket(String type) {
        return type.equals("PYS") || type.equals("MPY");
    }

    /** Fills a waiting order when it crosses the best price (market orders always do). */
    private static void fill(EqOrder o) {
        if (!o.state.equals("WAITING")) {
            return;
        }
        double bid = o.sym.prevClose, ask = up(o.sym, bid);
        double px = o.buy ? ask : bid;
        if (!isMarket(o.type) && (o.buy ? o.price < ask - 1e-9 : o.price > bid + 1e-9)) {
            if (o.tif.equals("KIE")) {
                o.state = "KIE_ORDER_DELETED";
            }
            return;
        }
        // The whole remaining quantity fills in one step at the fixed best price, which is the
        // previous close or one tick above it. No order fills in part and no fill ever moves the
        // price, whereas on the exchange an order fills against the depth of the book and may fill
        // in several parts.
        int n = o.units - o.filled;
        Holding h = o.acc.shares.computeIfAbsent(o.sym.code, k -> new Holding(0, 0));
        if (o.buy) {
            h.cost = (h.qty * h.cost + n * px) / (h.qty + n);
            h.qty += n;
            o.acc.todayFlow -= n * px;
        } else {
            h.qty -= n;
            o.acc.todayFlow += n * px;
        }
        o.fillPrice = (o.fillPrice * o.filled + px * n) / o.units;
        o.filled = o.units;
        o.state = "DONE";
        for (Chain c : chains) {
            if (c.parent == o.id && c.status.equals("PENDING")) {
                sendChain(c);
            }
        }
    }

    /** Sends a pending chain order as an equity order. */
    private static void sendChain(Chain c) {
        EqOrder o = new EqOrder();
        o.acc = c.acc;
        o.sym = c.sym;
        o.buy = c.buy;
        o.units = c.units;
        o.price = c.price;
        o.type = c.type;
        o.tif = c.tif;
        o.expire = c.expire;
        o.valueDate = DAY.format(businessDay(LocalDate.now(ZONE)));
        String error = checkEquity(o, true);
        if (error != null) {
            c.status = error.contains("limit") ? "InsufficentTradeLimit" : error.contains("bakiye") ? "InsufficentEquityAmount"
                    : "OrderSavedFail";
            return;
        }
        o.id = nextId++;
        o.time = TIME.format(ZonedDateTime.now(ZONE));
        o.state = "WAITING";
        eqOrders.add(o);
        c.sentId = o.id;
        c.status = "SENT";
        fill(o);
    }

    private static void modify(String rq, Account acc, StringBuilder out) {
        EqOrder o = null;
        for (EqOrder e : eqOrders) {
            if (e.acc == acc && String.valueOf(e.id).equals(tag(rq, "atp-ref"))) {
                o = e;
            }
        }
        boolean delete = tag(rq, "type").equals("DELETE");
        String refusal = o == null ? "Emir bulunamadı." : !o.state.equals("WAITING") ? "Emrin durumu işlem için uygun değil." : null;
        if (refusal != null) {
            el(out, delete ? "OrdersMessage" : "message", refusal);
            return;
        }
        if (delete) {
            o.state = "DELETED";
            for (Chain c : chains) {
                if (c.parent == o.id && c.status.equals("PENDING")) {
                    c.status = "MainOrderNotFound";
                }
            }
            el(out, "OrdersMessage", "Emir silme talebiniz alındı. (" + o.id + ")");
            return;
        }
        int units = (int) number(tag(rq, "improveUnit"));
        double newPrice = number(tag(rq, "improvePrice"));
        String error = null;
        if (units <= 0 || units > o.units - o.filled) {
            error = "Yeni adet 1 ile kalan adet (" + (o.units - o.filled) + ") arasında olmalıdır.";
        } else if (!isMarket(o.type) && (Math.abs(round(o.sym, newPrice) - newPrice) > 1e-6 || newPrice < floor(o.sym) - 1e-9
                || newPrice > ceiling(o.sym) + 1e-9)) {
            error = "Fiyat hatalı veya taban ve tavan fiyat aralığı dışında.";
        } else if (o.buy && units * newPrice - (o.units - o.filled) * o.price > tradeLimit(acc) + 1e-6) {
            error = "Yetersiz işlem limiti.";
        }
        if (error != null) {
            el(out, "message", error);
            return;
        }
        o.units = o.filled + units;
        if (!isMarket(o.type)) {
            o.price = newPrice;
        }
        fill(o);
        el(out, "message", "IYILESOK Emir iyileştirme talebiniz iletildi. (" + o.id + ")");
    }

    private static Chain findChain(Account acc, String id) {
        for (Chain c : chains) {
            if (c.acc == acc && String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static void chainAdd(String rq, Account acc, StringBuilder out) {
        EqOrder main = null;
        for (EqOrder e : eqOrders) {
            if (e.acc == acc && String.valueOf(e.id).equals(tag(rq, "mainTransactionId"))) {
                main = e;
            }
        }
        if (main == null || !(main.state.equals("WAITING") || main.state.equals("DONE"))) {
            el(out, "message", main == null ? "Ana emir bulunamadı." : "Ana emir iptal edilmiş.");
            return;
        }
        Chain c = new Chain();
        c.acc = acc;
        c.sym = stock(tag(rq, "equity"));
        c.buy = tag(rq, "debitCredit").equals("CREDIT");
        c.units = (int) number(tag(rq, "unit"));
        c.price = number(tag(rq, "price"));
        c.type = tag(rq, "transactionType");
        c.tif = tag(rq, "timeInForce");
        c.expire = tag(rq, "expireDate");
        EqOrder probe = new EqOrder();
        probe.acc = acc;
        probe.sym = c.sym;
        probe.buy = c.buy;
        probe.units = c.units;
        probe.price = c.price;
        probe.type = c.type;
        probe.tif = c.tif;
        probe.expire = c.expire;
        // shares bought by the main order count for a chained sell
        probe.shortfall = !c.buy && main.buy && main.sym == c.sym && c.units <= main.units;
        String error = c.sym == null ? "Hisse bulunamadı." : checkEquity(probe, true);
        if (error != null) {
            el(out, "message", error);
            return;
        }
        int chainNo = 0;
        for (Chain other : chains) {
            if (other.parent == main.id) {
                chainNo = other.chainNo;
            }
        }
        c.chainNo = chainNo == 0 ? nextId++ : chainNo;
        c.id = nextId++;
        c.parent = main.id;
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        c.created = DAY.format(now);
        c.createdTime = TIME.format(now);
        c.status = "PENDING";
        chains.add(c);
        if (main.state.equals("DONE")) {
            sendChain(c);
        }
        el(out, "TransactionId", String.valueOf(c.id));
    }

    private static void chainUpdate(String rq, Account acc, StringBuilder out) {
        Chain c = findChain(acc, tag(rq, "transactionId"));
        int units = (int) number(tag(rq, "improveUnits"));
        double newPrice = number(tag(rq, "improvePrice"));
        String error = c == null ? "Zincir emir bulunamadı." : !c.status.equals("PENDING") ? "Zincir emir iletilmiş."
                : units <= 0 ? "Adet sıfırdan büyük olmalıdır."
                : !isMarket(c.type) && (newPrice <= 0 || Math.abs(round(c.sym, newPrice) - newPrice) > 1e-6
                || newPrice < floor(c.sym) - 1e-9 || newPrice > ceiling(c.sym) + 1e-9) ? "Fiyat hatalı." : null;
        if (error != null) {
            el(out, "error", error);
            return;
        }
        // the updated chain order replaces the old one under a new transaction id
        Chain n = new Chain();
        n.chainNo = c.chainNo;
        n.parent = c.parent;
        n.acc = c.acc;
        n.sym = c.sym;
        n.buy = c.buy;
        n.type = c.type;
        n.tif = c.tif;
        n.expire = c.expire;
        n.created = c.created;
        n.createdTime = TIME.format(ZonedDateTime.now(ZONE));
        n.status = "PENDING";
        n.units = units;
        n.price = isMarket(c.type) ? c.price : newPrice;
        n.id = nextId++;
        c.status = "DeleteOrder";
        chains.add(n);
        out.append("<OldOrder><TransactionId>").append(c.id).append("</TransactionId></OldOrder><NewOrder><TransactionId>")
                .append(n.id).append("</TransactionId></NewOrder>");
    }

    private static Map<String, String> fields(EqOrder o) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("subaccount", o.acc.no);
        f.put("atp-ref", String.valueOf(o.id));
        f.put("transactionId", String.valueOf(o.id));
        f.put("ticker", o.sym.code);
        f.put("buy-sell", o.buy ? "A" : "S");
        f.put("order-size", String.valueOf(o.units));
        f.put("remaining-size", String.valueOf(o.state.equals("WAITING") ? o.units - o.filled : 0));
        f.put("price", price(o.sym, o.price));
        f.put("waiting-price", price(o.sym, o.fillPrice));
        f.put("description", o.state.equals("WAITING") ? "İletildi" : o.state.equals("DONE") ? "Gerçekleşti" : "İptal edildi");
        f.put("timeTransaction", o.time);
        f.put("timevalor", o.valueDate);
        f.put("amount", money(o.units * (o.price > 0 ? o.price : o.fillPrice)));
        f.put("fillunit", String.valueOf(o.filled));
        f.put("equityTransactionType", o.type);
        f.put("shortfall", o.shortfall ? "1" : "0");
        f.put("status", o.state.equals("WAITING") ? "1100" : "0000");
        f.put("equityStatusDescription", o.state);
        f.put("expireDate", o.expire);
        f.put("timeInForce", o.tif);
        f.put("maxFloor", o.maxFloor > 0 ? String.valueOf(o.maxFloor) : "");
        return f;
    }

    private static Map<String, String> fields(Chain c) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("ChainNo", String.valueOf(c.chainNo));
        f.put("ChainStatus", c.status);
        f.put("TransactionId", String.valueOf(c.id));
        f.put("TransactionExtId", c.sentId > 0 ? String.valueOf(c.sentId) : "");
        f.put("ParentTransactionId", String.valueOf(c.parent));
        f.put("ParentTransactionExtId", String.valueOf(c.parent));
        f.put("FinInstName", c.sym.code);
        f.put("Price", price(c.sym, c.price));
        f.put("DebitCredit", c.buy ? "CREDIT" : "DEBIT");
        f.put("Units", String.valueOf(c.units));
        f.put("RealizedUnits", "0");
        f.put("Created", c.created + " " + c.createdTime);
        f.put("OrderSend", c.status.equals("PENDING") ? "0" : "1");
        f.put("TransTypeName", c.type);
        f.put("timeInForce", c.tif);
        f.put("expireDate", c.expire);
        return f;
    }

    // ---------------------------------------------------------------- VIOP

    private static void viop(String cls, String rq, Account acc, StringBuilder out) {
        if (cls.equals("VIOP_GETFILIST")) {
            for (Contract c : contracts.values()) {
                out.append("<item><FI_TYPE>FUTURES</FI_TYPE><FIN_INST_ID>").append(c.id).append("</FIN_INST_ID><NAME>")
                        .append(c.symbol).append("</NAME></item>");
            }
            return;
        }
        if (!acc.viop) {
            el(out, "error", "VIOP hesabı yok 10009");
            return;
        }
        switch (cls) {
            case "VIOP_GETAVALIABLEBUSSINESSDAY": {
                ZonedDateTime now = ZonedDateTime.now(ZONE);
                LocalDate day = businessDay(now.toLocalDate());
                // the evening session and orders after the close count for the next business day
                if (tag(rq, "SeansTipi").equals("2") || (day.equals(now.toLocalDate()) && !now.toLocalTime().isBefore(CLOSE))) {
                    day = businessDay(day.plusDays(1));
                }
                out.append("<group><Gun>").append(day.getDayOfMonth()).append("</Gun><Ay>").append(day.getMonthValue())
                        .append("</Ay><Yil>").append(day.getYear()).append("</Yil></group>");
                break;
            }
            case "VIOP_SAVEFUTUREORDER":
                saveOrder(rq, acc, out);
                break;
            case "VIOP_IMPROVEORDER":
            case "VIOP_CANCELORDER":
                amend(cls.equals("VIOP_CANCELORDER"), rq, acc, out);
                break;
            case "VIOP_GETCUSTOMERTRANSACTIONS":
                out.append("<Groups>");
                for (ViopOrder o : viopOrders) {
                    if (o.acc == acc) {
                        element(out, "Group", fields(o));
                    }
                }
                out.append("</Groups>");
                break;
            case "VIOP_GETCUSTOMEROVERALL":
                for (Map.Entry<String, Holding> e : acc.contracts.entrySet()) {
                    Holding h = e.getValue();
                    if (Math.abs(h.qty) < 1e-9) {
                        continue;
                    }
                    Contract c = contracts.get(e.getKey());
                    double price = market.get(c.symbol).prevClose;
                    Map<String, String> f = new LinkedHashMap<>();
                    f.put("ACCOUNT_ID", acc.no);
                    f.put("CONTRACT_NAME", c.symbol);
                    f.put("SHORTLONG", h.qty > 0 ? "Uzun" : "Kısa");
                    f.put("SHORT_BALANCE", String.valueOf((int) Math.max(0, -h.qty)));
                    f.put("LONG_BALANCE", String.valueOf((int) Math.max(0, h.qty)));
                    f.put("TOTAL_COST", money(h.cost));
                    f.put("PROFIT", money((price - h.cost) * h.qty * c.size));
                    f.put("AGGREMENT_PRICE", money(price));
                    f.put("UNITS", String.valueOf((int) Math.abs(h.qty)));
                    element(out, "group", f);
                }
                break;
            case "VIOP_GETACCOUNTSTATEMENT":
                out.append("<Groups>");
                for (Map<String, String> row : acc.statement) {
                    element(out, "Group", row);
                }
                out.append("</Groups>");
                break;
            case "VIOP_GETCOLLATERALINFO": {
                double profit = viopProfit(acc), initial = initialMargin(acc), orders = orderMargin(acc);
                double maintenance = initial * 0.75, total = acc.collateral + profit;
                double usable = total - initial - orders;
                String[][] rows = {
                        {"Takastaki Teminat", money(acc.collateral)},
                        {"Sürdürme Teminatı", money(maintenance)},
                        {"Başlangıç Teminatı", money(initial)},
                        {"Kar-Zarar", money(profit)},
                        {"Çekilebilir Teminat", money(Math.max(0, usable))},
                        {"Kullanılabilir Teminat", money(usable)},
                        {"Margin Call", money(total < maintenance ? initial - total : 0)},
                        {"Scan Riski", money(initial)},
                        {"Risk seviyesi", money(initial > 0 ? total / maintenance * 100 : 0)},
                        {"Net Opsiyon Değeri", "0.00"},
                        {"Kısa Opt.Asgari Teminatı", "0.00"},
                        {"Bekleyen ödenecek prim", "0.00"},
                        {"Teslimat Maliyeti", "0.00"},
                        {"Yayılma Maliyeti", "0.00"}};
                out.append("<Groups>");
                for (String[] row : rows) {
                    out.append("<g><desc>").append(esc(row[0])).append("</desc><val>").append(row[1]).append("</val></g>");
                }
                out.append("</Groups><UsableColl><desc>Kullanılabilir Teminat</desc><val>").append(money(usable))
                        .append("</val></UsableColl>");
                break;
            }
            default:
                el(out, "error", "Desteklenmeyen işlem " + cls);
        }
    }

    private static double viopProfit(Account a) {
        double profit = 0;
        for (Map.Entry<String, Holding> e : a.contracts.entrySet()) {
            Contract c = contracts.get(e.getKey());
            profit += (market.get(c.symbol).prevClose - e.getValue().cost) * e.getValue().qty * c.size;
        }
        return profit;
    }

    private static double initialMargin(Account a) {
        double margin = 0;
        for (Map.Entry<String, Holding> e : a.contracts.entrySet()) {
            Contract c = contracts.get(e.getKey());
            margin += Math.abs(e.getValue().qty) * market.get(c.symbol).prevClose * c.size * MARGIN_RATE;
        }
        return margin;
    }

    private static double orderMargin(Account a) {
        double margin = 0;
        for (ViopOrder o : viopOrders) {
            if (o.acc == a && o.status.equals("ACTIVE")) {
                margin += (o.units - o.filled) * viopPrice(o) * o.contract.size * MARGIN_RATE;
            }
        }
        return margin;
    }

    private static double viopPrice(ViopOrder o) {
        Sym s = market.get(o.contract.symbol);
        return o.price > 0 ? o.price : o.buy ? ceiling(s) : floor(s);
    }

    private static boolean isSpecial(String type) {
        return type.equals("SLM") || type.equals("SPY") || type.equals("SPL");
    }

    private static void saveOrder(String rq, Account acc, StringBuilder out) {
        ViopOrder o = new ViopOrder();
        o.acc = acc;
        for (Contract c : contracts.values()) {
            if (c.id.equals(tag(rq, "FinInstIdSozlesme"))) {
                o.contract = c;
            }
        }
        o.buy = tag(rq, "IslemTipi").equals("CREDIT");
        o.units = (int) number(tag(rq, "Adet"));
        o.price = number(tag(rq, "LimitFiyat"));
        o.trigger = number(tag(rq, "SartFiyat"));
        o.type = tag(rq, "EmirTipi");
        o.tif = tag(rq, "EmirSuresi");
        o.valor = tag(rq, "Valor");
        o.endValor = tag(rq, "BitisValor");
        o.trigSymbol = tag(rq, "SartSembol");
        o.trigType = tag(rq, "SartFiyatTipi");
        o.session = tag(rq, "SeansTipi").isEmpty() ? 1 : (int) number(tag(rq, "SeansTipi"));
        String code = checkViop(o, true);
        if (code != null) {
            el(out, "error", "Emir kaydedilemedi " + code);
            return;
        }
        o.id = nextId++;
        o.time = TIME.format(ZonedDateTime.now(ZONE));
        o.status = "ACTIVE";
        viopOrders.add(o);
        fill(o);
        out.append("<Groups><Group><OrdersMessage>Emriniz alınmıştır. Referans numaranız ").append(o.id)
                .append("</OrdersMessage></Group></Groups>");
    }

    /** The 5-digit error code (VopRequestDispatcher's table) an order is refused with, or null. */
    private static String checkViop(ViopOrder o, boolean isNew) {
        if (o.contract == null) {
            return "10005";
        }
        Sym s = market.get(o.contract.symbol);
        if (o.units <= 0) {
            return "10007";
        }
        if (!contains(new String[]{"LMT", "PYS", "PLM", "SLM", "SPY", "SPL"}, o.type)
                || !contains(new String[]{"GUN", "KIE", "GIE", "TAR"}, o.tif)) {
            return "10084";
        }
        LocalDate today = LocalDate.now(ZONE), valor = parseDay(o.valor), end = parseDay(o.endValor);
        if (valor == null || end == null || valor.isBefore(today)) {
            return "10165";
        }
        if (end.isBefore(valor)) {
            return "10002";
        }
        if (end.isAfter(o.contract.expiry)) {
            return "10008";
        }
        if (o.type.equals("LMT") || o.type.equals("SLM")) {
            if (o.price <= 0) {
                return "10210";
            }
            if (Math.abs(round(s, o.price) - o.price) > 1e-6) {
                return "10010";
            }
            if (o.price > ceiling(s) + 1e-9) {
                return "10011";
            }
            if (o.price < floor(s) - 1e-9) {
                return "10012";
            }
        } else {
            o.price = 0;
        }
        if (isNew && isSpecial(o.type)) {
            if (o.trigger <= 0) {
                return "10170";
            }
            if (o.trigger > ceiling(s) + 1e-9) {
                return "10205";
            }
            if (o.trigger < floor(s) - 1e-9) {
                return "10206";
            }
            if (o.buy && o.trigger <= s.prevClose) {
                return "10172";
            }
            if (!o.buy && o.trigger >= s.prevClose) {
                return "10171";
            }
        }
        double free = o.acc.collateral + viopProfit(o.acc) - initialMargin(o.acc) - orderMargin(o.acc);
        if ((o.units - o.filled) * viopPrice(o) * o.contract.size * MARGIN_RATE > free + 1e-6) {
            return "10006";
        }
        return null;
    }

    /** Fills an active order when it crosses the best price; conditional orders wait for their trigger. */
    private static void fill(ViopOrder o) {
        Sym s = market.get(o.contract.symbol);
        double bid = s.prevClose, ask = up(s, bid);
        boolean market = o.type.equals("PYS") || o.type.equals("PLM");
        if (isSpecial(o.type) || (!market && (o.buy ? o.price < ask - 1e-9 : o.price > bid + 1e-9))) {
            if (!isSpecial(o.type) && (o.tif.equals("KIE") || o.tif.equals("GIE"))) {
                o.status = "CANCEL_ORDER";
            }
            return;
        }
        double px = o.buy ? ask : bid;
        int n = o.units - o.filled;
        int signed = o.buy ? n : -n;
        Holding h = o.acc.contracts.computeIfAbsent(o.contract.symbol, k -> new Holding(0, 0));
        if (h.qty * signed >= 0) {
            h.cost = (Math.abs(h.qty) * h.cost + n * px) / (Math.abs(h.qty) + n);
            h.qty += signed;
        } else {
            int closed = (int) Math.min(n, Math.abs(h.qty));
            o.acc.collateral += (px - h.cost) * closed * Math.signum(h.qty) * o.contract.size;
            h.qty += signed;
            if (Math.abs(h.qty) < 1e-9) {
                h.cost = 0;
            } else if (n > closed) {
                h.cost = px;
            }
        }
        o.fillPrice = (o.fillPrice * o.filled + px * n) / o.units;
        o.filled = o.units;
        o.status = "FILLED";
        Map<String, String> row = new LinkedHashMap<>();
        row.put("SHORT_LONG", o.buy ? "UZUN" : "KISA");
        row.put("TRANSACTION_DATE", DAY.format(LocalDate.now(ZONE)) + " " + o.time);
        row.put("CONTRACT", o.contract.symbol);
        row.put("CREDIT", String.valueOf(o.buy ? n : 0));
        row.put("DEBIT", String.valueOf(o.buy ? 0 : n));
        row.put("UNITS", String.valueOf(n));
        row.put("PRICE", price(s, px));
        o.acc.statement.add(row);
    }

    private static void amend(boolean cancel, String rq, Account acc, StringBuilder out) {
        ViopOrder o = null;
        for (ViopOrder v : viopOrders) {
            if (v.acc == acc && String.valueOf(v.id).equals(tag(rq, "TransactionId"))) {
                o = v;
            }
        }
        String code = o == null ? "10107" : o.status.equals("CANCEL_ORDER") ? "10082" : o.status.equals("FILLED") ? "10166" : null;
        if (code == null && cancel) {
            o.status = "CANCEL_ORDER";
            out.append("<Groups><Group><OrdersMessage>İptal talebiniz başarıyla alınmıştır. Referans numaranız ")
                    .append(o.id).append("</OrdersMessage></Group></Groups>");
            return;
        }
        if (code == null) {
            int units = (int) number(tag(rq, "Adet"));
            double price = number(tag(rq, "LimitFiyat"));
            ViopOrder n = new ViopOrder();
            n.acc = acc;
            n.contract = o.contract;
            n.buy = o.buy;
            n.units = units;
            n.filled = o.filled;
            n.price = price;
            n.type = o.type;
            n.tif = tag(rq, "EmirSuresi").isEmpty() ? o.tif : tag(rq, "EmirSuresi");
            n.valor = o.valor;
            n.endValor = tag(rq, "BitisValor").isEmpty() ? o.endValor : tag(rq, "BitisValor");
            n.status = "ACTIVE";
            String was = o.status;
            o.status = "IMPROVING"; // its margin is not counted twice while the new one is checked
            code = units < 0 ? "10109" : units <= o.filled ? "10081" : units == o.units && Math.abs(price - o.price) < 1e-9
                    && n.tif.equals(o.tif) && n.endValor.equals(o.endValor) ? "10110" : checkViop(n, false);
            o.status = was;
            if (code == null) {
                o.units = units;
                o.price = n.price;
                o.tif = n.tif;
                o.endValor = n.endValor;
                fill(o);
                out.append("<Groups><Group><OrdersMessage>İyileştirme talebiniz başarıyla alınmıştır. Referans numaranız ")
                        .append(o.id).append("</OrdersMessage></Group></Groups>");
                return;
            }
        }
        el(out, "error", "İşlem yapılamadı " + code);
    }

    private static Map<String, String> fields(ViopOrder o) {
        Sym s = market.get(o.contract.symbol);
        LocalDate end = parseDay(o.endValor);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("Contract", o.contract.symbol);
        f.put("ShortLong", o.buy ? "Uzun" : "Kısa");
        f.put("Units", String.valueOf(o.units));
        f.put("LeftUnits", String.valueOf(o.status.equals("ACTIVE") ? o.units - o.filled : 0));
        f.put("Price", price(s, o.price));
        f.put("PriceCondition", isSpecial(o.type) ? price(s, o.trigger) : "0");
        f.put("TransactionId", String.valueOf(o.id));
        f.put("Order_Time", o.time);
        f.put("TimeInForce", o.tif);
        f.put("TransactionEndDate", (end == null ? "" : DAY.format(end)) + " 18:10:00");
        f.put("OrdType", o.type.equals("SLM") ? "LMT" : o.type.equals("SPY") ? "PYS" : o.type.equals("SPL") ? "PLM" : o.type);
        f.put("RealizedUnits", String.valueOf(o.filled));
        f.put("TrExId", "VOB" + o.id);
        f.put("Description", o.buy ? "Alış" : "Satış");
        f.put("Order_Type", o.type);
        f.put("Info", o.status.equals("ACTIVE") ? "Aktif" : o.status.equals("FILLED") ? "Gerçekleşti" : "İptal edildi");
        f.put("TransactionUnitNominal", money(o.contract.size));
        f.put("TriggerPriceTypeCode", isSpecial(o.type) ? o.trigType : "");
        f.put("TriggerFinInstName", isSpecial(o.type) ? o.trigSymbol : "");
        f.put("TransStatusName", o.status);
        f.put("SessionType", String.valueOf(o.session));
        f.put("FillPrice", price(s, o.fillPrice));
        return f;
    }

    // ---------------------------------------------------------------- other files

    /** The OrderPriceTask line of a symbol (code, or the server form such as GARAN.E), or null. */
    static synchronized String priceLine(String symbol) {
        Sym s = market.get(symbol);
        for (Sym m : market.values()) {
            if (s == null && (m.alias.equals(symbol) || (m.code + ".E").equals(symbol))) {
                s = m;
            }
        }
        if (s == null) {
            return null;
        }
        return s.code + ";" + s.type + ";" + price(s, s.prevClose) + ";" + price(s, up(s, s.prevClose)) + ";"
                + price(s, floor(s)) + ";" + price(s, ceiling(s)) + ";" + price(s, s.prevClose);
    }

    private static synchronized String symbolMaster() {
        StringBuilder out = new StringBuilder("OK\r\n").append(contracts.size()).append(" sözleşme\r\n");
        out.append("VER:|").append(LocalDate.now(ZONE).format(DateTimeFormatter.BASIC_ISO_DATE)).append("\r\n");
        List<String> groups = new ArrayList<>();
        for (Contract c : contracts.values()) {
            if (!groups.contains(c.group)) {
                groups.add(c.group);
                out.append("MAR:").append(c.group).append('|').append(groups.size()).append("\r\n");
            }
        }
        int count = 0;
        String today = DAY.format(LocalDate.now(ZONE));
        for (Contract c : contracts.values()) {
            Sym s = market.get(c.symbol);
            String p = price(s, s.prevClose);
            String[] f = {String.valueOf(++count), s.description, c.symbol, c.group, s.description, "0", "False", "True", "True",
                    c.underlying, "F", "VIOP", "E", "0", "-", c.underlying.startsWith("XU") ? "C" : "P", money(c.size),
                    String.valueOf(s.decimals), money(s.prevClose * c.size * MARGIN_RATE), "", "", "", c.id, s.tick,
                    price(s, floor(s)), price(s, ceiling(s)), p, today, c.underlying, p, "0", p, DAY.format(c.expiry),
                    money(c.size)};
            out.append("CON:").append(String.join("|", f)).append("\r\n");
        }
        return out.toString();
    }

    private static String reportsJson() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int i = 0; i < REPORTS.length; i++) {
            String[] r = REPORTS[i];
            String report = "{\"Name\":\"" + r[1] + "\",\"Date\":\"" + DAY.format(reportDate(r)) + "\",\"URL\":\"" + (1001 + i) + "\"}";
            groups.computeIfAbsent(r[0], k -> new ArrayList<>()).add(report);
        }
        StringBuilder out = new StringBuilder("{\"value\":[");
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"Name\":\"").append(g.getKey())
                    .append("\",\"Reports\":[").append(String.join(",", g.getValue())).append("]}");
        }
        return out.append("]}").toString();
    }

    private static LocalDate reportDate(String[] report) {
        LocalDate day = LocalDate.now(ZONE);
        for (int back = Integer.parseInt(report[2]); back > 0 || !isBusinessDay(day); day = day.minusDays(1)) {
            if (isBusinessDay(day)) {
                back--;
            }
        }
        return day;
    }

    private static synchronized String reportPage(String id) {
        int index;
        try {
            index = Integer.parseInt(id) - 1001;
        } catch (NumberFormatException e) {
            return null;
        }
        if (index < 0 || index >= REPORTS.length) {
            return null;
        }
        String[] r = REPORTS[index];
        StringBuilder out = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(r[1]))
                .append("</title></head><body><h1>").append(esc(r[1])).append("</h1><p>").append(esc(r[0])).append(" - ")
                .append(DAY.format(reportDate(r))).append("</p><p>").append(esc(r[3]))
                .append("</p><table border=\"1\"><tr><th>Sembol</th><th>Kapanış</th><th>Taban</th><th>Tavan</th></tr>");
        for (Sym s : market.values()) {
            if (s.type.equals(r[0].startsWith("VIOP") ? "F" : "S")) {
                out.append("<tr><td>").append(s.code).append("</td><td>").append(price(s, s.prevClose)).append("</td><td>")
                        .append(price(s, floor(s))).append("</td><td>").append(price(s, ceiling(s))).append("</td></tr>");
            }
        }
        return out.append("</table></body></html>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static void loadMarket() throws IOException {
        InputStream in = TradeServer.class.getResourceAsStream("/feed/market.txt");
        if (in == null) {
            throw new IOException("/feed/market.txt is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] f = FeedServer.dated(line).split("\\|", -1);
                if (f[0].equals("SYM")) {
                    Sym s = new Sym();
                    s.code = f[1];
                    s.description = f[2];
                    s.decimals = Integer.parseInt(f[4]);
                    s.type = f[7];
                    s.alias = f[8];
                    s.prevClose = Double.parseDouble(f[9]);
                    s.tick = f[10];
                    market.put(s.code, s);
                }
            }
        }
        for (String[] row : CONTRACTS) {
            Contract c = new Contract();
            c.symbol = FeedServer.dated(row[0]);
            c.id = row[1];
            c.group = row[2];
            c.underlying = row[3];
            c.size = Double.parseDouble(row[4]);
            c.expiry = FeedServer.expiry(Integer.parseInt(row[5]));
            contracts.put(c.symbol, c);
        }
    }

    /** An equity of the data set by its code (or server form such as GARAN.E), else null. */
    private static Sym stock(String code) {
        Sym s = market.get(code.endsWith(".E") ? code.substring(0, code.length() - 2) : code);
        return s != null && (s.type.equals("S") || s.type.equals("V")) ? s : null;
    }

    /** The price step at a price: the BIST equity bands, else the symbol's fixed step. */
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

    private static double round(Sym s, double price) {
        double step = step(s, price), scale = Math.pow(10, s.decimals);
        return Math.round(Math.round(price / step) * step * scale) / scale;
    }

    private static double up(Sym s, double price) {
        return round(s, price + step(s, price));
    }

    private static double ceiling(Sym s) {
        double c = round(s, s.prevClose * 1.1);
        return c > s.prevClose * 1.1 + 1e-9 ? round(s, c - step(s, c - Math.pow(10, -s.decimals))) : c;
    }

    private static double floor(Sym s) {
        double f = round(s, s.prevClose * 0.9);
        return f < s.prevClose * 0.9 - 1e-9 ? up(s, f) : f;
    }

    private static boolean isBusinessDay(LocalDate day) {
        // Only Saturdays and Sundays are skipped. A public holiday on which Borsa Istanbul is
        // closed still counts as a business day here, unlike in the exchange's own calendar, and
        // this feeds the session dates and report dates built from it.
        return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    /** The day itself if a business day, else the next one. */
    private static LocalDate businessDay(LocalDate day) {
        while (!isBusinessDay(day)) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Reads dd.MM.yyyy or yyyy.MM.dd (the VIOP requests' form); null if neither. */
    private static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text, text.indexOf('.') == 4 ? DateTimeFormatter.ofPattern("yyyy.MM.dd") : DAY);
        } catch (Exception e) {
            return null;
        }
    }

    private static String price(Sym s, double value) {
        return String.format(Locale.ROOT, "%." + s.decimals + "f", value);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean contains(String[] list, String value) {
        for (String s : list) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the first element of that name in the request, "" if none. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void el(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static void element(StringBuilder out, String name, Map<String, String> fields) {
        out.append('<').append(name).append('>');
        for (Map.Entry<String, String> f : fields.entrySet()) {
            el(out, f.getKey(), f.getValue());
        }
        out.append("</").append(name).append('>');
    }
}
