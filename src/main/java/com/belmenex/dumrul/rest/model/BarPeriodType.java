package com.belmenex.dumrul.rest.model;

/**
 * This enum contains the bar period types that can be used on charts
 */

public enum BarPeriodType {
    ONE_MIN("1min", 60), // Bar Period defined in 1 minute time frame
    FIVE_MIN("5min", 300), // Bar Period defined in 5 minute time frame
    ONE_HOUR("1hour", 3600), // Bar Period defined in 1 hour time frame
    ONE_DAY("1day", 86400);   // Bar Period defined in 1 day time frame


    private String serviceParam;
    private long seconds;

    /**
     * serviceParam is the string sent to the service. seconds is the bar length, for example 5min
     * is 5 × 60 = 300.
     */
    BarPeriodType(String serviceParam, long seconds) {
        this.serviceParam = serviceParam;
        this.seconds = seconds;
    }

    public long getSeconds() {
        return seconds;
    }

    public String getServiceParam() {
        return serviceParam;
    }
}
