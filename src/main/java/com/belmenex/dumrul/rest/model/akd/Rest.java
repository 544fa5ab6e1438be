/*
 * Groups the part of Top returned by getRest: ask and bid net figures as RestAgentInfo, plus a
 * RestAgentTotalInfo total. Each reference is null until set, and string concatenation then prints
 * null for it instead of throwing.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class Rest implements Serializable {
    private RestAgentInfo ask;
    private RestAgentInfo bid;
    private RestAgentTotalInfo total;

    public RestAgentInfo getAsk() {
        return ask;
    }

    public RestAgentInfo getBid() {
        return bid;
    }

    public RestAgentTotalInfo getTotal() {
        return total;
    }

    public void setAsk(RestAgentInfo ask) {
        this.ask = ask;
    }

    public void setBid(RestAgentInfo bid) {
        this.bid = bid;
    }

    public void setTotal(RestAgentTotalInfo total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "Rest{" +
                "ask=" + ask +
                ", bid=" + bid +
                ", total=" + total +
                '}';
    }
}
