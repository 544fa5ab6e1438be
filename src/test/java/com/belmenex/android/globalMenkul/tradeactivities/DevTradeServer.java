package com.belmenex.android.globalMenkul.tradeactivities;

// TEMPORARY development stand-in (to be deleted once stubs.server.TradeServer exists).

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Https;

public final class DevTradeServer {
    static boolean started;
    public static final String CUSTOMER = "1234", PIN = "5678", PASSWORD = "secret";
    public static final List<String[]> orders = new ArrayList<>(); // atp, ticker, A/S, units, price, status, chain(0/1), txid
    public static final List<String> requests = new ArrayList<>();
    static int next = 500;

    static String tag(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        Https.route("trade.brokerage.example", "/prices", ex -> {
            String q = ex.getRequestURI().getQuery();
            String sym = q.substring(7, q.indexOf('&'));
            Https.send(ex, 200, sym + ";S;9.98;10.00;9.00;11.00;10.00", "text/plain", "UTF-8");
        });
        Https.route("trade.brokerage.example", "/hcp/", ex -> {
            String raw = Https.body(ex, "ISO-8859-9");
            String body = URLDecoder.decode(raw.substring(raw.indexOf('=') + 1), "ISO-8859-9");
            String cls = tag(body, "class");
            synchronized (DevTradeServer.class) { requests.add(body); }
            String r;
            if (!CUSTOMER.equals(tag(body, "account-number")) || !PASSWORD.equals(tag(body, "password"))) {
                r = "<hcp><login>Kullanici adi veya sifre hatali</login></hcp>";
            } else if (cls.equals("ECHO")) {
                r = "<hcp><response><class>ECHO</class><subaccount-number>(100*)</subaccount-number><subaccount-number>(101)</subaccount-number></response></hcp>";
            } else if (cls.equals("GET-AVAILABLE-DAY-INFO")) {
                r = "<hcp><response><class>GET-AVAILABLE-DAY-INFO</class><SessionDate>15.12.2026</SessionDate><ActiveSession>1</ActiveSession></response></hcp>";
            } else if (cls.equals("GET-TRADE-LIMIT-BY-TYPE")) {
                r = "<hcp><response><class>GET-TRADE-LIMIT-BY-TYPE</class><tradelimit>12345.67</tradelimit></response></hcp>";
            } else if (cls.equals("INSTANT-POSITION")) {
                r = "<hcp><response><class>INSTANT-POSITION</class><instant-position>"
                        + "<p-line><sec>GARAN</sec><type>ISEEQ</type><amt>100</amt><bln>1000</bln><price>10</price><maliyet>9</maliyet><potansiyelKar>100</potansiyelKar><code>GARAN</code><total_stock>100</total_stock></p-line>"
                        + "<p-line><sec>NAKIT</sec><type>CASH</type><amt>1</amt><bln>5000</bln><price>1</price><maliyet>1</maliyet><potansiyelKar>0</potansiyelKar><code>TRY</code><total_stock>0</total_stock></p-line>"
                        + "<total>6000</total><Hisse>1000</Hisse></instant-position><t0-amount>5000</t0-amount><t1-amount>4000</t1-amount><t2-amount>3000</t2-amount></response></hcp>";
            } else if (cls.equals("INSTANT-POSITION-SUMMARY")) {
                r = "<hcp><response><class>INSTANT-POSITION-SUMMARY</class><instant-position><t name=\"Nakit\"><v>5000</v></t><t name=\"Hisse\"><v>1000</v></t></instant-position></response></hcp>";
            } else if (cls.equals("EQUITY-ORDER")) {
                String id = "" + (next++);
                orders.add(new String[]{"ATP" + id, tag(body, "equity"), tag(body, "buysell"), tag(body, "units"), tag(body, "price"), "WAITING", "0", id});
                r = "<hcp><response><class>EQUITY-ORDER</class><TransactionId>" + id + "</TransactionId><message>Emir iletildi: " + id + " - OK</message></response></hcp>";
            } else if (cls.equals("TODAYS-TRANSACTIONS")) {
                StringBuilder b = new StringBuilder("<hcp><response><class>TODAYS-TRANSACTIONS</class>");
                for (String[] o : orders) if (o[6].equals("0"))
                    b.append("<eq-order><atp-ref>").append(o[0]).append("</atp-ref><transaction-id>").append(o[7]).append("</transaction-id><ticker>").append(o[1])
                            .append("</ticker><buy-sell>").append(o[2]).append("</buy-sell><order-size>").append(o[3]).append("</order-size><price>").append(o[4])
                            .append("</price><fillunit>0</fillunit><status>1100</status><equityStatusDescription>").append(o[5]).append("</equityStatusDescription><equityTransactionType>Limit</equityTransactionType><timeInForce>Günlük</timeInForce></eq-order>");
                r = b.append("</response></hcp>").toString();
            } else if (cls.equals("EQ_CHAINORDER_LIST")) {
                StringBuilder b = new StringBuilder("<hcp><response><class>EQ_CHAINORDER_LIST</class><ChainOrders>");
                for (String[] o : orders) if (o[6].equals("1"))
                    b.append("<ChainOrder><ChainNo>C").append(o[7]).append("</ChainNo><ChainStatus>PENDING</ChainStatus><TransactionId>").append(o[7]).append("</TransactionId><FinInstName>").append(o[1])
                            .append("</FinInstName><Price>").append(o[4]).append("</Price><DebitCredit>").append(o[2]).append("</DebitCredit><Units>").append(o[3]).append("</Units><RealizedUnits>0</RealizedUnits><OrderSend>0</OrderSend><TransTypeName>Limit</TransTypeName></ChainOrder>");
                r = b.append("</ChainOrders></response></hcp>").toString();
            } else if (cls.equals("EQ_CHAINTOORDER_ADD")) {
                String id = "" + (next++);
                orders.add(new String[]{"ATP" + id, tag(body, "equity"), tag(body, "debitCredit"), tag(body, "unit"), tag(body, "price"), "WAITING", "1", id});
                r = "<hcp><response><class>EQ_CHAINTOORDER_ADD</class><TransactionId>" + id + "</TransactionId></response></hcp>";
            } else if (cls.equals("EQUITY-ORDER-MODIFY")) {
                String atp = tag(body, "atp-ref");
                String type = tag(body, "type");
                r = "<hcp><message>bulunamadi</message></hcp>";
                for (String[] o : orders) if (o[0].equals(atp)) {
                    if (type.equals("DELETE")) { o[5] = "DELETED"; r = "<hcp><OrdersMessage>Emir silme talebiniz alındı</OrdersMessage></hcp>"; }
                    else { o[4] = tag(body, "improvePrice"); o[3] = tag(body, "improveUnit"); r = "<hcp><message>IYILESOK</message></hcp>"; }
                }
            } else if (cls.equals("EQ_ORDER_DELETE")) {
                String id = tag(body, "transactionId");
                r = "<hcp><OrdersMessage>yok</OrdersMessage></hcp>";
                for (String[] o : orders) if (o[7].equals(id)) { o[6] = "X"; r = "<hcp><OrdersMessage>Silindi</OrdersMessage></hcp>"; }
            } else if (cls.equals("EQ_CHAINORDER_UPDATE")) {
                String id = tag(body, "transactionId");
                r = "<hcp><message>yok</message></hcp>";
                for (String[] o : orders) if (o[7].equals(id)) { o[4] = tag(body, "improvePrice"); r = "<hcp><TransactionId>" + id + "</TransactionId><TransactionId>" + id + "</TransactionId></hcp>"; }
            } else {
                r = "<hcp><class>UNKNOWN</class></hcp>";
            }
            Https.send(ex, 200, r, "text/xml", "ISO-8859-9");
        });
        Https.route("app.brokerage.example", "/api/StrategyReports", ex -> Https.send(ex, 200,
                "{\"value\":[{\"Name\":\"Günlük\",\"Reports\":[{\"Name\":\"Sabah Notu\",\"Date\":\"15.12.2026\",\"URL\":\"77\"}]}]}", "application/json", "UTF-8"));
    }
}
