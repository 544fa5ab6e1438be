/*
 * Pairs one agent's ask and bid figures, each an AllAgentInfo, with an overall quantity and
 * percent; Akd holds these objects in its all list.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class All implements Serializable, Cloneable {
    private String agent;
    private AllAgentInfo ask;
    private AllAgentInfo bid;
    private int quantity;
    private double percent;

    public String getAgent() {
        return agent;
    }

    public AllAgentInfo getAsk() {
        return ask;
    }

    public AllAgentInfo getBid() {
        return bid;
    }

    public double getPercent() {
        return percent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAsk(AllAgentInfo ask) {
        this.ask = ask;
    }

    public void setBid(AllAgentInfo bid) {
        this.bid = bid;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "All{" +
                "agent='" + agent + '\'' +
                ", ask=" + ask +
                ", bid=" + bid +
                ", quantity=" + quantity +
                ", percent=" + percent +
                '}';
    }

    /**
     * Shallow like Akd.clone: the copy shares its ask and bid objects, so setting a field on the
     * clone's getAsk() also changes the original's. The null return is unreachable because All
     * implements Cloneable.
     */
    @Override
    public All clone() {
        try {
            return (All) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
