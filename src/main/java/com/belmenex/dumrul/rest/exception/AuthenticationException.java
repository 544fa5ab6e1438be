/*
 * Checked exception that carries only a message text.
 */
package com.belmenex.dumrul.rest.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }

}
