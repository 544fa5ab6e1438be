/*
 * Holds a net quantity and net percent pair, used for the ask and bid sides of Rest. Both are
 * plain mutable fields that start at zero.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class RestAgentInfo implements Serializable {
    /**
     * An int, so a fractional quantity cannot be stored here.
     */
    private int netQuantity;
    private double netPercent;

    public double getNetPercent() {
        return netPercent;
    }

    public int getNetQuantity() {
        return netQuantity;
    }

    public void setNetPercent(double netPercent) {
        this.netPercent = netPercent;
    }

    public void setNetQuantity(int netQuantity) {
        this.netQuantity = netQuantity;
    }

    @Override
    public String toString() {
        return "RestAgentInfo{" +
                "netQuantity=" + netQuantity +
                ", netPercent=" + netPercent +
                '}';
    }
}
