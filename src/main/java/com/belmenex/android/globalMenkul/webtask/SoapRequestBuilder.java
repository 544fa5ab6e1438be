/*
 * Builds SOAP 1.1 request text by string concatenation: a fixed envelope with the tempuri.org
 * namespace, one operation element and three escaped child elements, ready for
 * HttpHelper.postSoap. sha256Hex is static and independent of the envelope.
 */
package com.belmenex.android.globalMenkul.webtask;

import java.security.MessageDigest;

/**
 * Builds the SOAP envelopes of the mobile service and the hashes its tokens need.
 */
public class SoapRequestBuilder {

    /**
     * An envelope calling operation with the user name, password and company number.
     */
    public String buildEnvelope(String operation, String userName, String password, String companyNo) {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">");
        builder.append("<SOAP-ENV:Body>");
        // operation is inserted unescaped as an element name, so it must already be a valid XML
        // name.
        builder.append("<ns1:").append(operation).append(">");
        appendElement(builder, "userName", userName);
        appendElement(builder, "password", password);
        appendElement(builder, "companyNo", companyNo);
        builder.append("</ns1:").append(operation).append(">");
        builder.append("</SOAP-ENV:Body>");
        builder.append("</SOAP-ENV:Envelope>");
        return builder.toString();
    }

    private static void appendElement(StringBuilder builder, String name, String value) {
        builder.append("<ns1:").append(name).append(">");
        // The & must be replaced first, or the & inside &lt; would be escaped a second time;
        // "a<b&c" becomes "a&lt;b&amp;c". A null value throws NullPointerException.
        builder.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        builder.append("</ns1:").append(name).append(">");
    }

    /**
     * Lower-case hex of the SHA-256 of text in UTF-8.
     */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 becomes "ff", and %02x pads
                // 10 to "0a"; the result is always 64 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this is reached only if the
            // platform lacks them.
            throw new IllegalStateException(e);
        }
    }
}
