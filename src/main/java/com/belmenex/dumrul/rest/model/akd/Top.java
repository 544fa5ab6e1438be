/*
 * Holds the list sections Akd returns through getTops: AgentInfo lists for ask and bid, an
 * AgentTotalInfo list for totals, and a Rest object. Lists are stored and returned by reference,
 * with no copy and no null replaced by an empty list. An unset list therefore reads as null, and
 * changes made through a getter's list affect this Top.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;
import java.util.List;

public class Top implements Serializable {
    private List<AgentInfo> ask;
    private List<AgentInfo> bid;
    private List<AgentTotalInfo> total;
    private Rest rest;

    public List<AgentInfo> getAsk() {
        return ask;
    }

    public List<AgentInfo> getBid() {
        return bid;
    }

    public Rest getRest() {
        return rest;
    }

    public List<AgentTotalInfo> getTotal() {
        return total;
    }

    public void setAsk(List<AgentInfo> ask) {
        this.ask = ask;
    }

    public void setBid(List<AgentInfo> bid) {
        this.bid = bid;
    }

    public void setRest(Rest rest) {
        this.rest = rest;
    }

    public void setTotal(List<AgentTotalInfo> total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "Top{" +
                "ask=" + ask +
                ", bid=" + bid +
                ", total=" + total +
                ", rest=" + rest +
                '}';
    }
}
