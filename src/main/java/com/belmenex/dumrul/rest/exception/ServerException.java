/*
 * Checked exception that pairs a message with the numeric HTTP response code passed in by its
 * creator.
 */
package com.belmenex.dumrul.rest.exception;

public class ServerException extends Exception {

    private int httpResponseCode;

    public ServerException(int httpResponseCode, String message) {
        super(message);
        this.httpResponseCode = httpResponseCode;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }
}
