/*
 * OrderPriceTask passes its symbol as the key and a null result on failure.
 */
package com.belmenex.android.globalMenkul.webtask;

/**
 * Receives the result of a web task on the main thread; key names the request where a task has
 * several (null otherwise).
 */
public interface ResultCallback<T> {
    void onResult(String key, T result);
}
