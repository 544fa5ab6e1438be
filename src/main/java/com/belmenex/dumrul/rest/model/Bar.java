/*
 * Only getters are declared, so nothing in this class changes a bar once it is filled. Fields left
 * unset read as 0.0 for prices, 0 for volume and null for the date.
 */
package com.belmenex.dumrul.rest.model;

/**
 * One price bar of the bar call: period start (yyyy-MM-dd HH:mm), open, high, low, close and volume.
 */
public class Bar {

    private String date;
    private double open;
    private double high;
    private double low;
    private double close;
    private long volume;

    public String getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public long getVolume() {
        return volume;
    }
}
