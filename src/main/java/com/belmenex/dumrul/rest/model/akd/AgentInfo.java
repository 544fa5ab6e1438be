/*
 * Carries one agent's figures in a side list; Top keeps separate AgentInfo lists for ask and bid.
 * It is a mutable bean with no computation, and quantity, netQuantity, cost, priceMean, volume and
 * netPercent are stored exactly as set, starting at zero.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class AgentInfo implements Serializable {
    private String agent;
    private double netPercent;
    private double cost;
    /**
     * quantity and netQuantity share one declaration but are independent ints. Nothing here
     * derives one from the other or keeps them consistent.
     */
    private int quantity, netQuantity;
    private double priceMean;
    private double volume;

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public double getNetPercent() {
        return netPercent;
    }

    public void setNetPercent(double netPercent) {
        this.netPercent = netPercent;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public int getNetQuantity() {
        return netQuantity;
    }

    public void setNetQuantity(int netQuantity) {
        this.netQuantity = netQuantity;
    }

    public double getPriceMean() {
        return priceMean;
    }

    public void setPriceMean(double priceMean) {
        this.priceMean = priceMean;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // The printed order differs from the field order, with netQuantity before quantity, so
        // anything reading these logs should match on names, not positions.
        return "AgentInfo{" +
                "agent='" + agent + '\'' +
                ", netPercent=" + netPercent +
                ", cost=" + cost +
                ", netQuantity=" + netQuantity +
                ", volume=" + volume +
                ", priceMean=" + priceMean +
                ", quantity=" + quantity +
                '}';
    }
}
