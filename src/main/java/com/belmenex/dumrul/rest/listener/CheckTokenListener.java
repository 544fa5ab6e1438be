/*
 * Reports either a usable token or the error from renewing it.
 */
package com.belmenex.dumrul.rest.listener;

/**
 * Outcome of the token check that precedes every token-protected call.
 */
public interface CheckTokenListener {

    void onTokenValid();

    void onTokenRenewalFailed(Throwable throwable);
}
