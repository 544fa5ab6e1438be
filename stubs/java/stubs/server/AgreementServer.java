/*
 * Stand-in for the broker's web server documents (https://brokerage.example, not reachable here):
 * GET /mobile/SubscriptionContract.aspx answers the subscription contract as plain text
 * (UserAgreementActivity, via SubscriptionContractTask); GET /images/pdf/<name>.pdf answers the
 * named notice as a one-page PDF that it builds from the text on each request
 * (GlobalAgreementActivity). Documents not in its table are 404.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Once start has run, it serves two kinds of documents through Https routes. The contract path
 * returns the CONTRACT lines joined by newlines as UTF-8 plain text. PDF paths are looked up in
 * PDFS by their URL-decoded file name; a known name gets a one-page A4 Helvetica PDF that pdf
 * rebuilds on every request, and an unknown name gets 404. A repeated start registers nothing.
 */
public final class AgreementServer {
    static final String HOST = "brokerage.example";
    static final String[] CONTRACT = {
            "ABONELIK SOZLESMESI",
            "1. Bu uygulamadaki piyasa verileri yalnizca bilgi amaclidir.",
            "2. Veriler gecikmeli veya anlik olarak, aboneligin kapsamina gore gosterilir.",
            "3. Kullanici, hesap bilgilerini ucuncu kisilerle paylasmamayi kabul eder.",
            "4. Sozlesme, kabul edildigi tarihte yururluge girer."};
    /** PDF documents by file name: their lines. */
    static final Map<String, String[]> PDFS = new HashMap<String, String[]>();

    static {
        PDFS.put("İnternet sitesi aydınlatma metni.pdf", new String[]{
                "Internet Sitesi Aydinlatma Metni",
                "Kisisel verileriniz, hizmetin sunulmasi amaciyla ve mevzuata uygun olarak islenir.",
                "Verileriniz, yasal zorunluluklar disinda ucuncu kisilerle paylasilmaz.",
                "Haklariniz ve basvuru yollari icin musteri hizmetlerine basvurabilirsiniz."});
    }

    private static boolean started;

    private AgreementServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Https.route(HOST, "/mobile/SubscriptionContract.aspx",
                exchange -> Https.send(exchange, 200, String.join("\n", CONTRACT), "text/plain", "UTF-8"));
        Https.route(HOST, "/images/pdf/", exchange -> {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/images/pdf/".length()), "UTF-8");
            String[] lines = PDFS.get(name);
            if (lines == null) {
                Https.send(exchange, 404, "not found: " + name, "text/plain", "UTF-8");
            } else {
                Https.send(exchange, 200, pdf(lines), "application/pdf");
            }
        });
        started = true;
    }

    /** A one-page A4 PDF showing the lines in Helvetica. */
    static byte[] pdf(String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
