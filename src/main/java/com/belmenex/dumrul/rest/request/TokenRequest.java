/*
 * Immutable carrier: all three values are fixed in the constructor and only read afterwards.
 * Nothing here checks them, so null or empty credentials are stored as given.
 */
package com.belmenex.dumrul.rest.request;

/**
 * Credentials and auth URL of one token call.
 */
public class TokenRequest {

    private final String userName;
    private final String userPass;
    private final String url;

    public TokenRequest(String userName, String userPass, String url) {
        this.userName = userName;
        this.userPass = userPass;
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getUrl() {
        return url;
    }
}
