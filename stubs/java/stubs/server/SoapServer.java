/*
 * Stand-in (not the real service) for the finance data center's mobile SOAP service
 * POST https://crm.finance-data.example/MobileService/MobileService.svc (webtask.ServerDateTimeTask,
 * webtask.CompanyLoginTask). Operations, told apart by the body element of the envelope:
 * - GetDateTimeString: the current Istanbul date and time "dd.MM.yyyy HH:mm:ss";
 * - CompanyAccountNoToUserPass (userName = the customer number typed at login): for a customer the
 *   trading stand-in (TradeServer) knows, a new session key and secret (a:Username, a:Password);
 *   for any other number an a:Exception (code; message).
 * Other operations get a SOAP fault.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SoapServer {
    static final String HOST = "crm.finance-data.example";
    private static final SecureRandom random = new SecureRandom();
    /** Session key -> secret of every login answered. */
    private static final Map<String, String> sessions = new LinkedHashMap<>();
    private static boolean started;

    private SoapServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        TradeServer.start();
        Https.route(HOST, "/MobileService/MobileService.svc", SoapServer::handle);
        started = true;
    }

    /** Test hook: the secret issued with a session key, or null. */
    public static synchronized String secretOf(String sessionKey) {
        return sessions.get(sessionKey);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String envelope = Https.body(exchange, "UTF-8");
        // Only a body opened as SOAP-ENV:Body is recognised here, so a request that binds the
        // envelope namespace to any other prefix yields an empty operation name and gets a fault.
        // A SOAP service matches the body by its namespace, whatever the prefix.
        Matcher op = Pattern.compile("<SOAP-ENV:Body>\\s*<(?:\\w+:)?(\\w+)").matcher(envelope);
        String operation = op.find() ? op.group(1) : "";
        String body;
        if (operation.equals("GetDateTimeString")) {
            body = "<GetDateTimeStringResponse xmlns=\"http://tempuri.org/\"><GetDateTimeStringResult>"
                    + DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").format(ZonedDateTime.now(TradeServer.ZONE))
                    + "</GetDateTimeStringResult></GetDateTimeStringResponse>";
        } else if (operation.equals("CompanyAccountNoToUserPass")) {
            body = "<CompanyAccountNoToUserPassResponse xmlns=\"http://tempuri.org/\"><CompanyAccountNoToUserPassResult"
                    + " xmlns:a=\"http://schemas.datacontract.org/2004/07/MobileService\""
                    + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + login(field(envelope, "userName"))
                    + "</CompanyAccountNoToUserPassResult></CompanyAccountNoToUserPassResponse>";
        } else {
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>Unknown operation " + TradeServer.esc(operation)
                    + "</faultstring></s:Fault>";
        }
        String reply = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
        Https.send(exchange, body.startsWith("<s:Fault>") ? 500 : 200, reply, "text/xml", "UTF-8");
    }

    private static String login(String customerNo) {
        if (!TradeServer.isCustomer(customerNo)) {
            return "<a:Exception><a:Code>E404</a:Code><a:Message>Hesap numarası bulunamadı.</a:Message></a:Exception>"
                    + "<a:Password i:nil=\"true\"/><a:Username i:nil=\"true\"/>";
        }
        String key = hex(8), secret = hex(16);
        synchronized (SoapServer.class) {
            sessions.put(key, secret);
        }
        return "<a:Exception i:nil=\"true\"/><a:Password>" + secret + "</a:Password><a:Username>" + key + "</a:Username>";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format("%02x", x & 0xff));
        }
        return out.toString();
    }

    private static String field(String envelope, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(envelope);
        // Only the &lt;, &gt; and &amp; entities are turned back into characters here. &quot;,
        // &apos; and numeric character references stay as written, whereas an XML parser would
        // resolve them all.
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }
}
