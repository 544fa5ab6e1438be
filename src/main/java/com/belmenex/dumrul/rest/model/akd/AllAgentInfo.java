/*
 * Stores one side of an All row: quantity, netQuantity, cost, priceMean, volume and netPercent. It
 * has no agent name because the owning All carries it. Every field is mutable and starts at zero.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class AllAgentInfo implements Serializable {
    /**
     * No field is derived from another. For example, priceMean stays as it was last set when cost
     * or quantity changes, so a caller updating one figure has to update the related ones.
     */
    private int quantity, netQuantity;
    private double cost;
    private double priceMean;
    private double volume;
    private double netPercent;


    public double getCost() {
        return cost;
    }

    public double getNetPercent() {
        return netPercent;
    }

    public int getNetQuantity() {
        return netQuantity;
    }

    public double getPriceMean() {
        return priceMean;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getVolume() {
        return volume;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setNetPercent(double netPercent) {
        this.netPercent = netPercent;
    }

    public void setNetQuantity(int netQuantity) {
        this.netQuantity = netQuantity;
    }

    public void setPriceMean(double priceMean) {
        this.priceMean = priceMean;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Prints quantity first and netPercent last, an order unlike the declarations.
        return "AllAgentInfo{" +
                "quantity=" + quantity +
                ", priceMean=" + priceMean +
                ", volume=" + volume +
                ", netQuantity=" + netQuantity +
                ", cost=" + cost +
                ", netPercent=" + netPercent +
                '}';
    }
}
