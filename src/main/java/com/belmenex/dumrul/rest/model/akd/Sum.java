/*
 * Holds the ask and bid SumAgentInfo parts and an overall quantity for the section Akd returns
 * through getSums. References start null and quantity starts at zero. Nothing here combines the
 * ask and bid parts into quantity, so all three are set separately.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class Sum implements Serializable {
    private SumAgentInfo ask;
    private SumAgentInfo bid;
    private int quantity;

    public SumAgentInfo getAsk() {
        return ask;
    }

    public SumAgentInfo getBid() {
        return bid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setAsk(SumAgentInfo ask) {
        this.ask = ask;
    }

    public void setBid(SumAgentInfo bid) {
        this.bid = bid;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "Sum{" +
                "ask=" + ask +
                ", bid=" + bid +
                ", quantity=" + quantity +
                '}';
    }
}
