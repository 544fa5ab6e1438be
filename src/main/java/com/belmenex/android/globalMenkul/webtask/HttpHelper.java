/*
 * Wraps HttpURLConnection for the web tasks. open sets both timeouts, fetchText does a GET and
 * turns every failure into null, postSoap sends a SOAP POST and lets connection errors through,
 * and read drains a stream into a string. parseXml and getNodeText turn a response into DOM and
 * read text from it. Each request opens its own connection and disconnects it in a finally block,
 * so no connection state is shared between calls.
 */
package com.belmenex.android.globalMenkul.webtask;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * HTTP and XML helpers of the web tasks.
 */
public class HttpHelper {

    /**
     * GETs url and returns the body decoded with charset (UTF-8 when null), or null on any failure.
     */
    public static String fetchText(String url, int timeoutMs, String charset) {
        try {
            HttpURLConnection conn = open(url, timeoutMs);
            try {
                // Only status 200 counts; any other status, even another 2xx such as 204, returns
                // null without reading the body.
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                return read(conn.getInputStream(), charset);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts, I/O errors and unknown charsets all end here, so callers
            // cannot tell these failures apart.
            return null;
        }
    }

    /**
     * POSTs a SOAP 1.1 envelope with the given action (tempuri.org service contract) and returns
     * the response body; a failed connection throws.
     */
    public static String postSoap(String url, String envelope, int timeoutMs, String action) throws IOException {
        HttpURLConnection conn = open(url, timeoutMs);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"http://tempuri.org/IMobileService/" + action + "\"");
            OutputStream out = conn.getOutputStream();
            out.write(envelope.getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so a fault body is still
            // returned; when there is no error stream the result is null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return in == null ? null : read(in, "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Parses xml (namespace prefixes are kept in the node names) into a DOM document.
     */
    public static Document parseXml(String xml, String charset) throws Exception {
        // The string is turned back into bytes with charset before parsing, so charset must match
        // the encoding the XML text declares.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(charset)));
    }

    /**
     * The text of a node and its descendants; "" for none.
     */
    public static String getNodeText(Node node) {
        String text = node.getTextContent();
        return text == null ? "" : text;
    }

    private static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        return conn;
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads until end of stream in 4 KB chunks and decodes only once at the end, so a
        // multi-byte character split across two chunks still decodes correctly.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString(charset == null ? "UTF-8" : charset);
    }
}
