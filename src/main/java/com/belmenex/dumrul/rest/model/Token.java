/*
 * Getters only: an unset token reads null, and an unset authenticated flag reads false.
 */
package com.belmenex.dumrul.rest.model;

/**
 * Body of the token call: the JWT and whether the credentials were accepted.
 */
public class Token {

    private String token;
    private boolean authenticated;

    public String getToken() {
        return token;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
