/*
 * Generic over the response body type; a failure carries both a readable message and its cause.
 */
package com.belmenex.dumrul.rest.listener;

/**
 * Result of one REST call: exactly one of the two methods is called, on the callback executor.
 */
public interface ResponseListener<T> {

    void onSuccess(T response);

    void onFail(String errorMessage, Throwable throwable);
}
