package com.belmenex.dumrul;

/**
 *
 * Wrapper class for android resources.
 *
 */
public final class R {

    private R(){
        super();
    }

}
