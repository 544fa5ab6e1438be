/*
 * Callback pair through which DumrulManager reports the single outcome of its startup request
 * chain.
 */
package com.belmenex.dumrul;

import com.belmenex.dumrul.rest.exception.InitializationException;

public interface DumrulInitListener {

    void onInitComplete();
    void onInitFail(InitializationException exception);

}
